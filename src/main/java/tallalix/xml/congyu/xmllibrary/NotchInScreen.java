/*
 * Detects whether the device screen has a notch or cutout and estimates its size in pixels,
 * choosing a probe by the upper-cased Build.BRAND. The probes use reflection into vendor or hidden
 * platform classes, declared system features, system properties, settings keys and Android
 * resources, and the reflective ones catch their exceptions and fall back to false or zero.
 * Several probes compare the long edge of getResolution with the long edge of the decor view's
 * drawing-cache bitmap from getScreenShotSize, and treat a gap within one pixel of the status bar
 * height as meaning the notch area is blacked out. Those paths cast the Context to Activity, so
 * callers must pass an Activity. The size getters call the presence probes and IsNotchSwitchOpen
 * before they measure.
 */
package tallalix.xml.congyu.xmllibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

/*
判断手机是不是异形屏
 */
@SuppressLint("DefaultLocale")
public class NotchInScreen {



    public final static int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽
    public final static int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角

    //系统设置项的键
    private final static String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * Both setting keys are read as integers that default to 0. A value of exactly 1 makes
     * IsNotchSwitchOpen return true and makes hasNotchInScreen_CurrentState return false for that
     * brand.
     */
    private final static String FORCE_BLACK = "force_black";

    //手机品牌
    private static final String BRAND_MI    = "XIAOMI" ;
    private final static String BRAND_HUAWEI = "HUAWEI";
    private final static String BRAND_HONOR = "HONOR";
    private final static String BRAND_OPPO = "OPPO" ;
    private final static String BRAND_VIVO = "VIVO";

        /**
         * Flag passed as the int argument to the reflected isFeatureSupport call in
         * hasNotchInScreen_vivo.
         */
        public final static int VIVO_NOTCH = 0x00000020;//是否有刘海



    //---------------------通过厂商判断手机是否是异形屏-----------------------------------------
    public static boolean hasNotchInScreen(Context context) {

        // Each branch tests constant.contains(BRAND), so a branch is taken when the upper-cased
        // device brand occurs within the constant's text. This dispatcher covers five brands; the
        // brands handled only by the size getters fall through to false here.
        String BRAND = android.os.Build.BRAND.toUpperCase();
        Log.i("hasNotch_info"," hasNotchInScreen BRAND = "+BRAND);
        if(BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            return hasNotchInScreen_huawei(context);
        }else if(BRAND_OPPO.contains(BRAND)) {
            return hasNotchInScreen_oppo(context);
        }else if(BRAND_VIVO.contains(BRAND)) {
            return hasNotchInScreen_vivo(context);
        }else if(BRAND_MI.contains(BRAND)) {
            return hasNotchInScreen_mi(context);
        }else if("SAMSUNG".contains(BRAND)) {
            return hasNotchInScreen_SAMSUNG(context);
        }else {
            return false;
        }
    }

    //---------------------是否有刘海屏的最高层调用-----------------------------------------
    @SuppressLint("NewApi")
    public static boolean hasNotchInScreen_CurrentState(Context context)
    {
        // Unlike hasNotchInScreen, the two setting-based brands first read their switch and report
        // no notch when it equals 1, calling the hardware probe only otherwise. The brand probed
        // through the cutout resource has no branch here and returns false.
        String BRAND = android.os.Build.BRAND.toUpperCase();
        Log.i("hasNotch_info"," hasNotchInScreen_CurrentState BRAND = "+BRAND);
        if(BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            int IsNotchSwitchOpen = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Log.i("hasNotch_info"," hasNotchInScreen BRAND_HUAWEI IsNotchSwitchOpen = "+IsNotchSwitchOpen);
            if(IsNotchSwitchOpen == 1) {
                return false;
            }else {
                return hasNotchInScreen_huawei(context);
            }
        }else if(BRAND_OPPO.contains(BRAND)) {
            return hasNotchInScreen_oppo(context);
        }else if(BRAND_VIVO.contains(BRAND)) {
            return hasNotchInScreen_vivo(context);
        }else if(BRAND_MI.contains(BRAND)) {
            int IsNotchSwitchOpen = Settings.Global.getInt(context.getContentResolver(), FORCE_BLACK, 0);
            Log.i("hasNotch_info"," hasNotchInScreen BRAND_MI IsNotchSwitchOpen = "+IsNotchSwitchOpen);
            if(IsNotchSwitchOpen == 1) {
                return false;
            }else {
                return hasNotchInScreen_mi(context);
            }
        }else {
            return false;
        }
    }

