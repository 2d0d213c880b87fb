/*
 * Runs MainActivity under Robolectric and prints its title and the text of every visible text
 * view, walking the view tree from the decor view.
 */
package com.norvozo.intensebrighttorch_flashlight;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches MainActivity in its host and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenExample {
    @Test
    public void printStartScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Only visible TextView instances are printed, buttons included since they extend
        // TextView, while the children of a hidden group are still visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
