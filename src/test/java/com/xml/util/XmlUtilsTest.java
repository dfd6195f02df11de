/*
 * Exercises XmlUtils' device and app queries under Robolectric, setting each input through a
 * shadow and comparing the value returned. setUp installs a fresh activity as
 * UnityPlayer.currentActivity and grants READ_PHONE_STATE for the telephony calls. Messages to
 * Unity are read back in order from the log tag UnityPlayer. The text-to-speech tests follow a
 * game's sequence: start the data check, hand back its outcome as a string such as 10001_1, run
 * the engine's init callback, speak, then destroy.
 */
package com.xml.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest
{
    private Activity act;

    @Before
    public void setUp()
    {
        act = Robolectric.setupActivity(Activity.class);
        // The methods that take no activity argument rely on this field.
        UnityPlayer.currentActivity = act;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** What the plug-in sent through UnityPlayer.UnitySendMessage, in order. */
    static List<String> sentToUnity()
    {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
        {
            sent.add(item.msg);
        }
        return sent;
    }

    @Test
    public void appInfoComesFromTheManifest()
    {
        assertEquals("android", XmlUtils.PlatName());
        assertEquals("1.0", XmlUtils.GetVersionName());
        // InitTelephony stores the manager in the static mTeleMgr field, which is checked
        // directly.
        XmlUtils.InitTelephony();
        assertNotNull(XmlUtils.mTeleMgr);
    }

    @Test
    public void unusedMemIsTheSystemsAvailableRam()
    {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The value comes back unchanged from ActivityManager.MemoryInfo.availMem, with no unit
        // conversion.
        info.availMem = 123456789L;
        shadowOf((ActivityManager) act.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(123456789L, XmlUtils.GetUnUsedMem(act));
    }

    @Test
    public void freeSpaceInMibComesFromExternalStorageOnlyWhenMounted()
    {
        // Arguments are block count, free blocks and available blocks; ShadowStatFs uses 4096-byte
        // blocks, so 262144 available blocks are 1 GiB = 1024 MiB, and 512 blocks are 2 MiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 262144, 262144);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 512, 512);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(XmlUtils.CheckSDCard());
        assertEquals(1024, XmlUtils.getAvailableMemorySize());
        // With external storage removed, the size comes from the data directory: 2 MiB.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(XmlUtils.CheckSDCard());
        assertEquals(2, XmlUtils.getAvailableMemorySize());
    }

    @Test
    public void textToSpeechFollowsTheCheckResultThroughToDestroy()
    {
        XmlUtils.StartCheckTTS(act);
        // The check is an activity started for a result with ACTION_CHECK_TTS_DATA.
        Intent check = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());

        // Makes Locale.CHINA available; the success path needs it, as the second test shows when
        // it is absent.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        XmlUtils.StartCheckTTSResult(act, "10001_1");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init callback is invoked by hand, and only then does the plug-in answer Unity.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("[SdkPluginLayer.OnCheckTTSCallback(true)]", sentToUnity().toString());

        XmlUtils.SpeakText(act, "你好");
        assertEquals("你好", shadowOf(tts).getLastSpokenText());
        // After DoDestroy the engine is shut down and later SpeakText calls don't reach it, so the
        // last spoken text stays the same.
        XmlUtils.DoDestroy(act);
        assertTrue(shadowOf(tts).isShutdown());
        XmlUtils.SpeakText(act, "after");
        assertEquals("你好", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void textToSpeechCheckFailuresAnswerFalseAndBadResultsAreIgnored()
    {
        // A string with no underscore, or with another request code, creates no engine and sends
        // nothing.
        XmlUtils.StartCheckTTSResult(act, "10001");
        XmlUtils.StartCheckTTSResult(act, "10002_1");
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(sentToUnity().isEmpty());

        // Result 0 answers false at once, without creating an engine.
        XmlUtils.StartCheckTTSResult(act, "10001_0");
        assertEquals("[SdkPluginLayer.OnCheckTTSCallback(false)]", sentToUnity().toString());

        // Engine up, but no Chinese voice: answers false and releases the engine.
        XmlUtils.StartCheckTTSResult(act, "10001_1");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Index 1, because index 0 holds the false from the 10001_0 call.
        assertEquals("SdkPluginLayer.OnCheckTTSCallback(false)", sentToUnity().get(1));
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void screenSizeIsTheWidth()
    {
        // At mdpi one dp is one pixel, so the width is 400 in either unit.
        RuntimeEnvironment.setQualifiers("w400dp-h700dp-mdpi");
        assertEquals(400, XmlUtils.GetMobileScreenSize());
    }

    @Test
    public void orderIdsAreAppendedOneALine() throws Exception
    {
        // Each id is appended with a trailing newline to orderrecard in the app's files directory,
        // never overwritten.
        XmlUtils.Writefile(act, "order-1");
        XmlUtils.Writefile(act, "order-2");
        File recard = new File(act.getFilesDir(), "orderrecard");
        assertEquals("order-1\norder-2\n", new String(Files.readAllBytes(recard.toPath()), "UTF-8"));
    }

    private void install(String packageName, String... permissions)
    {
        // A bare package carrying only its requested permissions, which is all that CheckUnsafeApp
        // is shown to look at here.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.requestedPermissions = permissions;
        shadowOf(act.getPackageManager()).installPackage(info);
    }

    @Test
    public void unsafeAppsAreWhitelistedPackagesAskingAListedPermission()
    {
        install("com.tool.speed", "android.permission.INTERNET", "android.permission.SYSTEM_ALERT_WINDOW");
        install("com.tool.clicker", "android.permission.INJECT_EVENTS");
        install("com.tool.plain", "android.permission.INTERNET");
        install("com.other.overlay", "android.permission.SYSTEM_ALERT_WINDOW");
        install("com.tool.none");
        // com.tool.plain asks only INTERNET and com.tool.none asks nothing, so neither counts;
        // com.other.overlay asks a counted permission but is not in the list; matches are joined
        // with *.
        String found = XmlUtils.CheckUnsafeApp("com.tool.speed,com.tool.clicker,com.tool.plain,com.tool.none");
        List<String> names = java.util.Arrays.asList(found.split("\\*"));
        assertEquals(2, names.size());
        assertTrue(names.contains("com.tool.speed"));
        assertTrue(names.contains("com.tool.clicker"));
        // No match gives an empty string.
        assertEquals("", XmlUtils.CheckUnsafeApp("com.nothing"));
    }

    @Test
    public void startTypeIsZeroFromTheLauncherOrAPushAndOneOtherwise()
    {
        // ACTION_MAIN without the launcher category gives 1; adding CATEGORY_LAUNCHER gives 0.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, intent).create().get();
        assertEquals("1", XmlUtils.GetAppStartType());

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, intent).create().get();
        assertEquals("0", XmlUtils.GetAppStartType());

        // Any intent carrying me_from=tuisong gives 0, the extra that a push notification's tap
        // intent carries in LocalPushTest.
        Intent fromPush = new Intent().putExtra("me_from", "tuisong");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, fromPush).create().get();
        assertEquals("0", XmlUtils.GetAppStartType());
    }

    @Test
    public void rootIsReportedWhenAnSuPathExists() throws Exception
    {
        assertEquals("0", XmlUtils.getRootAhth());
        // The file is created relative to the working directory, where the check finds it; finally
        // removes it and its folders so that later runs start from 0 again.
        File su = new File("system/xbin/su");
        try
        {
            su.getParentFile().mkdirs();
            su.createNewFile();
            assertEquals("1", XmlUtils.getRootAhth());
        }
        finally
        {
            su.delete();
            su.getParentFile().delete();
            new File("system").delete();
        }
    }

    @Test
    public void emulatorReportJoinsBuildCpuAndPhoneInfo()
    {
        // The report starts with MODEL:, carries the CPU info text, which contains processor, and
        // ends with the phone part after a * separator.
        ShadowBuild.setModel("SM-G9500");
        TelephonyManager tm = (TelephonyManager) act.getSystemService(Activity.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("13800000000");
        shadowOf(tm).setSimOperator("46000");
        String report = XmlUtils.GetIsMoniqiInfo();
        assertTrue(report, report.startsWith("MODEL:SM-G9500,"));
        assertTrue(report, report.contains("processor"));
        assertTrue(report, report.endsWith("*phone_number:13800000000, imsi:46000"));

        // With an empty SIM operator, imsi shows the subscriber id instead.
        shadowOf(tm).setSimOperator("");
        shadowOf(tm).setSubscriberId("460001234567890");
        assertTrue(XmlUtils.getPhoneInfo().endsWith("imsi:460001234567890"));
    }
}
