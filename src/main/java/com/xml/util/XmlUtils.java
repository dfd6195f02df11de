/*
 * Static helpers called from a Unity Android game read app and device facts, drive text-to-speech,
 * append order ids, send mail, and record and upload per-second CPU and memory logs. Most methods
 * reach the app through UnityPlayer.currentActivity, so they need a running Unity activity.
 * Text-to-speech shares the static tts engine and its enable flag: StartCheckTTS, then
 * StartCheckTTSResult, must run before SpeakText can speak, and DoDestroy releases the engine.
 * startCpuMemLog starts two daemon threads that rewrite .log files in a cpumem folder every
 * second, and UploadCpumemlog or UploadFPS later sends .log files through UploadToFtp.
 */
package com.xml.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.unity3d.player.UnityPlayer;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

public class XmlUtils
{
    /**
     * Set only by InitTelephony, so it stays null until that method has run.
     */
    public static TelephonyManager mTeleMgr;
    
    /**
     * Reads the "xml_platname" entry from the application's manifest meta-data.
     */
    public static String PlatName()
    {
        String retName = "XML";
        Activity act = UnityPlayer.currentActivity;

        try
        {
            PackageManager pm = act.getPackageManager();    
            ApplicationInfo appInfo = pm.getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            // If the app has no meta-data bundle, the NullPointerException is caught and "XML" is
            // returned; if the bundle lacks the key, getString gives null and null is returned.
            retName = appInfo.metaData.getString("xml_platname");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return retName;
    }
    
    public static String GetVersionName()
    {
        String versionName = "";
        
        try
        {
            // Any failure, such as a missing activity, leaves the empty string as the result.
            versionName = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
        }
        catch(Exception e)
        {
            
        }
        
        return versionName;
    }
    
    public static void InitTelephony()
    {
        try
        {
            // Failures are only logged, and mTeleMgr keeps its earlier value.
            mTeleMgr = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch(Exception e)
        {
            Log.d("xml", e.toString());
        }
    }
    
    /**
     * Returns the system-wide available RAM in bytes, as reported by
     * ActivityManager.MemoryInfo.availMem.
     */
    public static long GetUnUsedMem(Activity act)
    {
        ActivityManager activityManager = (ActivityManager)act.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
    
    public static boolean CheckSDCard()
    {
        // True only in the MEDIA_MOUNTED state, so storage that is mounted read-only or missing
        // gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Returns free space in whole megabytes: from external storage when it is mounted read-write,
     * otherwise from the data partition.
     */
    public static long getAvailableMemorySize()
    {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return getAvailableExternalMemorySize();
        }
        else
        {
            return getAvailableInternalMemorySize();
        }
    }
    
    @SuppressWarnings("deprecation")
    private static long getAvailableInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Integer division truncates: 4096-byte blocks times 262144 free blocks is 1073741824
        // bytes, and dividing by 1048576 gives 1024.
        return (blockSize * availableBlocks) / (1024 * 1024);
    }

    @SuppressWarnings("deprecation")
    private static long getAvailableExternalMemorySize()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (blockSize * availableBlocks) / (1024 * 1024);
    }
    
    /**
     * The request code sent by StartCheckTTS; StartCheckTTSResult ignores any result whose first
     * field differs from it.
     */
    private static int MY_DATA_CHECK_CODE = 10001;
    /**
     * Shared engine: created in StartCheckTTSResult, used by SpeakText, released by DoDestroy or
     * by a failed init.
     */
    private static TextToSpeech tts;
    /**
     * Set true only after the engine initialised and accepted Locale.CHINA; SpeakText checks it
     * together with tts.
     */
    private static boolean IsTextToSpeechEnable;
    /**
     * Asks the system to check installed voice data. The result comes back to the activity and
     * must be passed on to StartCheckTTSResult.
     */
    public static void StartCheckTTS(Activity act)
    {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        act.startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);  
        Log.d("TTS", "StartCheckTTS");
    }
    
