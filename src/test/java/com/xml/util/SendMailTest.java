/*
 * Starts a GreenMail SMTP server with one account whose login and address are the same string. It
 * checks that XmlUtils.SendMail, given that account, its password and a file, sends exactly one
 * mail from the account to itself, with the text as the first part and the file as an attachment.
 * The second test shows that a refused password, or a path to no file, sends nothing and lets no
 * exception reach the caller.
 */
package com.xml.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** SendMail against GreenMail on 127.0.0.1 (the build sets mail.smtp.host and mail.smtp.port). */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest
{
    private static final String PLAYER = "player@example.com";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GreenMail mail;

    @Before
    public void setUp()
    {
        mail = new GreenMail(ServerSetupTest.SMTP);
        mail.start();
        // Registering the account makes the server check this password, so the other password in
        // the second test is refused.
        mail.setUser(PLAYER, PLAYER, "secret");
    }

    @After
    public void tearDown()
    {
        mail.stop();
    }

    @Test
    public void theMailboxMailsItselfTheFile() throws Exception
    {
        File report = tmp.newFile("report.txt");
        Files.write(report.toPath(), "fps 60".getBytes("UTF-8"));
        XmlUtils.SendMail(PLAYER, "Crash report", "See attached", report.getPath(), "secret");

        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Crash report", received[0].getSubject());
        // Sender and recipient are the same mailbox.
        assertEquals(PLAYER, received[0].getFrom()[0].toString());
        // The first body part is the message text; the second is the file, named after it and
        // marked as an attachment.
        Multipart parts = (Multipart) received[0].getContent();
        assertEquals("See attached", GreenMailUtil.getBody(parts.getBodyPart(0)));
        Part file = parts.getBodyPart(1);
        assertEquals("report.txt", file.getFileName());
        assertEquals(Part.ATTACHMENT, file.getDisposition());
        assertEquals("fps 60", new String(file.getInputStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void aWrongPasswordOrAMissingFileSendsNothing() throws Exception
    {
        File report = tmp.newFile("report.txt");
        XmlUtils.SendMail(PLAYER, "Crash report", "See attached", report.getPath(), "wrong");
        XmlUtils.SendMail(PLAYER, "Crash report", "See attached", new File(tmp.getRoot(), "gone.txt").getPath(), "secret");
        // Waits half a second for any mail; false means neither call sent one.
        assertFalse(mail.waitForIncomingEmail(500, 1));
    }
}
