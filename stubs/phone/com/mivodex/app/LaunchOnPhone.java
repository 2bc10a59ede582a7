/*
 * Stands in for the phone: it launches the app at its launcher, SplashPage, lets the app's own
 * timers and background work run, follows each activity the app starts, and prints each screen's
 * activity and saves a picture of it under target/. Run it with the stand-in server up, which
 * the start command does: mvn test -Dtest=LaunchOnPhone
 */
package com.mivodex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A tall phone, so that the ten rows show on one screen.
@Config(qualifiers = "w360dp-h1000dp")
public class LaunchOnPhone {

    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashPage.class).setup().get();
        for (int screen = 1; ; screen++) {
            Intent next = null;
            // Up to a minute of real time for the screen to start the next one, or to fill its rows.
            for (long end = System.currentTimeMillis() + 60_000; next == null && !filled(activity)
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                MainLooper.advance(100);
                next = shadowOf(activity).getNextStartedActivity();
            }
            String file = "target/screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png";
            View view = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + screen + ": " + activity.getClass().getName() + " -> " + file);
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        assertTrue("TrendingNowPage did not fill its ten rows", filled(activity));
    }

    static boolean filled(Activity activity) {
        return activity instanceof TrendingNowPage
                && activity.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE;
    }
}