    /**
     * Expects vv as "requestCode_resultCode", for example "10001_1". Anything that does not split
     * into exactly two parts is ignored without a callback to Unity.
     */
    public static void StartCheckTTSResult(final Activity act, String vv)
    {
        Log.d("TTS", "StartCheckTTSResult:" + vv);
        String[] vvArray = vv.split("_");
        if(vvArray == null || vvArray.length != 2)
        {
            return;
        }
        // A non-numeric part makes parseInt throw NumberFormatException, which this method does
        // not catch.
        int requestCode = Integer.parseInt(vvArray[0]);
        int resultCode = Integer.parseInt(vvArray[1]);
        
        if (requestCode == MY_DATA_CHECK_CODE) 
        {   
            // In "10001_1", the 1 equals CHECK_VOICE_DATA_PASS, so an engine is built; any other
            // result code reports "false" to Unity at once.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
            {   
                // success, create the TTS instance
                tts = new TextToSpeech(act, new TextToSpeech.OnInitListener()
                {
                    @Override
                    public void onInit(int status)
                    {
                        if(status == TextToSpeech.SUCCESS)
                        {
                            // The engine is kept only when Chinese is usable; every outcome sends
                            // "true" or "false" to the SdkPluginLayer object's OnCheckTTSCallback.
                            int result = tts.isLanguageAvailable( Locale.CHINA ); 
                            Log.d("TTS", "isLanguageAvailable:" + result);
                            if ( result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED ) 
                            {
                                IsTextToSpeechEnable = false;
                                UnityPlayer.UnitySendMessage("SdkPluginLayer", "OnCheckTTSCallback", "false");
                                // Releasing the engine and clearing the field keeps SpeakText from
                                // using an engine that cannot speak Chinese.
                                tts.shutdown();
                                tts = null;
                            }
                            else
                            {
                                tts.setLanguage(Locale.CHINA);
                                IsTextToSpeechEnable = true;
                                UnityPlayer.UnitySendMessage("SdkPluginLayer", "OnCheckTTSCallback", "true");
                            }
                        }
                        else if(status == TextToSpeech.ERROR)
                        {
                            // A failed init also shuts the engine down. Other status values leave
                            // the flag and engine unchanged and send no callback.
                            IsTextToSpeechEnable = false;
                            UnityPlayer.UnitySendMessage("SdkPluginLayer", "OnCheckTTSCallback", "false");
                            tts.shutdown();
                            tts = null;
                        }
                    }
                });
            }
            else 
            {   
                // voice data missing, report TTS as unavailable
                IsTextToSpeechEnable = false;
                UnityPlayer.UnitySendMessage("SdkPluginLayer", "OnCheckTTSCallback", "false");
            }
        }
    }
    
