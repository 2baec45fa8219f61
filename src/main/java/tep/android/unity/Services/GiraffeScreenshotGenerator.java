/*
 * Renders the activity_main layout's view1 off screen into a bitmap, saves it as a PNG in the
 * public Pictures folder and opens a share chooser with the image and a text. onHandleIntent
 * drives the steps, createDrawableFromView sizes and draws the view to the screen's dimensions,
 * and buildNotification posts the progress, done or failure message. Each failure path, whether in
 * inflation, memory or opening the file, logs the error and posts the failure message instead of
 * sharing.
 */
package tep.android.unity.Services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import tep.android.unity.R;

public class GiraffeScreenshotGenerator extends IntentService {
    public GiraffeScreenshotGenerator(String name) {
        super(name);
    }

    /**
     * Used when the system starts the service; the string names the worker thread.
     */
    public GiraffeScreenshotGenerator() {
        super("GiraffeScreenshotGenerator");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Progress, done and failure notifications share id 5, so the later message replaces this
        // one.
        buildNotification("Generating your image, just a sec...", R.drawable.ic_dots_horizontal_white_48dp);

        try {

            // Inflating with a null parent gives a detached view tree whose views have no size
            // until createDrawableFromView measures and lays them out.
            LayoutInflater li = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = li.inflate(R.layout.activity_main, null);
            final View rl = v.findViewById(R.id.view1);

            try {
                //Converting view to bitmap.
                Bitmap giraffe = createDrawableFromView(rl);

                String nowDate = Long.toString((new Date()).getTime());

                // The current time in milliseconds goes in the name, so each run writes a new
                // file, and the name has no colons or spaces that external storage may refuse.
                String tempFilename = "tep_giraffe_" + nowDate + ".png";
                String screenshotPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File imageTempFile = new File(screenshotPath, tempFilename);

                //Saving the Bitmap to a file compressed as a PNG.

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imageTempFile);
                } catch (FileNotFoundException e) {
                    Crashlytics.logException(e);
                    // Nothing to share: the progress notification is replaced by the failure
                    buildNotification("Something happened :(", R.drawable.ic_notification_icon);
                    return;
                }

                if (out != null) {
                    // Quality 100 is ignored for PNG, which is lossless.
                    giraffe.compress(Bitmap.CompressFormat.PNG, 100, out);
                }

                // A failed flush or close is only logged, and sharing still goes ahead with
                // whatever was written.
                if (out != null) {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                    }
                }

                // SHARE A MESSAGE

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Lets the app that receives the share read the attached stream.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setType("image/*");

                Uri uri = null;
                try {
                    // Rebuilt from the same directory and name as imageTempFile, so it points at
                    // the file just written.
                    uri = Uri.fromFile(new File(screenshotPath + "/" + tempFilename));
                } catch (Exception e1) {
                    Crashlytics.logException(e1);
                }

                // If no URI could be made, the chooser still opens with only the text.
                if (uri != null) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }

                sendIntent.putExtra(Intent.EXTRA_TEXT, "I've just walked my giraffe. How cool am I? #gettep");

                // Posted before the chooser opens, replacing the progress notice.
                buildNotification("Now you can share your journey!", R.drawable.ic_check_white_48dp);

                Intent shareIntent = Intent.createChooser(sendIntent, "Share your exercise via");
                // A service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);

            } catch (OutOfMemoryError error) {
                // The image is not generated when memory runs out
                Crashlytics.logException(error);
                buildNotification("Something happened :(", R.drawable.ic_notification_icon);
            }
        } catch (android.view.InflateException e) {
            // The image is not generated when the layout cannot be inflated
            Crashlytics.logException(e);
            buildNotification("Something happened :(", R.drawable.ic_notification_icon);
        }
    }

    private void buildNotification(String content, int icon) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setContentTitle("Tep")
                        .setContentText(content);

        // Points at ShareImageGenerator, but FLAG_NO_CREATE only returns an existing matching
        // PendingIntent and otherwise gives null, in which case the notification has no tap
        // action.
        Intent resultIntent = new Intent(this, ShareImageGenerator.class);

        PendingIntent resultPendingIntent =
                PendingIntent.getService(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_NO_CREATE
                );

        mBuilder.setContentIntent(resultPendingIntent);

        int mNotificationId = 5;

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

    }

    /**
     * Measures the view at exactly the screen width and height and lays it out at 0,0, so the
     * bitmap matches the display size; RGB_565 takes 2 bytes per pixel, e.g. 1080 by 1920 needs
     * about 4.1 MB, and a failed allocation throws OutOfMemoryError for onHandleIntent to catch.
     */
    public Bitmap createDrawableFromView(View view) throws OutOfMemoryError{
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // WRAP_CONTENT is set here, but the EXACTLY measure specs below fix the final size.
        view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
