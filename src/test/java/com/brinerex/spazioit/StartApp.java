package com.brinerex.spazioit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Not a test: starts the backend stand-in and the app together (README), follows the start to the
 * first screen after it and prints which screen that is and what it shows.
 */
public class StartApp extends AppTestCase {

    @Test
    public void startTheApp() throws Exception {
        // The launcher activity forwards at once, so the screen shown is the first one it starts.
        Activity screen = run(started(launch(null)));
        System.out.println("Schermata: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // AdapterView is itself a ViewGroup, so it is tested first. Its items print through
        // toString, and its children are not walked.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  - " + list.getItemAtPosition(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
