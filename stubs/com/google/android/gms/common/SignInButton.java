// Stands in for Play services' SignInButton (6.x API, not served by any registry).
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * A frame holding one labelled Button. The Button is not clickable itself, so taps reach the
 * frame's own click listener.
 */
public class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button button = new Button(context);
        button.setText("Sign in");
        button.setClickable(false);
        button.setFocusable(false);
        addView(button);
    }
}
