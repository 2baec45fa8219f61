package tep.android.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.MobileBackendStandIn;
import tep.android.unity.Services.ExerciseService;

/**
 * Does Android's part for the app under Robolectric and no more: starts the backend stand-in the
 * app is pointed at, and answers the service binds the app makes (Play billing, the tracking service).
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the backend stand-in on the port (0 = a free one) and points the app at it. */
    public static MobileBackendStandIn startBackend(int port) throws Exception {
        MobileBackendStandIn backend = MobileBackendStandIn.start(port);
        System.setProperty("tep.backend.url", backend.getUrl());
        return backend;
    }

    /** A class rule that runs the backend stand-in on a free port for the tests of a class. */
    public static ExternalResource backend() {
        return new ExternalResource() {
            private MobileBackendStandIn mBackend;

            @Override
            protected void before() throws Throwable {
                // Port 0 avoids clashes with a fixed port such as the one the run in AppRun uses.
                mBackend = startBackend(0);
            }

            @Override
            protected void after() {
                mBackend.stop();
            }
        };
    }

    /** Answers bindService as a device would: the billing stand-in and the app's own ExerciseService. */
    public static void bindServices(Application app) {
        // The package is set because the bind is matched on this exact intent.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), BillingStandIn.binder(app));
        Intent exercise = new Intent(app, ExerciseService.class);
        // The tracking service is a real instance, created once, and every bind to its component
        // gets this same binder.
        ExerciseService service = Robolectric.buildService(ExerciseService.class, exercise).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExerciseService.class), service.onBind(exercise));
    }

    /** The texts on the activity's window, snackbars included. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Walks the whole window, hidden views included, parents before children.
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