    @SuppressWarnings("deprecation")
    public static void SpeakText(Activity act, String text)
    {
        Log.d("TTS", "text:" + text);
        // Until a check has passed, or after DoDestroy has cleared tts, calls are only logged and
        // nothing is spoken.
        if(tts != null && IsTextToSpeechEnable)
        {
            // QUEUE_FLUSH drops any utterance still queued or playing, so each call interrupts the
            // one before.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
    
    /**
     * After this, SpeakText does nothing until StartCheckTTSResult builds a new engine.
     */
    public static void DoDestroy(Activity act)
    {
        if(tts != null)
        {
            tts.shutdown();
            tts = null;
        }
    }
    
    /**
     * Returns the display width in pixels; the 1920 and 1080 starting values are overwritten on
     * both branches.
     */
    @SuppressWarnings("deprecation")
    public static int GetMobileScreenSize() 
    {
        Display display = UnityPlayer.currentActivity.getWindow().getWindowManager().getDefaultDisplay();
        int disWidth = 1920;
        int disHeight = 1080;
        // API level 13 and above use Display.getSize; older levels use the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point point = new Point();
            display.getSize(point);
            disWidth = point.x;
            disHeight = point.y;
        }
        else
        {
            disWidth = display.getWidth();
            disHeight = display.getHeight();
        }
        return disWidth;
    }
    
    /**
     * Appends one order id per line to the file "orderrecard" in the app's private files
     * directory; write errors are discarded.
     */
    public static void Writefile(Activity act, String orderid) 
    {
        FileWriter fw = null;
        try 
        {
            // The second argument opens the file in append mode, so earlier ids are kept and the
            // file is created if missing.
            fw = new FileWriter(act.getFilesDir() + "/orderrecard", true);
            fw.write(orderid + "\n");
            fw.flush();
            fw.close();
        } 
        catch (Exception ioe) 
        {

        } 
        finally 
        {
            if (fw != null) 
            {
                try 
                {
                    fw.close();
                } 
                catch (Exception e) 
                {
                }
            }
        }
    }
    
    /**
     * The mailbox "to" mails itself, through smtp.<its domain> unless the system properties
     * mail.smtp.host / mail.smtp.port name the server. Errors are logged, not thrown.
     */
    public static void SendMail(String to, String title, String content, String filename, String password)
    {
        try
        {
            // System properties serve as defaults, so mail.smtp.port and other mail.* settings set
            // there still reach the session.
            Properties props = new Properties(System.getProperties());
            props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp." + to.substring(to.indexOf('@') + 1)));
            props.setProperty("mail.smtp.auth", "true");
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(to));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
            message.setSubject(title, "UTF-8");
            MimeBodyPart text = new MimeBodyPart();
            text.setText(content, "UTF-8");
            MimeBodyPart attachment = new MimeBodyPart();
            // If the attachment file cannot be read, attachFile throws, the exception is logged,
            // and no mail is sent.
            attachment.attachFile(filename);
            message.setContent(new MimeMultipart(text, attachment));
            // Logs in to the SMTP server with the full address as user name and the given
            // password.
            Transport.send(message, to, password);
        }
        catch(Exception e)
        {
            Log.e("Xml", e.toString());
        }
    }
    /**
     * Permission name fragments that make an app count as flagged in CheckUnsafeApp.
     */
    static String[] _UnsafePermission = 
        {
        "KILL_BACKGROUND_PROCESSES",
        "MOUNT_UNMOUNT_FILESYSTEMS",
        "SIGNAL_PERSISTENT_PROCESSES",
        "SYSTEM_ALERT_WINDOW",
        "SYSTEM_OVERLAY_WINDOW",
        "INJECT_EVENTS"
        };
    /**
     * Matches by substring, so "android.permission.SYSTEM_ALERT_WINDOW" matches the entry
     * "SYSTEM_ALERT_WINDOW".
     */
    static Boolean IsUnsafePermission(String per)
    {
        for(int i=0; i<_UnsafePermission.length; i++)
        {
            if(per.contains(_UnsafePermission[i]))
                return true;
        }
        return false;
    }
    
    /**
     * Scans every installed application and returns a '*'-joined list of flagged package names,
     * such as "a.b*c.d", or "" when none match or the scan throws.
     */
    public static String CheckUnsafeApp(String WhiteList)
    {
        String retString = "";
        Activity act = UnityPlayer.currentActivity;
        try
        {
           StringBuilder ss = new StringBuilder();
            int appnumber = 0;
            PackageManager packageManager = act.getPackageManager();
            List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
            for (ApplicationInfo app : installedApplications)
            {
                String packageName = app.packageName;
                // If one package lookup throws, the catch below is reached and the result stays
                // "", even if earlier packages had matched.
                PackageInfo packinfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                String[] permissions = packinfo.requestedPermissions;
                if(permissions == null)
                {
                    continue;
                }
                for (String permission : permissions) 
                {
                    // A package is reported only if its name occurs as a substring of WhiteList; a
                    // null WhiteList throws and the result becomes "".
                    if(WhiteList.contains(packageName))
                    {
                        if(IsUnsafePermission(permission))
                        {
                            // The separator goes before every name except the first, so the list
                            // has no leading or trailing '*'.
                            if(appnumber > 0)
                                ss.append("*");
                            ss.append(packageName);
                            appnumber++;
                            // Stops after the first matching permission, so each package appears
                            // at most once.
                            break;
                        }
                    }
                }
            }
            
            Log.d("xml", "count="+appnumber+" packageNamelist:" + ss.toString());
            retString = ss.toString();
        }
        catch(Exception e)
        {
            Log.d("xml", "Exception:" + e.toString());
        }
        
        return retString;
    }
    
