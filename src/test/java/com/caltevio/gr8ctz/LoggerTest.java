/*
 * Checks the Logger facade against a capturing appender and Robolectric's LogCat shadow. The
 * appender registered before each test copies every event into one static list, and the same setup
 * then empties that list, so each test sees only its own events. The first test logs once per
 * level on consecutive source lines. It compares each event's level, tag, caller class, method and
 * line, and the LogCat priority and tag. The second test drives nested classes whose @LogLevel
 * annotations set the threshold.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.caltevio.gr8ctz.log.LogEvent;
import com.caltevio.gr8ctz.log.LogLevel;
import com.caltevio.gr8ctz.log.Logger;
import com.caltevio.gr8ctz.log.appender.LogAppender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * J17: the logger with the LogCat appender that the app registers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static final List<LogEvent> EVENTS = new ArrayList<>();
    /**
     * Both overloads store only the event and drop the Throwable of the two-argument form, so
     * tests read an exception only through the event's message.
     */
    private static final LogAppender CAPTURE = new LogAppender() {
        @Override
        public void append(LogEvent e) {
            EVENTS.add(e);
        }

        @Override
        public void append(LogEvent e, Throwable t) {
            EVENTS.add(e);
        }
    };

    @LogLevel(LogEvent.Level.WARN)
    static class WarnAndUp {
        static void log() {
            Logger.info("dropped");
            Logger.warn("kept by class");
        }
    }

    static class ErrorMethod {
        @LogLevel(LogEvent.Level.ERROR)
        static void log() {
            Logger.warn("dropped");
            Logger.error("kept by method");
        }
    }

    /**
     * The class annotation allows DEBUG while the method's allows only ERROR; the debug message is
     * expected to survive, so the class level is consulted before the method level.
     */
    @LogLevel(LogEvent.Level.DEBUG)
    static class ClassWins {
        @LogLevel(LogEvent.Level.ERROR)
        static void log() {
            Logger.debug("kept, class first");
        }
    }

    @Before
    public void capture() {
        Logger.registerAppender(CAPTURE);
        EVENTS.clear();
    }

    /**
     * Finds the LogCat entry whose tag names this class, the first test's method and the given
     * source line; fails the test when no entry has it.
     */
    private static ShadowLog.LogItem logcat(int line) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("[Gr8ctz] LoggerTest:everyLevelReachesTheAppendersWithItsCaller:" + line)) {
                return item;
            }
        }
        throw new AssertionError("nothing logged from line " + line);
    }

    @Test
    public void everyLevelReachesTheAppendersWithItsCaller() {
        // Line of this statement; the five log calls below sit on the next five lines, so a call
        // at level L is expected on line + 1 + L.
        int line = new Throwable().getStackTrace()[0].getLineNumber();
        Logger.debug("d");
        Logger.info("i");
        Logger.warn("w");
        Logger.error(new IllegalStateException("e"));
        Logger.leak("", new IllegalStateException("l"));

        assertEquals(5, EVENTS.size());
        // The loop uses each level as the list index, so it expects DEBUG through LEAK to be 0 to
        // 4 in the order logged above; WARN, for example, is 2 and must report line + 3.
        for (int level = LogEvent.Level.DEBUG; level <= LogEvent.Level.LEAK; level++) {
            LogEvent event = EVENTS.get(level);
            assertEquals(level, event.getLevel());
            assertEquals("Gr8ctz", event.getTag());
            assertEquals(LoggerTest.class.getName(), event.getCallerName());
            assertEquals("everyLevelReachesTheAppendersWithItsCaller", event.getMethodName());
            assertEquals(line + 1 + level, event.getLineNumber());
        }
        // An error logged with only an exception carries the exception's toString as its message.
        assertEquals("java.lang.IllegalStateException: e", EVENTS.get(3).getMessage());
        assertEquals("Possible memory leak found", EVENTS.get(4).getMessage());

        // LEAK has no LogCat priority of its own and is written at ERROR, like ERROR itself.
        int[] priorities = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ERROR};
        for (int level = 0; level < priorities.length; level++) {
            assertEquals(priorities[level], logcat(line + 1 + level).type);
        }
        assertEquals("w", logcat(line + 3).msg);
        // The leak's LogCat text starts with the exception's toString, followed by its stack trace
        // lines.
        assertTrue(logcat(line + 5).msg.startsWith("java.lang.IllegalStateException: l\n\tat "));
    }

    @Test
    public void logLevelOfTheClassOrElseTheMethodFilters() {
        WarnAndUp.log();
        ErrorMethod.log();
        ClassWins.log();

        assertEquals(3, EVENTS.size());
        assertEquals("kept by class", EVENTS.get(0).getMessage());
        assertEquals("kept by method", EVENTS.get(1).getMessage());
        assertEquals("kept, class first", EVENTS.get(2).getMessage());
        // getName of a nested class gives its binary name with a dollar sign, so the recorded
        // caller is the nested class, not LoggerTest.
        assertEquals(ClassWins.class.getName(), EVENTS.get(2).getCallerName());
    }
}
