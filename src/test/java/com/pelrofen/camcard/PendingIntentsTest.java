/*
 * Checks PendingIntent flags in two ways. First it reads the alarms recorded for the application's
 * start and requires exactly one with the app's alarm action, repeating every 90 * 60 * 1000 =
 * 5,400,000 ms and immutable. Then it scans each .java file under src/main/java for
 * PendingIntent.getActivity, getBroadcast and getService calls, and requires each call's last
 * argument to name FLAG_IMMUTABLE or FLAG_MUTABLE.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Each PendingIntent that the app makes says whether it may be changed: Android 12 and later throw
 * IllegalArgumentException for one with neither FLAG_IMMUTABLE nor FLAG_MUTABLE in an app that targets 31
 * or more (the host does not check it), and the application's start makes one for its 90-minute alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingIntentsTest {

    @Test
    public void eachPendingIntentSaysWhetherItMayBeChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application before the test runs, so any alarm set at its start
        // is already recorded by this shadow.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int started = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matching on the action skips any other alarm the start may set.
            if ("com.pelrofen.action.alarm".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertEquals(90 * 60 * 1000L, alarm.getIntervalMs());
                assertTrue(shadowOf(alarm.operation).isImmutable());
                started++;
            }
        }
        assertEquals(1, started);

        // Group 2 is all the argument text up to the first ");" and may cross line breaks, so a
        // call split over several lines still matches.
        Pattern made = Pattern.compile("PendingIntent\\.get(Activity|Broadcast|Service)\\(([^;]*)\\);");
        List<String> unsaid = new ArrayList<>();
        int calls = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher call = made.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (call.find()) {
                    calls++;
                    // The flags are the text after the last comma: for getBroadcast(c, 0, i,
                    // FLAG_IMMUTABLE | X) that is " FLAG_IMMUTABLE | X". Flags held in a variable
                    // pass only if that text contains one of the two names.
                    String flags = call.group(2).substring(call.group(2).lastIndexOf(',') + 1);
                    if (!flags.contains("FLAG_IMMUTABLE") && !flags.contains("FLAG_MUTABLE")) {
                        unsaid.add(file.getFileName() + ": " + flags.trim());
                    }
                }
            }
        }
        // The floor on the count stops a wrong path or pattern, which would find no calls at all,
        // from passing.
        assertTrue(calls >= 16);
        assertEquals(new ArrayList<String>(), unsaid);
    }
}