    /**
     * Returns "0" or "1" from the package name and the starting intent; the default is "1".
     */
    public static String GetAppStartType()
    {
        String me_from = "1";
        Intent intent = UnityPlayer.currentActivity.getIntent();
        String packageName = UnityPlayer.currentActivity.getPackageName();
        // A package name containing "lenovo" gives "0" without looking at the intent.
        if(packageName != null && packageName.contains("lenovo"))
        {
            me_from = "0";
        }
        else
        {
            Set<String> categorySet = intent.getCategories();
            // An intent with the launcher, leanback launcher or default category gives "0";
            // without those, an extra named "me_from" also gives "0".
            if (categorySet != null
                    && (categorySet.contains(Intent.CATEGORY_LAUNCHER)
                        || categorySet.contains(Intent.CATEGORY_LEANBACK_LAUNCHER)
                        || categorySet.contains(Intent.CATEGORY_DEFAULT)))
            {
                me_from = "0";
            }
            else if (intent.getExtras() != null && intent.getExtras().get("me_from") != null)
            {
                me_from = "0";
            }
        }
        
        return me_from;
    }
    /**
     * Uploads each file to the FTP server under its bare name and, when deletetag is true, deletes
     * every file the server accepted.
     */
    public static void UploadToFtp(Activity act, File[] filelist, Boolean deletetag)
    {
        if(filelist == null)
            return;
        FTPClient ftp = new FTPClient();
        try
        {
            // The system property xml.ftpserver replaces the host; the port is always mFtpPort.
            ftp.connect(System.getProperty("xml.ftpserver", mFtpServer), mFtpPort);
            if(!ftp.login(mFtpUser, mFtpPwd))
            {
                Log.e("Xml", "ftp login failed: " + ftp.getReplyString());
                // Returning from inside try still runs the finally block, so the connection is
                // closed.
                return;
            }
            // Passive mode lets the client open the data connection, and binary type sends the
            // bytes unchanged.
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            for(File file : filelist)
            {
                // A file that cannot be opened throws; the remaining files are skipped and logout
                // is not sent, but the connection is still closed.
                FileInputStream in = new FileInputStream(file);
                boolean stored;
                try
                {
                    // The stream is closed in finally whether storeFile succeeds, fails or throws.
                    stored = ftp.storeFile(file.getName(), in);
                }
                finally
                {
                    in.close();
                }
                if(!stored)
                {
                    Log.e("Xml", "ftp store failed: " + file.getName() + " " + ftp.getReplyString());
                }
                else if(deletetag)
                {
                    // Files are deleted only after the server accepted them, so a failed store
                    // leaves the local file for a later try.
                    file.delete();
                }
            }
            ftp.logout();
        }
        catch(Exception e)
        {
            Log.e("Xml", e.toString());
        }
        finally
        {
            try
            {
                ftp.disconnect();
            }
            catch(Exception e)
            {
            }
        }
    }
    
    /**
     * Connection settings used by UploadToFtp.
     */
    private static int mFtpPort = 20009;
    // The system property xml.ftpserver, when set, names the host instead.
    private static String mFtpServer = "203.0.113.1";
    private static String mFtpUser = "test";
    private static String mFtpPwd = "test";
    /**
     * Paths checked by getRootAhth, written without a leading slash.
     */
    private static final String paths[] = {
        "system/bin/su",
        "system/xbin/su",
        "system/sbin/su",
    };
    /**
     * Returns "1" as soon as one listed su path exists, otherwise "0"; it is synchronized on the
     * class.
     */
    public static synchronized String getRootAhth() 
    {
        try {
            for (String path : paths) 
            {
                if (new File(path).exists()) 
                {
                    return "1";
                }
            }
        } 
        catch (Exception e) 
        {
            Log.e("Xml", e.toString());
        }
        return "0";
    }
    
