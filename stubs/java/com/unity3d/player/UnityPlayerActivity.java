/*
 * Stand-in for the Unity engine's activity. It makes itself UnityPlayer.currentActivity and shows
 * a plain dark view where the engine would draw the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        View view = new View(this);
        view.setBackgroundColor(Color.rgb(16, 32, 64));
        setContentView(view);
    }
}
