package com.brinerex.spazioit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app in Robolectric against the backend stand-in, at the address R.string.app_base_url
 * names, with a fresh ABService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Each test gets a new backend, started before and stopped after it.
     */
    Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Clearing the singleton gives each test a fresh ABService instead of the previous test's.
        ABService.instance = null;
        // This relative path is resolved against the working directory of the test run.
        backend = new Backend(Paths.get("stubs/backend/data"));
        // Backend.PORT must match the port in R.string.app_base_url, or the app reaches nothing.
        backend.start(Backend.PORT);
    }

    @After
    public void stopBackend() {
        // Stopping the backend frees the port for the next test's start.
        backend.stop();
    }

    /** The "app" object of the descriptor the backend serves. */
    JsonObject app() {
        // "spazioit" is the key under which the backend holds this app.
        return backend.apps.getAsJsonObject("spazioit").getAsJsonObject("app");
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ABService.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Idles the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds. The condition is checked after each idle, so one already
        // true costs a single idle.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // This is checked after the condition, so a condition met in the last round still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The short pause gives the backend and Retrofit's worker thread time to answer.
            Thread.sleep(10);
        }
    }

    /** Runs the activity that the intent names. */
    static Activity run(Intent intent) throws Exception {
        // Robolectric does not start activities from intents by itself, so this builds the named
        // class. setup() takes it through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app as Android does: the manifest's launcher activity, with these extras. */
    static Activity launch(Bundle extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return run(intent);
    }

    /** Waits for the intent of the activity that "from" starts next. */
    static Intent started(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the intent out. getNextStartedActivity
        // removes what it returns, so the first non-null value must be kept.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity that "from" starts next, checks its class and runs it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(run(intent));
    }

    /** Starts the app and taps the menu entry with this title. */
    static MenuActivity tap(String title) throws Exception {
        // The launcher activity goes on to the menu.
        MenuActivity menu = next(launch(null), MenuActivity.class);
        ListView list = menu.findViewById(R.id.listMenu);
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are the title strings from the menu adapter. With no match nothing is
            // clicked, and the caller's next wait times out.
            if (title.equals(list.getItemAtPosition(i))) {
                // Every matching entry is clicked. Position and id are the same because
                // ArrayAdapter ids are positions.
                list.performItemClick(null, i, i);
            }
        }
        return menu;
    }
}
