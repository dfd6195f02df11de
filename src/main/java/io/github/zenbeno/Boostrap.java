/*
 * Loads the native libraries main, unity and bootstrap, in that order, and only then passes the
 * JSON configuration string to the native init method. init is bound from those libraries, so
 * calling it before they load fails.
 */
package io.github.zenbeno;

import android.util.Log;

public class Boostrap {

    public Boostrap() {
    }


    public static void InitNativeLibBeforeUnityPlay(String json) {
        Log.d("io.github.zenbeno.Boostrap", "InitNativeLibBeforeUnityPlay");
        System.loadLibrary("main");
        System.loadLibrary("unity");
        System.loadLibrary("bootstrap");
        init(json);
    }

    //-----------------------------------------------------------------------------
    // Native
    //-----------------------------------------------------------------------------
    public static native void init(String configJson);
}
