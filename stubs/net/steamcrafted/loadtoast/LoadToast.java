// Stands in for LoadToast (net.steamcrafted.loadtoast), a loading-toast library no registry serves.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A small label on top of an activity's content showing a text while work runs; success or error
 * then marks the text with a check or a cross and takes the label away after a moment. With a
 * context that is not an activity, plain toasts are shown instead.
 */
public class LoadToast {

    private static final long HIDE_DELAY_MS = 1500;

    private final Context mContext;
    private final TextView mView;
    private String mText = "";

    public LoadToast(Context context) {
        mContext = context;
        mView = new TextView(context);
        mView.setBackgroundColor(0xDD333333);
        mView.setTextColor(Color.WHITE);
        mView.setPadding(32, 16, 32, 16);
    }

    public void setText(String text) {
        mText = text;
        mView.setText(text);
    }

    public void show() {
        if (mContext instanceof Activity) {
            final ViewGroup content = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
            content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        } else {
            Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
        }
    }

    public void success() {
        finish("\u2713 ");
    }

    public void error() {
        finish("\u2717 ");
    }

    private void finish(String mark) {
        if (mView.getParent() == null) {
            Toast.makeText(mContext, mark + mText, Toast.LENGTH_SHORT).show();
            return;
        }
        mView.setText(mark + mText);
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView.getParent() != null) {
                    ((ViewGroup) mView.getParent()).removeView(mView);
                }
            }
        }, HIDE_DELAY_MS);
    }
}