    //--------------判断是否有刘海或者圆角的开关是否开启-----------------------------------------------
    @SuppressLint("NewApi")
    public static boolean IsNotchSwitchOpen(Context context)
    {
        // Two brands read their setting directly. Two others infer the switch by comparing the
        // real long edge with the captured long edge: a gap within one pixel of the status bar
        // height is taken as the switch being on. Any other brand returns false.
        String BRAND = android.os.Build.BRAND.toUpperCase();

        Log.i("hasNotch_info"," IsNotchSwitchOpen BRAND = "+BRAND);


        if(BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {

            int IsNotchSwitchOpen = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Log.i("hasNotch_info","IsNotchSwitchOpen BRAND_HUAWEI = "+IsNotchSwitchOpen);
            if(IsNotchSwitchOpen == 1) {
                return true;
            }else {
                return false;
            }

        }else if(BRAND_OPPO.contains(BRAND))
        {
            int statusHeight = 0;
            // statusHeight stays 0 when the platform has no status_bar_height dimen, so the
            // comparison then accepts a gap of -1, 0 or 1.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            Point resolution = getResolution(context);
            // The cast needs an Activity; a plain Context throws ClassCastException here.
            Point screenShotSize = getScreenShotSize((Activity) context);

            int resolution_max = resolution.x > resolution.y ? resolution.x : resolution.y;
            int screenShotSize_max = screenShotSize.x > screenShotSize.y ? screenShotSize.x : screenShotSize.y;
            int portraitBarHeight = resolution_max - screenShotSize_max;
            // Example: real long edge 2340 and captured long edge 2260 give a gap of 80, so a
            // status bar height of 79, 80 or 81 returns true.
            if(portraitBarHeight == statusHeight || portraitBarHeight == statusHeight+1 || portraitBarHeight == statusHeight -1)
            {
                return true;
            }else
            {
                return false;
            }
        }else if(BRAND_VIVO.contains(BRAND)) {
            int statusHeight = 0;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            Point resolution = getResolution(context);
            Point screenShotSize = getScreenShotSize((Activity) context);

            int resolution_max = resolution.x > resolution.y ? resolution.x : resolution.y;
            int screenShotSize_max = screenShotSize.x > screenShotSize.y ? screenShotSize.x : screenShotSize.y;
            int portraitBarHeight = resolution_max - screenShotSize_max;

            boolean iRet =  portraitBarHeight == statusHeight || portraitBarHeight == statusHeight+1 || portraitBarHeight == statusHeight -1;
            // For models whose name contains V1824, a gap of exactly 73 also counts as the switch
            // being on, on top of the ±1 test.
            if(Build.MODEL.contains("V1824"))
            {
                if(portraitBarHeight == 73) {
                    iRet = true;
                }
            }
            return iRet;

        }else if(BRAND_MI.contains(BRAND)) {
            // This brand's switch comes from Settings.Global rather than Settings.Secure.
            int IsNotchSwitchOpen = Settings.Global.getInt(context.getContentResolver(), FORCE_BLACK, 0);
            Log.i("hasNotch_info"," IsNotchSwitchOpen BRAND_MI = "+IsNotchSwitchOpen);
            if(IsNotchSwitchOpen == 1) {
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    //---------------------获取刘海或圆角的厂商信息-----------------------------------------
    public static String getNotchName(Context context) {

        String BRAND = android.os.Build.BRAND.toUpperCase();

        // Returns only the upper-cased brand; the context is not read. GetNotchName adds the
        // model.
        return BRAND;
    }


    //---------------------获取刘海的高度-----------------------------------------
    public static int getNotchPixelSize_height(Context context) {

        // Returns 0 when no branch matches or a probe fails. Most brands report a height only when
        // their presence probe is true and IsNotchSwitchOpen is false. The first branch skips the
        // presence probe and relies on the vendor size array, which defaults to {0, 0}.
        String BRAND = android.os.Build.BRAND.toUpperCase();

        int Notch_height = 0;
        if(BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            if(!IsNotchSwitchOpen(context))
            {
                int[] ret = getNotchSize_huawei(context);
                Notch_height = ret[1];
            }
        }else if(BRAND_OPPO.contains(BRAND))
        {
            if(hasNotchInScreen_oppo(context) && !IsNotchSwitchOpen(context)) {

                // A fixed height, not measured from the device.
                Notch_height = 80;
            }
        }else if(BRAND_VIVO.contains(BRAND)) {
            if(hasNotchInScreen_vivo(context) && !IsNotchSwitchOpen(context)) {
                // 27 dp converted by dp2px; at density 3.0 this is 27 × 3 + 0.5 = 81.5, truncated
                // to 81 pixels.
                Notch_height = dp2px(context,27);
            }
        }else if(BRAND_MI.contains(BRAND)) {
            if(hasNotchInScreen_mi(context)) {
                // Prefers the platform notch_height dimen and falls back to status_bar_height when
                // that resource is missing or has size 0.
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    Notch_height =  context.getResources().getDimensionPixelSize(resourceId);
                }

                if(Notch_height == 0) {
                    resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        Notch_height =  context.getResources().getDimensionPixelSize(resourceId);
                    }
                }
            }

        }else if("LENOVO".contains(BRAND)) {
            if(hasNotchInScreen_lenovo(context)) {
                // notch_h is read as a raw integer resource, not a dimension, so no density
                // conversion is applied. The branch further down repeats this same probe and
                // resource.
                int resourceId = context.getResources().getIdentifier("notch_h", "integer", "android");
                if (resourceId > 0) {
                    Notch_height =  context.getResources().getInteger(resourceId);
                }
            }
        }else if("ONEPLUS".contains(BRAND)) {
            if(hasNotchInScreen_oneplus(context)) {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    Notch_height =  context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }else if("MOTOROLA".contains(BRAND)) {
            if(hasNotchInScreen_lenovo(context)) {
                int resourceId = context.getResources().getIdentifier("notch_h", "integer", "android");
                if (resourceId > 0) {
                    Notch_height =  context.getResources().getInteger(resourceId);
                }
            }
        } else if("SAMSUNG".contains(BRAND)) {
        if(hasNotchInScreen_SAMSUNG(context)) {
            // Uses the larger safe inset of the display cutout. When that yields 0, for example
            // when no cutout object could be read, the status bar height is used instead.
            Notch_height =  getSAMSUNGNotchHeigth((Activity) context);
            if(Notch_height == 0)
            {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    Notch_height =  context.getResources().getDimensionPixelSize(resourceId);
                    Log.e("三星状态栏高度",Integer.toString(Notch_height));
                }
            }
        }
        }


        return Notch_height;
    }

    //---------------------获取刘海的宽度-----------------------------------------
    public static int getNotchPixelSize_width(Context context) {

        // Mirrors the height getter, but the first branch reads the vendor width without
        // consulting IsNotchSwitchOpen. Unmatched brands return 0.
        String BRAND = android.os.Build.BRAND.toUpperCase();

        int Notch_width = 0;
        if(BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            int[] ret = getNotchSize_huawei(context);
            Notch_width = ret[0];

        }else if(BRAND_OPPO.contains(BRAND))
        {
            if(hasNotchInScreen_oppo(context) && !IsNotchSwitchOpen(context)) {
                // A fixed width, not measured from the device.
                Notch_width = 324;
            }
        }else if(BRAND_VIVO.contains(BRAND)) {
            if(hasNotchInScreen_vivo(context) && !IsNotchSwitchOpen(context)) {
                // 100 dp through dp2px; at density 2.75 this is 275 + 0.5 = 275.5, truncated to
                // 275 pixels.
                Notch_width = dp2px(context,100);
            }
        }else if(BRAND_MI.contains(BRAND)) {
            if(hasNotchInScreen_mi(context)) {
                int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
                if (resourceId > 0) {
                    Notch_width =  context.getResources().getDimensionPixelSize(resourceId);
                }

                // Falls back to status_bar_height as the width when notch_width is missing or has
                // size 0.
                if(Notch_width == 0) {
                    resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        Notch_width =  context.getResources().getDimensionPixelSize(resourceId);
                    }
                }
            }

        }else if("LENOVO".contains(BRAND)) {
            if(hasNotchInScreen_lenovo(context)) {
                int resourceId = context.getResources().getIdentifier("notch_w", "integer", "android");
                if (resourceId > 0) {
                    Notch_width =  context.getResources().getInteger(resourceId);
                }
            }
        }else if("ONEPLUS".contains(BRAND)) {
            if(hasNotchInScreen_oneplus(context)) {
                // For this brand the status bar height is reported as the notch width.
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    Notch_width =  context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }else if("MOTOROLA".contains(BRAND)) {
            if(hasNotchInScreen_lenovo(context)) {
                int resourceId = context.getResources().getIdentifier("notch_w", "integer", "android");
                if (resourceId > 0) {
                    Notch_width =  context.getResources().getInteger(resourceId);
                }
            }
        }
        else if("SAMSUNG".contains(BRAND)) {
        if(hasNotchInScreen_SAMSUNG(context)) {
            // Reports 1 whenever the cutout resource is declared, rather than a measured width.
            Notch_width = 1;
        }
    }

        return Notch_width;
    }

    //---------------------按厂商返回是否有刘海的描述-----------------------------------------
    public static String hasNotchInScreen_check(Context context) {

        String BRAND = android.os.Build.BRAND.toUpperCase();

        // This default label is returned for brands without a branch, including the brand probed
        // through the cutout resource.
        String result = "没匹配";
        if(BRAND_HUAWEI.contains(BRAND) || BRAND_HONOR.contains(BRAND)) {
            result = hasNotchInScreen_huawei(context) ? "HUAWEI->Has Notch" : "HUAWEI->No Notch";
        }else if(BRAND_OPPO.contains(BRAND)) {
            result = hasNotchInScreen_oppo(context) ? "OPPO->Has Notch" : "OPPO->No Notch";
        }else if(BRAND_VIVO.contains(BRAND)) {
            result = hasNotchInScreen_vivo(context) ? "VIVO->Has Notch" : "VIVO->No Notch";
        }else if(BRAND_MI.contains(BRAND)) {
            result = hasNotchInScreen_mi(context) ? "XIAOMI->Has Notch" : "XIAOMI->No Notch";
        }else if("LENOVO".contains(BRAND)) {
            result = hasNotchInScreen_lenovo(context) ? "LENOVO->Has Notch" : "LENOVO->No Notch";
        }else if("ONEPLUS".contains(BRAND)) {
            result = hasNotchInScreen_oneplus(context) ? "ONEPLUS->Has Notch" : "ONEPLUS->No Notch";
        }else if("MOTOROLA".contains(BRAND)) {
            result = hasNotchInScreen_lenovo(context) ? "MOTOROLA->Has Notch" : "MOTOROLA->No Notch";
        }

        return result;
    }

    //---------------------厂商和型号-----------------------------------------
    public static String GetNotchName(Context context) {
        // Brand and model are joined by three dashes: brand ABC and model X1 give ABC---X1.
        return String.format("%s---%s", android.os.Build.BRAND.toUpperCase(), Build.MODEL);
    }

    private static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncation, so positive values round to the nearest pixel: 27 dp at
        // density 2.75 is 74.25, plus 0.5 is 74.75, truncated to 74.
        return (int) (dp * density + 0.5f);
    }


    private static boolean hasNotchInScreen_huawei(Context context)
    {
        Log.i("hasNotch_info"," hasNotchInScreen_huawei ");
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // The class is resolved through the app class loader. Where it is absent,
            // ClassNotFoundException is logged and ret stays false.
            Class HwNotchSizeUtil = cl.loadClass(
                    "com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so invoke ignores the Class object passed as the receiver. The
            // cast unboxes the returned Boolean.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.i("hasNotch_info"," huawei ClassNotFoundException e = "+e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.i("hasNotch_info"," huawei NoSuchMethodException e = "+e.getMessage());
        }catch (Exception e) {
            Log.i("hasNotch_info"," huawei Exception  e = "+e.getMessage());
        }
        Log.i("hasNotch_info"," huawei ret = "+ret);
        return ret;
    }


    private static boolean hasNotchInScreen_oppo(Context context)
    {

        try {

            PackageManager packageManager = context.getPackageManager();
            // Presence is a declared system feature. Any Throwable from the package manager also
            // yields false.
            if(packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism"))//是否有刘海参数
                return true;
            else
                return false;

        } catch (Throwable e) {
        }
        return false;
    }


    private static boolean hasNotchInScreen_vivo(Context context)
    {
        try {
            boolean flg = false;

            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass(
                    "android.util.FtFeature");
            // Calls the static isFeatureSupport(int) with VIVO_NOTCH. Any failure, including an
            // Error caught as Throwable, leads to the final return false.
            Method get = FtFeature.getMethod("isFeatureSupport",int.class);
            flg = (boolean) get.invoke(FtFeature,VIVO_NOTCH);

            return flg;
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } catch (Throwable e) {
        }

        return false;
    }


    //--------------------通过反射SystemProperties来查看手机是否是异形屏-----------------------------------------
    private static boolean hasNotchInScreen_mi(Context context)
    {
        // A notch is present only when the named system property reads exactly 1. A missing
        // property or failed reflection yields the default 0 and so false.
        return (getInt(context, "ro.miui.notch", 0) == 1);
    }

    /**
     * 获取屏幕真实的宽和高, api17开始通过getRealSize获取, 之前通过反射getRawWidth/getRawHeight获取
     */
    public static Point getScreenRealSize(Activity activity) {
        // The Point is created before the window lookup, so a later failure caught by the outer
        // catch returns a (0,0) Point rather than null. From API 17 getRealSize is used; earlier
        // versions call getRawWidth and getRawHeight reflectively, and if that fails they use
        // getWidth and getHeight.
        Point point = null;
        try {
            point = new Point();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(point);
            } else {
                try {
                    Method getRawWidth = Display.class.getMethod( "getRawWidth");
                    Method getRawHeight = Display.class.getMethod( "getRawHeight");
                    point.set( (Integer) getRawWidth.invoke(display), (Integer) getRawHeight.invoke(display));
                } catch (Exception e) {
                    point.set( display.getWidth(), display.getHeight());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }


    public static Point getScreenDisplaySize(Activity activity)
    {
        Point point = null;
        // DisplayMetrics gives the area reported to the app, which can differ from
        // getScreenRealSize when system bars are left out.
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        point = new Point();
        point.set(width,height);
        return point;
    }

    //截屏尺寸
    public static Point getScreenShotSize(Activity activity)
    {
        Point point = null;

        // Builds the decor view's drawing cache and takes the bitmap size. If no bitmap is
        // produced, for example before layout, the Point stays (0,0), and each caller's gap then
        // equals the full real long edge.
        View v1 = activity.getWindow().getDecorView();
        v1.setDrawingCacheEnabled(true);
        v1.buildDrawingCache();
        Bitmap bmp = v1.getDrawingCache();
        point = new Point();
        if (bmp != null) {
            point.set(bmp.getWidth(),bmp.getHeight());
        }

        return point;

    }

    public static Point getResolution(Context context) {
        int statusHeight = 0;
        // The status and navigation heights are summed below and compared with the gap between the
        // real and captured long edges.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        int navHeight = 0;
        int resourceId2 = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // Counts the navigation bar only where the device shows one. If navigation_bar_height is
        // missing, getDimensionPixelSize throws.
        if (0 != resourceId2 && context.getResources().getBoolean(resourceId2)) {
            int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            navHeight = context.getResources().getDimensionPixelSize(id);
        }

        Activity activity = (Activity)context;
        Point point = getScreenRealSize(activity);

        Point point2 = getScreenShotSize(activity);

        // Example: a real long edge of 2340 and a captured one of 2142 give a gap of 198. With a
        // status bar of 72 and a navigation bar of 126, 72 + 126 = 198, so the DisplayMetrics size
        // is returned.
        int resolution_max = point.x > point.y ? point.x : point.y;

        int screenShotSize_max = point2.x > point2.y ? point2.x : point2.y;

        // 差值正好是状态栏加导航栏时，使用显示区域尺寸
        boolean bFlag = ((resolution_max - screenShotSize_max) == (statusHeight + navHeight));

        if(bFlag)
        {
            return getScreenDisplaySize(activity);
        }else
        {
            return point;
        }
    }




    //---------------------LENOVO-----------------------------------------
    //是否官方配置全面屏
    //虽然是get,但是只是判断是否是全面屏,不是拿到一个具体型号
    private static boolean hasNotchInScreen_lenovo(Context context) {
        // Returns true only when config_screen_has_notch is true and the real-versus-captured gap
        // is not within one pixel of the status bar height. The other three combinations all
        // return false.
        int resourceId = context.getResources().getIdentifier("config_screen_has_notch","bool","android");
        boolean hasNotch = false;
        if(resourceId > 0) {
            hasNotch = context.getResources().getBoolean(resourceId);
        }

        int statusHeight = 0;
        int resourceId2 = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId2 > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId2);
        }

        Point resolution = getResolution(context);
        Point screenShotSize = getScreenShotSize((Activity) context);

        int resolution_max = resolution.x > resolution.y ? resolution.x : resolution.y;
        int screenShotSize_max = screenShotSize.x > screenShotSize.y ? screenShotSize.x : screenShotSize.y;

        boolean bFg = ((resolution_max - screenShotSize_max) == statusHeight || (resolution_max - screenShotSize_max) == statusHeight + 1 || (resolution_max - screenShotSize_max) == statusHeight - 1);

        if (hasNotch && bFg) {
            return false;
        } else if (hasNotch && !bFg) {
            return true;
        } else if (!hasNotch && bFg) {
            return false;
        } else if (!hasNotch && !bFg) {
            //普通手机，非全面屏
            return false;
        }

        return false;
    }

    //---------------------ONEPLUS-----------------------------------------
    //按型号判断
    private static boolean hasNotchInScreen_oneplus(Context context) {

        boolean flg = false;

        String model = android.os.Build.MODEL;
        // The model list sets flg. As in the resource-based probe, the result is true only when
        // flg is set and the gap check fails, so a gap matching the status bar height reads as no
        // notch.
        if(model.contains("ONEPLUS A6000") || model.contains("ONEPLUS A6010") || model.contains("GM1900")) {
            flg = true;
        }

        int statusHeight = 0;
        int resourceId2 = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId2 > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId2);
        }

        Point resolution = getResolution(context);
        Point screenShotSize = getScreenShotSize((Activity) context);

        int resolution_max = resolution.x > resolution.y ? resolution.x : resolution.y;
        int screenShotSize_max = screenShotSize.x > screenShotSize.y ? screenShotSize.x : screenShotSize.y;

        boolean bFg = ((resolution_max - screenShotSize_max) == statusHeight || (resolution_max - screenShotSize_max) == statusHeight + 1 || (resolution_max - screenShotSize_max) == statusHeight - 1);


        if (flg && bFg) {
            return false;
        } else if (flg && !bFg) {
            return true;
        } else if (!flg && bFg) {
            return false;
        } else if (!flg && !bFg) {
            return false;
        }

        return false;
    }


