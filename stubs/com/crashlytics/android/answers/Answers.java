// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which no registry here
// serves: a plain event log that writes each custom event to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
