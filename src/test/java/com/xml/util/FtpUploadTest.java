/*
 * Runs an Apache FtpServer with a write-enabled user whose home is a temporary folder, calls
 * XmlUtils' upload methods, and checks what lands in that home. The server starts before each test
 * and stops after it, so the fixed port is free again for the next test. One test uploads the .log
 * files of a folder and deletes them locally. The other shows that the cpumem upload happens only
 * when its second argument is 1 and keeps the local file.
 */
package com.xml.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The uploads against an FTP server on 127.0.0.1 at the code's port, with the code's user. */
@RunWith(RobolectricTestRunner.class)
public class FtpUploadTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File home;
    private FtpServer server;

    @Before
    public void setUp() throws Exception
    {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        home = tmp.newFolder("ftphome");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(20009);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("test");
        user.setPassword("test");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets the user store files; without it every upload would be refused.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    @After
    public void tearDown()
    {
        // Stopping frees port 20009 for the next setUp.
        server.stop();
    }

    private static File write(File dir, String name, String text) throws Exception
    {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void fpsLogsAreUploadedThenDeleted() throws Exception
    {
        File fps = tmp.newFolder("fps");
        File a = write(fps, "a.log", "fps 60\n");
        File b = write(fps, "b.log", "fps 30\n");
        // Not a .log file, so it is neither uploaded nor deleted.
        File other = write(fps, "notes.txt", "keep");
        XmlUtils.UploadFPS(fps.getPath());
        assertEquals("fps 60\n", new String(Files.readAllBytes(new File(home, "a.log").toPath()), "UTF-8"));
        assertTrue(new File(home, "b.log").exists());
        assertFalse(new File(home, "notes.txt").exists());
        // Each uploaded log is removed locally after the transfer.
        assertFalse(a.exists() || b.exists());
        assertTrue(other.exists());

        // A folder that does not exist uploads nothing and throws nothing; the home still holds
        // only a.log and b.log.
        XmlUtils.UploadFPS(new File(fps, "missing").getPath());
        assertEquals(2, home.list().length);
    }

    @Test
    public void cpumemLogsAreUploadedOnlyInTestModeAndKept() throws Exception
    {
        File root = tmp.newFolder("game");
        File log = write(new File(root, "cpumem"), "x_cpu_.log", "cpu\n");
        // The log is taken from the cpumem subfolder of the given root; mode 0 uploads nothing.
        XmlUtils.IsUploadCpumemlog(root.getPath(), 0);
        assertEquals(0, home.list().length);
        XmlUtils.IsUploadCpumemlog(root.getPath(), 1);
        assertArrayEquals(new String[] {"x_cpu_.log"}, home.list());
        // Unlike the fps logs, the cpumem log is kept after upload.
        assertTrue(log.exists());
    }
}
