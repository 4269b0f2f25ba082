/*
 * Stand-in for the Unity engine's player class. The engine is not rebuilt: currentActivity is the
 * activity Unity runs in, and UnitySendMessage keeps each message it is sent, in order, in
 * messages (game object, method, argument), so a run can read them back.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        messages.add(new String[] {gameObject, method, argument});
    }
}
