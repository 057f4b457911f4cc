/*
 * Prints the app's startup path: it starts the app, then prints each screen's class name and
 * visible texts, and moves on to the next started screen until none is pending.
 */
package com.garnolio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not one of the tests): starts the backend stand-in, starts the app as Android
 * would (the manifest's application class and launcher activity), runs the main looper past the splash and
 * prints each screen the app reaches, with the texts it shows.
 */
public class StartApp extends AppTest {
    @Test
    public void run() {
        System.out.println("Backend stand-in at " + backend.url());
        Activity screen = start();
        while (true) {
            System.out.println("== " + screen.getClass().getSimpleName());
            for (String text : texts(screen)) System.out.println("   " + text);
            // peekNextStartedActivity only looks at the pending start and does not remove it, so
            // next() can still pick it up; the loop ends on the first screen that starts nothing
            // further.
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) break;
            screen = next();
        }
    }
}
