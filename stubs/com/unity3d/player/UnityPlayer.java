/*
 * Stand-in for the Unity engine's player view in this project: the game itself is not part of it.
 * The view is an empty FrameLayout, and a message sent to the game is printed on standard output
 * and to Logcat (tag "Unity") as gameObject.method(message).
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * This only logs, while Unity calls the named method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("Unity: " + line);
        Log.i("Unity", line);
    }
}
