/*
 * Checks NotchInScreen's notch answers per brand. Each test sets the brand through ShadowBuild and
 * that brand's signal through the static fields of HwNotchSizeUtil and FtFeature, a system
 * property, a setting, or a package-manager feature. assertNotch checks has-notch, width and
 * height together. The current-state answer turns false once IsNotchSwitchOpen is true. The last
 * test derives the resolution from real and display sizes and the 72 px status bar.
 */
package tallalix.xml.congyu.xmllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.provider.Settings;
import android.util.FtFeature;

import com.huawei.android.util.HwNotchSizeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSystemProperties;

/** A 1080 x 1920 screen at density 3, with a 72 px status bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NotchInScreenTest
{
    private Activity act;

    @Before
    public void setUp()
    {
        // These fields are static, so they are reset before every test to keep one test's notch
        // signals from leaking into the next.
        HwNotchSizeUtil.hasNotch = false;
        HwNotchSizeUtil.notchSize = new int[] {0, 0};
        FtFeature.features = 0;
        act = Robolectric.setupActivity(Activity.class);
    }

    private void assertNotch(boolean has, int width, int height)
    {
        assertEquals(has, NotchInScreen.hasNotchInScreen(act));
        assertEquals(width, NotchInScreen.getNotchPixelSize_width(act));
        assertEquals(height, NotchInScreen.getNotchPixelSize_height(act));
    }

    @Test
    public void huaweiAsksTheDeviceAndHonoursTheNotchSwitch()
    {
        ShadowBuild.setBrand("HUAWEI");
        // The brand matches, but the device reports no notch, so all three answers are zero or
        // false.
        assertNotch(false, 0, 0);
        HwNotchSizeUtil.hasNotch = true;
        // Width and height are taken straight from the notchSize pair.
        HwNotchSizeUtil.notchSize = new int[] {300, 80};
        assertNotch(true, 300, 80);
        assertTrue(NotchInScreen.hasNotchInScreen_CurrentState(act));
        assertEquals("HUAWEI->Has Notch", NotchInScreen.hasNotchInScreen_check(act));

        // A value of 1 in display_notch_status makes IsNotchSwitchOpen true; the current-state
        // answer then becomes false and the height reads 0.
        Settings.Secure.putInt(act.getContentResolver(), "display_notch_status", 1);
        assertTrue(NotchInScreen.IsNotchSwitchOpen(act));
        assertFalse(NotchInScreen.hasNotchInScreen_CurrentState(act));
        assertEquals(0, NotchInScreen.getNotchPixelSize_height(act));
    }

    @Test
    public void vivoAsksTheNotchFeatureAndSizesItInDp()
    {
        ShadowBuild.setBrand("vivo");
        // The rounded-corner bit alone gives no notch; only the notch bit counts.
        FtFeature.features = NotchInScreen.ROUNDED_IN_SCREEN_VOIO;
        assertNotch(false, 0, 0);
        FtFeature.features = NotchInScreen.VIVO_NOTCH;
        // Sizes are in dp times density 3: 100 dp gives 300 px wide and 27 dp gives 81 px high.
        assertNotch(true, 300, 81);
        assertEquals("VIVO->Has Notch", NotchInScreen.hasNotchInScreen_check(act));
    }

    @Test
    public void xiaomiReadsMiuiNotchAndForceBlack()
    {
        ShadowBuild.setBrand("Xiaomi");
        assertNotch(false, 0, 0);
        // With ro.miui.notch set to 1, width and height are both 72, this screen's status bar
        // height.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertNotch(true, 72, 72);
        assertTrue(NotchInScreen.hasNotchInScreen_CurrentState(act));

        // force_black is read from Settings.Global, unlike the Secure setting used in the first
        // test.
        Settings.Global.putInt(act.getContentResolver(), "force_black", 1);
        assertTrue(NotchInScreen.IsNotchSwitchOpen(act));
        assertFalse(NotchInScreen.hasNotchInScreen_CurrentState(act));
    }

    @Test
    public void oppoReadsItsSystemFeature()
    {
        ShadowBuild.setBrand("OPPO");
        assertNotch(false, 0, 0);
        // With the feature present, the sizes are fixed at 324 by 80 px.
        shadowOf(act.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertNotch(true, 324, 80);
        assertEquals("OPPO->Has Notch", NotchInScreen.hasNotchInScreen_check(act));
    }

    @Test
    public void otherBrandsHaveNoNotch()
    {
        ShadowBuild.setBrand("Google");
        ShadowBuild.setModel("Pixel 8");
        // The other brands' signals are left on to show they are ignored when the brand does not
        // match.
        HwNotchSizeUtil.hasNotch = true;
        FtFeature.features = NotchInScreen.VIVO_NOTCH;
        assertNotch(false, 0, 0);
        assertFalse(NotchInScreen.hasNotchInScreen_CurrentState(act));
        // The string returned for an unmatched brand is compared as it stands.
        assertEquals("没匹配", NotchInScreen.hasNotchInScreen_check(act));
        // getNotchName upper-cases the brand; GetNotchName appends --- and the model unchanged.
        assertEquals("GOOGLE", NotchInScreen.getNotchName(act));
        assertEquals("GOOGLE---Pixel 8", NotchInScreen.GetNotchName(act));

        // Samsung reads the framework's cutout spec, which this display leaves empty.
        ShadowBuild.setBrand("samsung");
        assertNotch(false, 0, 0);
        assertEquals(0, NotchInScreen.getSAMSUNGNotchHeigth(act));
    }

    @Test
    public void resolutionIsTheDisplaySizeOnlyWhenBarsExplainTheGap()
    {
        // Real and display heights are equal, so all three agree on 1080 x 1920.
        assertEquals(new Point(1080, 1920), NotchInScreen.getScreenRealSize(act));
        assertEquals(new Point(1080, 1920), NotchInScreen.getScreenDisplaySize(act));
        assertEquals(new Point(1080, 1920), NotchInScreen.getResolution(act));

        ShadowDisplay display = shadowOf(act.getWindowManager().getDefaultDisplay());
        // This device shows a status bar and no navigation bar.
        display.setRealHeight(1920 + 72);
        // A gap of exactly the 72 px status bar counts as explained, so the resolution stays at
        // the display size; at 2000 the 80 px gap is not explained, and the real size is returned.
        assertEquals(new Point(1080, 1992), NotchInScreen.getScreenRealSize(act));
        assertEquals(new Point(1080, 1920), NotchInScreen.getResolution(act));
        display.setRealHeight(2000);
        assertEquals(new Point(1080, 2000), NotchInScreen.getResolution(act));
    }
}
