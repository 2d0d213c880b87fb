/*
 * Reopens the start screen from a static context that MainActivity.onCreate must set first;
 * because that is the application context, NEW_TASK is needed to start an activity from it.
 */
package com.norvozo.intensebrighttorch_flashlight;

import android.content.Context;
import android.content.Intent;

/**
 * Leaves the lamp screen: opens MainActivity in a cleared task, as BlinkingActivity's Back does.
 */
public class TorchController {
    /** Set by MainActivity when it starts. */
    public static Context context;

    public static void handleBackPress() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
