/*
 * Renders the app's first screen after the splash to a PNG. It starts the local news API, sets up
 * SplashActivity and waits until that activity starts another one. It then builds that activity
 * from the same intent, lets it run for three seconds, and draws its window into target/ under the
 * activity's simple name.
 */
package org.pelritra.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.stub.NewsApiServer;
import org.pelritra.news.ui.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part of the start command (README): starts the news API stand-in, launches the app
 * from SplashActivity, follows the activity that it starts and saves a picture of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        NewsApiServer server = TestSupport.startApi();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitFor runs the main looper while it polls, so the splash's network responses are
        // delivered meanwhile.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started class is known only at run time, so it is loaded by name. Passing the intent
        // keeps its extras.
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Three seconds of real time, with the looper running, let pages and images arrive before
        // the window is drawn.
        final long settled = System.currentTimeMillis() + 3000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);

        View screen = activity.getWindow().getDecorView();
        // Under the w360dp-h640dp-xxhdpi qualifiers there are three pixels per dp, so the window
        // is about 1080 by 1920 pixels. Native graphics mode is what makes draw fill real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved to " + png);
    }
}
