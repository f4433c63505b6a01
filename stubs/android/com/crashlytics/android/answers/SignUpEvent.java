/* Stand-in for Crashlytics/Answers (Fabric), which are not served: does no more than lets the app run. */
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent putMethod(String method) {
        return putCustomAttribute("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return putCustomAttribute("success", String.valueOf(success));
    }
}
