package com.pribenia.IdleRocket;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The activity that a Unity export puts in the app's package: the Unity player view fills it.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Protected so subclasses can reach the player; it is null until onCreate.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
