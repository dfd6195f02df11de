/*
 * Drives the local push plug-in with Robolectric's alarm and notification shadows. Each test
 * schedules pushes through LocalPushPlugin or its _nation object. It reads the resulting alarms
 * from ShadowAlarmManager, fires them by sending their PendingIntent and draining the main looper,
 * and then checks what NotificationManager holds. A reboot is acted out by broadcasting
 * ACTION_BOOT_COMPLETED, and the alarms scheduled in response are inspected. Timing checks run
 * against the wall clock, so they either allow one second of slack or sleep past a deadline.
 */
package com.xml.pushtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest
{
    /**
     * Declared long so that multiples such as 50 * DAY (4 320 000 000 ms, above Integer.MAX_VALUE)
     * stay in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private GameActivity act;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    /** The game's activity hands its focus changes to the plug-in, as LocalPushPlugin's doc asks. */
    public static class GameActivity extends Activity
    {
        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
            super.onWindowFocusChanged(hasFocus);
            // Forwarded after the framework call; nothingIsPostedWhileTheGameHasFocus shows that a
            // fired alarm posts nothing while this reports true.
            LocalPushPlugin.onWindowFocusChanged(this, hasFocus);
        }
    }

    @Before
    public void setUp()
    {
        // Init gets this activity before any push is set, and the notification's tap intent later
        // names this activity's class.
        act = Robolectric.setupActivity(GameActivity.class);
        LocalPushPlugin.Init(act);
        // Every test starts with the game unfocused, so fired alarms post unless a test hands
        // focus back.
        act.onWindowFocusChanged(false);
        // Only the shadow exposes each scheduled alarm's trigger time, type, interval and
        // PendingIntent.
        alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> posted()
    {
        return shadowOf(notifications).getAllNotifications();
    }

    private static void fire(ScheduledAlarm alarm) throws Exception
    {
        // Sending only queues the broadcast; idling the main looper delivers it, so without the
        // idle the notification would not exist yet when the assertions run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reboots and lists the intervals of the alarms scheduled then. */
    private List<Long> boot()
    {
        // getScheduledAlarms still holds alarms that getNextScheduledAlarm has not taken off, so
        // callers drain the queue first when they want only the reboot's alarms.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<Long> intervals = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            intervals.add(alarm.interval);
        }
        return intervals;
    }

    /**
     * Keeps the current time of day and shifts the date; a negative count gives a past moment.
     */
    private static Calendar inDays(int days)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    private void callUserBackAt(String key, Calendar c)
    {
        // The plug-in takes a one-based month, so Calendar's zero-based MONTH gets +1; a date in
        // March has MONTH 2 and is passed as 3, and the exact trigger time asserted below confirms
        // this.
        LocalPushPlugin.SetCallUserBackPush(key, "Come back", "Your rewards wait", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    @Test
    public void callUserBackPushFiresAtItsDateWithTheWholeNotification() throws Exception
    {
        // A date already past schedules no alarm, so the peek finds nothing.
        callUserBackAt("back", inDays(-1));
        assertNull(alarms.peekNextScheduledAlarm());

        Calendar when = inDays(2);
        callUserBackAt("back", when);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Compared in whole seconds, since only year to second is passed and the milliseconds of
        // when are lost.
        assertEquals(when.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // getNextScheduledAlarm took the one alarm off, and no other remains, so the earlier past
        // call added none.
        assertNull(alarms.peekNextScheduledAlarm());

        fire(alarm);
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your rewards wait", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The icon is the app's drawable named push; the non-zero check makes sure the lookup
        // found it before the two are compared.
        int push = act.getResources().getIdentifier("push", "drawable", act.getPackageName());
        assertNotEquals(0, push);
        assertEquals(push, n.icon);
        // A tap opens the activity given to Init with me_from set to tuisong, the extra that
        // XmlUtilsTest shows GetAppStartType reporting as 0.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(act.getClass().getName(), tap.getComponent().getClassName());
        assertEquals("tuisong", tap.getStringExtra("me_from"));
    }

    @Test
    public void dailyAndWeeklyPushesRepeatFromTheNextMatchingTime() throws Exception
    {
        // The end date lies far ahead, so the first trigger is the next 20:30 after now: today if
        // 20:30 is still ahead, else tomorrow, hence the window (now, now + DAY].
        LocalPushPlugin.SetDailyPush("daily", "Daily", "Gift", 20, 30, 0, "2099-01-01 00:00:00");
        ScheduledAlarm daily = alarms.getNextScheduledAlarm();
        assertEquals(DAY, daily.interval);
        long now = System.currentTimeMillis();
        assertTrue(daily.triggerAtTime > now && daily.triggerAtTime <= now + DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Day argument 3 lands on Calendar.WEDNESDAY (value 4), so here the week counts Monday as
        // 1; the interval is seven days.
        LocalPushPlugin.SetWeakPush("weekly", "Weekly", "Boss", 3, 9, 0, 0, "2099-01-01 00:00:00");
        ScheduledAlarm weekly = alarms.getNextScheduledAlarm();
        assertEquals(7 * DAY, weekly.interval);
        assertTrue(weekly.triggerAtTime > now && weekly.triggerAtTime <= now + 7 * DAY);
        at.setTimeInMillis(weekly.triggerAtTime);
        assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));

        // The daily push's end date is far off, so firing it posts.
        fire(daily);
        assertEquals(1, posted().size());

        // Ended already: not scheduled at all.
        LocalPushPlugin.SetDailyPush("ended", "Daily", "Gift", 20, 30, 0, "2001-01-01 00:00:00");
        // The daily and weekly alarms were already taken off the queue, so a null peek shows that
        // the ended push scheduled nothing.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aRepeatingPushPastItsEndDateIsNotPosted() throws Exception
    {
        // The end is two seconds from now; %tF and %<tT reuse the same argument to give yyyy-MM-dd
        // HH:mm:ss.
        Calendar end = inDays(0);
        end.add(Calendar.SECOND, 2);
        String endStr = String.format("%tF %<tT", end);
        LocalPushPlugin.SetDailyPush("daily", "Daily", "Gift", 20, 30, 0, endStr);
        ScheduledAlarm daily = alarms.getNextScheduledAlarm();
        // Sleeping 3.5 s puts the firing after the end, so the end date is checked when the alarm
        // arrives, not only when it is set.
        Thread.sleep(3500);
        fire(daily);
        assertEquals(0, posted().size());
    }

    @Test
    public void nothingIsPostedWhileTheGameHasFocus() throws Exception
    {
        callUserBackAt("back", inDays(1));
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The same alarm is fired once with focus and once without; only the second posts.
        act.onWindowFocusChanged(true);
        fire(alarm);
        assertEquals(0, posted().size());
        act.onWindowFocusChanged(false);
        fire(alarm);
        assertEquals(1, posted().size());
    }

    @Test
    public void bootReschedulesTheSavedPushesButNotAPastOneShot() throws Exception
    {
        // Three pushes are set: a one-shot three days ahead, a daily repeat, and a one-shot dated
        // 2020 made directly on _nation.
        callUserBackAt("later", inDays(3));
        LocalPushPlugin.SetDailyPush("daily", "Daily", "Gift", 20, 30, 0, "2099-01-01 00:00:00");
        // Unlike SetCallUserBackPush, this direct call still schedules the past date, which is why
        // three alarms exist before the reboot.
        LocalPushPlugin._nation.scheduleLocal(2020, 1, 1, 0, 0, 0, "old", "Old", "Gone", "", false);
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Drains the shadow's queue so that only the alarms created by the reboot are counted.
        while (alarms.getNextScheduledAlarm() != null) { }

        List<Long> intervals = boot();
        // The past one-shot is dropped at boot, while the future one-shot and the daily repeat
        // come back; rescheduling posts nothing.
        assertEquals(2, intervals.size());
        assertTrue(intervals.contains(DAY));
        assertEquals(0, posted().size());
    }

    @Test
    public void cancelRemovesOneOrAllAlarms()
    {
        LocalPushNotification nation = LocalPushPlugin._nation;
        // Each call sets a one-shot that many seconds from now; cancelLocal takes its first string
        // argument.
        nation.scheduleLocal(60, "a", "A", "a", "");
        nation.scheduleLocal(120, "b", "B", "b", "");
        nation.scheduleLocal(180, "c", "C", "c", "");
        assertEquals(3, alarms.getScheduledAlarms().size());
        nation.cancelLocal("b");
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Of a (60 s) and c (180 s), the next alarm is a at now + 60 000 ms, within a second, so b
        // and no other was cancelled.
        assertEquals(System.currentTimeMillis() + 60000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
        nation.cancelAllLocals();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // A reboot afterwards schedules nothing, so cancelAllLocals also clears the saved pushes.
        assertEquals(0, boot().size());
    }

    @Test
    public void longAndZeroIntervalsKeepTheirTimesAcrossABoot() throws Exception
    {
        final LocalPushNotification nation = LocalPushPlugin._nation;
        // 4 320 000 seconds still fits an int, but the millisecond value does not, which is the
        // case exercised here.
        int fiftyDays = 50 * 24 * 60 * 60;
        long now = System.currentTimeMillis();
        nation.scheduleLocal(fiftyDays, "once", "Once", "", "");
        assertEquals(now + 50 * DAY, alarms.getNextScheduledAlarm().triggerAtTime, 1000);
        // Starting in 2015 with a 50-day interval, the repeat is moved to its next occurrence
        // after now, within one interval; the -1 arguments are passed as they stand.
        nation.scheduleLocalRepeat(2015, 3, 16, 20, 30, 0, fiftyDays, -1, -1, -1, -1, -1, -1, "fifty", "Fifty", "", "");
        ScheduledAlarm repeat = alarms.getNextScheduledAlarm();
        assertEquals(50 * DAY, repeat.interval);
        assertTrue(repeat.triggerAtTime > now && repeat.triggerAtTime <= now + 50 * DAY);
        // A zero interval from a past start must not step forever, neither now nor at boot.
        Thread zero = new Thread(() -> {
            nation.scheduleLocalRepeat(2015, 3, 16, 20, 30, 0, 0, -1, -1, -1, -1, -1, -1, "zero", "Zero", "", "");
            // Calls the receiver directly with the boot intent, to cover the boot path for the
            // zero-interval push on the same thread.
            new AlarmReceiver().onReceive(act, new Intent(Intent.ACTION_BOOT_COMPLETED));
        });
        // As a daemon with a 10 s join, a loop that never ends fails the assertion rather than
        // hanging the run, and it cannot keep the JVM alive.
        zero.setDaemon(true);
        zero.start();
        zero.join(10000);
        assertFalse(zero.isAlive());

        // Three alarms come back, and the fifty-day interval survives being saved and reloaded.
        List<Long> intervals = boot();
        assertEquals(3, intervals.size());
        assertTrue(intervals.contains(50 * DAY));
    }
}
