/*
 * Checks that Boostrap.InitNativeLibBeforeUnityPlay hands its JSON string unchanged to native
 * initialisation, seen as the first log entry under the tag bootstrap.
 */
package io.github.zenbeno;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BoostrapTest
{
    @Test
    public void nativeInitGetsTheConfigAfterTheLibrariesLoad()
    {
        String json = "{\"server\":\"s1\",\"channel\":7}";
        Boostrap.InitNativeLibBeforeUnityPlay(json);
        assertEquals(json, ShadowLog.getLogsForTag("bootstrap").get(0).msg);
    }
}