    @SuppressWarnings("deprecation")
    public static String getBuildInfo() 
    {
        // Build.VERSION.SDK is the API level as a string; every field is joined into one
        // comma-separated "KEY:value" line.
        return String.format("MODEL:%s,MANUFACTURER:%s,PRODUCT:%s,SDK:%s,HARDWARE:%s,DEVICE:%s,HOST:%s",
                Build.MODEL, Build.MANUFACTURER, Build.PRODUCT, android.os.Build.VERSION.SDK, Build.HARDWARE,
                Build.DEVICE, Build.HOST);
    }
    
    /**
     * Returns all of /proc/cpuinfo with each line ending in "\r\n". After a read error, the lines
     * read so far are returned.
     */
    public static String getCpuInfos() 
    {
        FileReader fr = null;
        BufferedReader reader = null;
        StringBuilder cpuInfos = new StringBuilder();
        try 
        {
            fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr, 1024);
            String line = reader.readLine();
            while (line != null) 
            {
                cpuInfos.append(line);
                cpuInfos.append("\r\n");
                line = reader.readLine();
            }
        } 
        catch (IOException e) 
        {
            Log.e("Xml", e.toString());
        }finally 
        {
            try 
            {
                if (reader != null)
                    reader.close();
            } catch (Exception e) 
            {
            
            }
            try 
            {
                if (fr != null)
                    fr.close();
            } catch (Exception e) 
            {
            
            }
        }
        
