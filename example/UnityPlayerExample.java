import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.xml.pushtool.LocalPushPlugin;
import com.xml.util.XmlUtils;

import io.github.zenbeno.Boostrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tallalix.xml.congyu.xmllibrary.NotchInScreen;

/**
 * Plays the Unity player's part under Robolectric: an activity, UnityPlayer.currentActivity set
 * to it, the native start, the push plug-in, then a few calls as a game script makes them.
 * Run: mvn -B test -Dtest=UnityPlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample
{
    private static void show(String call, Object result)
    {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Set before the native start and every plug-in call below, because the plug-ins reach the
        // activity through this field. The start type read further down comes from this activity's
        // intent.
        UnityPlayer.currentActivity = activity;
        Boostrap.InitNativeLibBeforeUnityPlay("{\"channel\":\"demo\"}");
        // The native start logs the JSON it received under the tag "bootstrap". get(0) throws if
        // nothing was logged.
        show("native init saw", ShadowLog.getLogsForTag("bootstrap").get(0).msg);
        LocalPushPlugin.Init(activity);

        show("XmlUtils.PlatName()", XmlUtils.PlatName());
        show("XmlUtils.GetVersionName()", XmlUtils.GetVersionName());
        show("XmlUtils.GetAppStartType()", XmlUtils.GetAppStartType());
        show("XmlUtils.GetMobileScreenSize()", XmlUtils.GetMobileScreenSize());
        show("NotchInScreen.GetNotchName(activity)", NotchInScreen.GetNotchName(activity));
        // This schedules 20:00:00 every day. The end date lies far ahead, so the alarm is set at
        // all.
        LocalPushPlugin.SetDailyPush("daily", "Daily gift", "Come and collect it", 20, 0, 0, "2099-12-31 23:59:59");
        show("LocalPushPlugin.SetDailyPush(...)", "scheduled");

        XmlUtils.StartCheckTTS(activity);
        // No voice data on this device: the game hands the activity result back as it came.
        XmlUtils.StartCheckTTSResult(activity, "10001_0");
        // UnitySendMessage calls show up here as log lines under the tag "UnityPlayer". With
        // "10001_0" the expected line is the false check callback.
        for (ShadowLog.LogItem sent : ShadowLog.getLogsForTag("UnityPlayer"))
        {
            show("UnitySendMessage", sent.msg);
        }
    }
}
