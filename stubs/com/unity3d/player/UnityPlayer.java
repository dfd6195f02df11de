package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer, which the game's player provides at run time.
 * Only what the plug-in uses: the current activity, and UnitySendMessage, which logs each call
 * under the tag "UnityPlayer" so that runs and tests can read what the plug-in sent.
 */
public class UnityPlayer
{
    public static Activity currentActivity;

    /**
     * Only logs here, where Unity calls the named method on that GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
