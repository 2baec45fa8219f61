// Stands in for Unity's player view: the engine that draws the pet is not served by any registry.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain, empty view in place of the engine's surface. Messages meant for the scene are kept in
 * order as "object.method(message)" so a run or a test can read them.
 */
public class UnityPlayer extends FrameLayout {
    private static final List<String> sMessages = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Unity calls the method on the scene object; this stub only records and logs the message.
     */
    public static synchronized void UnitySendMessage(String object, String method, String message) {
        String sent = object + "." + method + "(" + message + ")";
        sMessages.add(sent);
        Log.i("UnityPlayer", sent);
    }

    /** Every message sent so far, oldest first. */
    public static synchronized List<String> getSentMessages() {
        return new ArrayList<String>(sMessages);
    }

    public View getView() {
        return this;
    }

    /** The calls below drive the engine's scene, which this view does not have. */
    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** No scene takes input, so no event is consumed. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
