/*
 * Runs the app from its launcher screen. It starts the backend on port 8081 and the mail helper on
 * port 80, answers service binds, builds SplashActivity, and then builds each activity that the
 * previous one started until none is pending. For the last screen it prints the visible texts and
 * UnityPlayer's sent messages, and renders the window into a PNG. Both servers are stopped in the
 * finally block, even when a screen fails.
 */
package tep.android.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.MobileBackendStandIn;
import backend.PasswordHelpMailStandIn;

/**
 * The README's run: starts the backend and mail stand-ins, launches SplashActivity as Android does
 * (its launcher activity), follows the screens it opens, then prints the texts of the screen it
 * lands on and writes a PNG of it. Not part of the test suite (the pom leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        MobileBackendStandIn backend = AppHost.startBackend(8081);
        PasswordHelpMailStandIn mail = PasswordHelpMailStandIn.start(80);
        Application app = RuntimeEnvironment.getApplication();
        // Binds are registered before any activity is built, so binds made during setup are
        // already answered.
        AppHost.bindServices(app);
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next;
            // Each pass consumes one started intent; the loop ends with the first screen that
            // starts nothing.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(screen, next).setup().get();
                // Lets work posted during setup run, and start further activities, before the
                // queue is checked again.
                shadowOf(Looper.getMainLooper()).idle();
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("Landed on " + activity.getClass().getSimpleName() + "; its texts:");
            printTexts(decor);
            System.out.println("Unity got: " + UnityPlayer.getSentMessages());

            // The NATIVE graphics mode gives real pixels; the bitmap takes the decor view's size
            // after setup.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The tep.run.png system property overrides the default output path.
            String png = System.getProperty("tep.run.png", "target/screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png);
        } finally {
            mail.stop();
            backend.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, so texts inside gone or invisible containers are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
