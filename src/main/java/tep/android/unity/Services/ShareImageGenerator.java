package tep.android.unity.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import net.steamcrafted.loadtoast.LoadToast;

import tep.android.unity.R;

/**
 * Async intent service which creates images based
 * on data inserted through bundle, than starts
 * chooser activiy based on image.
 * <p></p>
 * It also uses Crashlytics for error logging.
 *
 */
public class ShareImageGenerator extends IntentService {
    public ShareImageGenerator(String name) {
        super(name);
    }

    public ShareImageGenerator() {
        super("ShareImageService");
    }

    private Handler mHandler;
    private LoadToast mToast;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //Parsing extra data from intent
        Bundle b = intent.getExtras();
        String duration = intent.getStringExtra("duration");
        String distance = intent.getStringExtra("distance");
        String calorie = intent.getStringExtra("calorie");
        String type = intent.getStringExtra("type");
        String date =  intent.getStringExtra("date");
        String title =  intent.getStringExtra("title");
        // When "isFine" is absent the success image is used.
        boolean isSuccess  = intent.getBooleanExtra("isFine",true);

        try{
            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the view has no layout params until
            // createDrawableFromView sets them.
            View view = inflater.inflate(R.layout.exercise_share, null);
            TextView titleTxt = (TextView)view.findViewById(R.id.title_text);
            TextView typeTxt = (TextView)view.findViewById(R.id.exercise_type_text);
            TextView dateTxt = (TextView)view.findViewById(R.id.exercise_date_text);
            TextView durationTxt = (TextView)view.findViewById(R.id.exercise_share_duration_data);
            TextView distanceTxt = (TextView)view.findViewById(R.id.exercise_share_distance_data);
            TextView calorieTxt = (TextView)view.findViewById(R.id.exercise_share_calorie_data);
            ImageView giraffeImage     = (ImageView)view.findViewById(R.id.giraffe_image);

            typeTxt.setText(type);
            dateTxt.setText(date);
            durationTxt.setText(duration);
            distanceTxt.setText(distance);
            calorieTxt.setText(calorie);
            titleTxt.setText(title);
            if(isSuccess){
                giraffeImage.setImageDrawable(getResources().getDrawable(R.drawable.share_giraffe));
            }else{
                giraffeImage.setImageDrawable(getResources().getDrawable(R.drawable.share_fail_giraffe));
            }

            try{
                Bitmap exerciseBitmap = createDrawableFromView(view);
                // The time in milliseconds keeps colons and spaces, which external storage may
                // refuse, out of the name; two calls within the same millisecond produce the same
                // name and overwrite the earlier image.
                String timestamp = Long.toString(new Date().getTime());
                String imagename = "tep_exercise_" + timestamp + ".png";

                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File saveDirectory = new File(root);
                File saveImage = new File(saveDirectory, imagename);

                // A failed open leaves fos null, every later stream step is skipped, the caller is
                // told of the failure and no share intent is sent.
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(saveImage);
                } catch (FileNotFoundException e) {
                    Crashlytics.logException(e);
                }
                if (fos != null) {
                    exerciseBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }

                if (fos != null)
                {
                    try
                    {
                        fos.flush();
                    }
                    catch (IOException e) {
                        Crashlytics.logException(e);
                    }
                }

                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e) {
                        Crashlytics.logException(e);
                    }
                }

                // This is a plain ACTION_SEND passed to a chooser, so any app accepting images can
                // receive it.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                shareIntent.setType("image/*");

                File imgFile = null;
                Uri uri = null;
                try{
                    // Rebuilds the same path as saveImage from the root string and name.
                    imgFile = new  File(root + "/" + imagename);
                    uri = Uri.fromFile(imgFile);}
                catch (Exception ex)
                {
                    Crashlytics.logException(ex);
                }

                if (uri != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I've just walked my giraffe. How cool am I? #gettep");

                // Without extras no reply is sent; with extras, a missing "messenger" entry makes
                // messenger null and send throws a NullPointerException that nothing here catches.
                if (b != null) {
                    Messenger messenger = (Messenger) b.get("messenger");
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    // The caller is told "isDone" (false when the image was not written) before the
                    // chooser opens, and a RemoteException from a dead caller is ignored.
                    bundle.putBoolean("isDone", fos != null);
                    msg.setData(bundle);

                    try {
                        messenger.send(msg);
                    } catch (RemoteException e) {
                    }
                }

                if (fos == null) {
                    return;
                }
                Intent chooser = Intent.createChooser(shareIntent, "Share your exercise via");
                // A service has no task of its own, so starting an activity from it requires
                // FLAG_ACTIVITY_NEW_TASK.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);
            }catch(OutOfMemoryError error){}
        }catch (InflateException e1) {}
    }

    //Helper method
    public  Bitmap createDrawableFromView(View view) throws OutOfMemoryError {
        /**
         * Helper method for generating Bitmap object
         * from input View.
         *
         * @param  view generate bitmap for this view
         * @return      generated bitmap
         */
            DisplayMetrics displayMetrics = new DisplayMetrics();
        // Renders the view off screen at the current display size, then draws it into a bitmap of
        // its measured size.
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        // The display sizes are passed as exact measure specs, so the view measures to the size it
        // is laid out at.
        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // RGB_565 uses 2 bytes per pixel with no alpha, so a 1080x1920 view needs about 4 MB;
        // transparent areas render black.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

}
