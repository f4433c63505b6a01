/* Stand-in for Crashlytics/Answers (Fabric), which are not served: does no more than lets the app run. */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        // The name is kept here as a custom attribute "name", so a later custom "name" overwrites
        // it; Answers keeps it apart.
        putCustomAttribute("name", eventName);
    }
}
