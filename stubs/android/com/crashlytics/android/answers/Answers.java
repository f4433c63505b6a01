/* Stand-in for Crashlytics/Answers (Fabric), which are not served: does no more than lets the app run. */
package com.crashlytics.android.answers;

public class Answers {
    /**
     * Every event is dropped here; Answers would send it.
     */
    public void logLogin(LoginEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logCustom(CustomEvent event) {
    }
}
