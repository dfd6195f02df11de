/*
 * Checks that XmlUtils.IsStartCpuMemLog, given a root folder, first deletes earlier CPU logs in
 * its cpumem subfolder and leaves other files there. It then writes a CPU log and a memory log
 * that gain a timed line about once a second. The ProcessMemory shadow supplies the process's
 * memory figures, and ShadowProcess is given the JVM's real pid.
 */
package com.xml.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CpuMemLogTest.ProcessMemory.class)
public class CpuMemLogTest
{
    /** The device's answer for the process's memory, which Robolectric leaves null. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager
    {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
        {
            // The three values sum to 3345 KB (1000 + 2000 + 345), the figure that every memory
            // line must show.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 1000;
            info.nativePss = 2000;
            info.otherPss = 345;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File dir, String part) throws Exception
    {
        // Returns the text of the first file whose name contains part, or an empty string when
        // none does.
        for (File f : dir.listFiles())
        {
            if (f.getName().contains(part))
            {
                return new String(Files.readAllBytes(f.toPath()), "UTF-8");
            }
        }
        return "";
    }

    @Test
    public void startCleansOldLogsThenLogsCpuAndMemoryEverySecond() throws Exception
    {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        File dir = tmp.newFolder("cpumem");
        // old_cpu_.log carries _cpu_ and must be deleted on start; notes.txt does not and must
        // survive.
        File old = new File(dir, "old_cpu_.log");
        File kept = new File(dir, "notes.txt");
        old.createNewFile();
        kept.createNewFile();

        XmlUtils.IsStartCpuMemLog(tmp.getRoot().getPath());
        assertFalse(old.exists());
        assertTrue(kept.exists());
        // 3.5 s leaves room for each log's header plus at least one timed sample.
        Thread.sleep(3500);

        String[] cpu = read(dir, "_cpu_").split("\n");
        assertTrue(cpu[0], cpu[0].contains("processor"));
        assertTrue(cpu.length >= 2);
        // A sample is HH:mm:ss followed by a percentage with two decimals, for example 12:00:01
        // 3.25%.
        assertTrue(cpu[1], cpu[1].matches("\\d\\d:\\d\\d:\\d\\d \\d+\\.\\d\\d%"));
        String[] mem = read(dir, "_mem_").split("\n");
        assertTrue(mem[0], mem[0].startsWith("MemTotal:"));
        assertTrue(mem.length >= 2);
        assertTrue(mem[1], mem[1].matches("\\d\\d:\\d\\d:\\d\\d 3345KB"));
        // The two new logs plus notes.txt, so start creates no other file.
        assertEquals(3, dir.list().length);
    }
}