        return cpuInfos.toString();
    }
    /**
     * Formats the line-1 phone number and a SIM identifier; a null number is printed as "null".
     */
    public static String getPhoneInfo() 
    {
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // This call is outside the try, so an exception from getLine1Number reaches the caller.
        String phoneNumber = tm.getLine1Number();

        String imsi = "";
        try 
        {
            // The SIM operator code comes first; the subscriber id is used only when that is null
            // or empty.
            imsi = tm.getSimOperator();
            if (imsi == null || imsi.equals("")) 
            {
                imsi = tm.getSubscriberId();
            }
        }
        catch (Exception e) 
        {
            Log.e("Xml", e.toString());
        }

        return String.format("phone_number:%s, imsi:%s", phoneNumber, imsi);
    }
    /**
     * Joins build info, full CPU info and phone info with '*' separators.
     */
    public static String GetIsMoniqiInfo() 
    {
        StringBuilder tag = new StringBuilder();
        tag.append(getBuildInfo()).append("*").append(getCpuInfos()).append("*").append(getPhoneInfo());
        return tag.toString();
    }
    
    /**
     * Uploads every .log file directly inside fpspath and deletes each one the server accepted.
     */
    public static void UploadFPS(String fpspath) 
    {
        File fpsdir = new File(fpspath);
        File logs[] = fpsdir.listFiles(new FileFilter() 
        {
            public boolean accept(File file)
            {
                return file.getName().endsWith(".log");
            }
        });
        // listFiles returns null when the path is not a readable directory, so nothing is
        // uploaded.
        if (logs == null)
        {
            return;
        }
        UploadToFtp(UnityPlayer.currentActivity, logs, true);
    }
    
    /**
     * Uploads the .log files in path/cpumem/ and keeps them. A missing folder gives null, and
     * UploadToFtp returns on null.
     */
    public static void UploadCpumemlog(String path, Activity act) 
    {
        String cpulogDir = path + "/cpumem/";
        File logdir = new File(cpulogDir);
        UploadToFtp(act, logdir.listFiles(new FileFilter() 
        {
            public boolean accept(File file) 
            {
                return file.getName().endsWith(".log");
            }
        }), false);
    }
    
    public static void IsUploadCpumemlog(String filepath, int testmode)
    {
        if(testmode == 1)  //1上传日志
        {
            // Any other testmode value uploads nothing.
            UploadCpumemlog(filepath, UnityPlayer.currentActivity);
        }
    }
    
    /**
     * Starts logging unconditionally in path/cpumem using the current Unity activity.
     */
    public static void IsStartCpuMemLog(String path)
    {
        startCpuMemLog(path, UnityPlayer.currentActivity);
    }
    
    /**
     * Deletes files directly in path whose names end with postfix; a missing or unreadable folder
     * is skipped.
     */
    static void cleanCpuMemLogs(String path, String postfix) {
        File[] logs = new File(path).listFiles();
        if (logs == null) {
            return;
        }
        for (File log : logs) {
            if (log.getName().endsWith(postfix)) {
                log.delete();
            }
        }
    }
    
    /**
     * Creates path/cpumem, clears old .log files there, then starts one CPU and one memory logging
     * thread.
     */
    public static void startCpuMemLog(String path, Activity act) 
    {
        String logdir = path + "/cpumem";
        File dir = new File(logdir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Clearing runs before the new logs are named and written, so only this session's CPU and
        // memory files remain.
        cleanCpuMemLogs(logdir, ".log");
        // Each call starts two more threads. Both file names carry the same label scheme, and
        // their timestamps are taken separately.
        startCpuLog(logdir, getCpuMemLogName(act, "_cpu_", ".log"));
        startMemLog(act, logdir, getCpuMemLogName(act, "_mem_", ".log"));
    }
    
    /**
     * Returns only the first line of /proc/meminfo, or "" if the read fails; an empty file gives
     * null.
     */
    static String getDeviceTotalMemory()
    {
        String mem = "";
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream("/proc/meminfo");
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader, 256);
            mem = bufferedReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return mem;
    }


    /**
     * Appends the first seven lines of /proc/cpuinfo with no separators; a file shorter than that
     * appends "null" for each missing line.
     */
    static void getDeviceCpuInfo(StringBuilder cpuInfoList) {
        InputStreamReader streamReader = null;
        FileInputStream inStream = null;
        BufferedReader reader = null;
        try
         {
            inStream = new FileInputStream("/proc/cpuinfo");
            streamReader = new InputStreamReader(inStream);
            reader = new BufferedReader(streamReader, 256);
            cpuInfoList.append(reader.readLine());
            cpuInfoList.append(reader.readLine());
            cpuInfoList.append(reader.readLine());
            cpuInfoList.append(reader.readLine());
            cpuInfoList.append(reader.readLine());
            cpuInfoList.append(reader.readLine());
            cpuInfoList.append(reader.readLine());
        } catch (Exception e) 
        {
            e.printStackTrace();
        } finally 
        {
            if (reader != null) 
            {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (Exception e) {
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes a header with the device memory line, then adds a line with this process's total PSS
     * every second.
     */
    static void startMemLog(Context context, String logdir, String logname) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        final int pid = android.os.Process.myPid();
        final String memlog = logdir + "/" + logname;
        final StringBuilder sb = new StringBuilder();
        // The header is written at once, so the file exists before the first sample.
        sb.append(getDeviceTotalMemory()).append("\n");
        writeCpuMemLog(memlog, sb);
        startLogThread(new Callable<Void>() {
            public Void call() throws Exception {
                Debug.MemoryInfo[] info = activityManager.getProcessMemoryInfo(new int[] {pid});
                // For one requested pid, index 0 is that process; getTotalPss is in kilobytes,
                // giving lines such as "12:00:05 153600KB".
                sb.append(timeNow()).append(" ").append(info[0].getTotalPss()).append("KB\n");
                writeCpuMemLog(memlog, sb);
                return null;
            }
        });
    }

    /**
     * 24-hour clock time without a date, in the default locale.
     */
    static String timeNow() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /** Runs the sample once a second in a daemon thread; a sample that fails is logged. */
    static void startLogThread(final Callable<Void> sample) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        sample.call();
                    } catch (Exception e) {
                        Log.e("Xml", e.toString());
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep is the only way out of the loop; a failing
                        // sample only logs and waits for the next second.
                        return;
                    }
                }
            }
        });
        // As a daemon thread it does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Builds "<id>_<package with dots replaced by
     * underscores><label><yyyy-MM-dd-HH-mm-ss><postfix>"; for package a.b.c and label "_cpu_", the
     * middle reads "a_b_c_cpu_".
     */
    @SuppressWarnings("deprecation")
    static String getCpuMemLogName(Context context, String label, String postfix) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());
        String dtime = formatter.format(curDate);

        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The telephony device id is tried first; a null or empty id falls back to the Wi-Fi
            // MAC address.
            deviceId = tm.getDeviceId();
        }
        if (deviceId == null || "".equals(deviceId)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null && wm.getConnectionInfo() != null) {
                deviceId = wm.getConnectionInfo().getMacAddress();
            }
        }
        if (deviceId == null) {
            // The random 0 to 999999 value is used only for null; if every lookup left "", the
            // name starts with "_".
            deviceId = Integer.toString(new Random().nextInt(1000000));
        }
        String packageName = context.getPackageName();
        packageName = packageName.replace('.', '_');
        return deviceId + "_" + packageName + label + dtime + postfix;
    }

    /**
     * Writes a header of CPU info, then adds a line with this process's CPU share each second.
     */
    static void startCpuLog(String logdir, String logname)
    {
        final int pid = android.os.Process.myPid();
        final String cpulog = logdir + "/" + logname;
        final StringBuilder sb = new StringBuilder();
        getDeviceCpuInfo(sb);
        sb.append("\n");
        writeCpuMemLog(cpulog, sb);
        // Holds the previous total and process CPU times between samples; the callback can only
        // change them through an array.
        final long[] last = new long[2];
        startLogThread(new Callable<Void>() {
            public Void call() throws Exception {
                long total = getTotalCpuTime();
                long app = getPidCpuTime(pid);
                // The first sample only records a baseline. With total 10000 then 10200 and
                // process time 500 then 530, the line reads 30*100/200 = "15.00%".
                if (last[0] > 0 && total > last[0]) {
                    sb.append(timeNow()).append(" ")
                            .append(String.format(Locale.US, "%.2f", (app - last[1]) * 100.0 / (total - last[0])))
                            .append("%\n");
                }
                last[0] = total;
                last[1] = app;
                // The builder keeps every line, so each write replaces the file with the full
                // history so far.
                writeCpuMemLog(cpulog, sb);
                return null;
            }
        });
    }

    static long getTotalCpuTime() { // 获取系统总CPU使用时间
        String load = "";
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream("/proc/stat");
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader, 1000);
            load = bufferedReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // The first /proc/stat line is "cpu" followed by two spaces, so after split(" ") indexes 2
        // to 8 are user, nice, system, idle, iowait, irq and softirq; a failed read leaves too few
        // parts, and indexing throws.
        String[] cpuInfos = load.split(" ");
        long totalCpu = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
                + Long.parseLong(cpuInfos[8]);
        return totalCpu;
    }

    static long getPidCpuTime(int pid) throws Exception { // 获取应用占用的CPU时间
        String load = "";
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream("/proc/" + pid + "/stat");
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader, 1000);
            load = bufferedReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // In /proc/<pid>/stat, indexes 13 to 16 are utime, stime, cutime and cstime; an empty read
        // makes parseLong throw, and the log thread catches that.
        String[] cpuInfos = load.split(" ");
        long appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
        return appCpuTime;
    }

    /**
     * Opens the file without append, so each call overwrites it with the builder's whole text;
     * errors are discarded.
     */
    static void writeCpuMemLog(String cpulog, StringBuilder sb) {
        BufferedWriter bufwriter = null;
        OutputStreamWriter writer = null;
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(new File(cpulog));
            writer = new OutputStreamWriter(fileOutput);
            bufwriter = new BufferedWriter(writer);
            bufwriter.append(sb.toString());
            bufwriter.flush();
            bufwriter.close();
        } catch (Exception e) {

        } finally {
            if (bufwriter != null) {
                try {
                    bufwriter.close();
                } catch (Exception e) {
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