    //------------------------三星判断异形屏有没有-----------------------------------------------------------
    public static boolean hasNotchInScreen_SAMSUNG(Context context)
    {
        boolean ifSupport = false;
        try {
            Resources res = context.getResources();
            // A non-empty config_mainBuiltInDisplayCutout string resource means a cutout is
            // declared. When the resource is absent, resId is 0 and spec stays null, giving false.
            int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = resId > 0 ? res.getString(resId) : null;
            ifSupport = spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            Log.e("SAMSUNG","getFeature Exception");
        }

        return ifSupport;
    }

    //------------------------三星判断异形屏的高度-----------------------------------------------------------
    //返回危险高度
    public static int getSAMSUNGNotchHeigth(Activity activity)
    {
        int notchHeight = 0;
        View decorView = activity.getWindow().getDecorView();
        Object displayCutout = null;
        // getRootWindowInsets requires API 23, and getDisplayCutout is looked up reflectively.
        // Where that method does not exist, the exception is printed and displayCutout stays null,
        // which leads to a result of 0.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                if(rootWindowInsets != null)
                {
                    displayCutout = rootWindowInsets.getClass().getDeclaredMethod("getDisplayCutout").invoke(rootWindowInsets);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In portrait the larger of the top and bottom safe insets is returned; for example, top
        // 110 and bottom 0 give 110. Each inset is read in its own try, so one failing call leaves
        // only that side at 0.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏高度
            int sis_top = 0;
            int sis_bottom = 0;
            if(displayCutout != null)
            {
                Class cutoutClass = displayCutout.getClass();
                try {
                    sis_top = (int) cutoutClass.getDeclaredMethod("getSafeInsetTop").invoke(displayCutout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    sis_bottom = (int) cutoutClass.getDeclaredMethod("getSafeInsetBottom").invoke(displayCutout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notchHeight = sis_top > sis_bottom ? sis_top:sis_bottom;
        }else {
            //横屏取左右两侧较大者
            int sis_left = 0;
            int sis_right = 0;
            if(displayCutout != null)
            {
                Class cutoutClass = displayCutout.getClass();
                try {
                    sis_left = (int) cutoutClass.getDeclaredMethod("getSafeInsetLeft").invoke(displayCutout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    sis_right = (int) cutoutClass.getDeclaredMethod("getSafeInsetRight").invoke(displayCutout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // In landscape the larger of the left and right insets is returned; for example, left
            // 0 and right 96 give 96.
            notchHeight = sis_left > sis_right ? sis_left:sis_right;

        }

        return notchHeight;
    }


    /**
     * Reflectively calls SystemProperties.getInt(String, int). ret is set to def before the try,
     * so both catch branches return def. The boxed result is unboxed when callers compare it with
     * an int.
     */
    public static Integer getInt(Context context, String key, int def) {
        Integer ret;
        ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Log.i("hasNotch_info"," getInt1 key = "+key+" def = "+def);
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            Object[] valArgs = new Object[2];
            valArgs[0] = key;
            valArgs[1] = def;
            Log.i("hasNotch_info"," getInt2 key = "+key+" def = "+def);
            ret = (Integer)get.invoke(SystemProperties,  valArgs);
        } catch (IllegalArgumentException iAE) {
            iAE.printStackTrace();
            Log.i("hasNotch_info"," IllegalArgumentException e "+iAE.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("hasNotch_info"," Exception e "+e.getMessage());
            ret = def;
        }
        return ret;
    }


    /**
     * 华为刘海屏尺寸，通过类HwNotchSizeUtil获取
     * [0]为宽，[1]为高
     */
    private static int[] getNotchSize_huawei(Context context) {

        // Starting from {0, 0} means any failure yields zero width and height. On success the
        // vendor's array replaces it, and its length is not checked before callers index [0] and
        // [1].
        int[] ret = new int[] {0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass(
                    "com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }


}
