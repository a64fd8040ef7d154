/*
 * Writes log events to Android's LogCat. The LogCat priority comes from the event level, and the
 * tag is built from the logger tag and the calling frame.
 */
package com.caltevio.gr8ctz.log.appender;

import android.util.Log;

import com.caltevio.gr8ctz.log.LogEvent;

public class LogCatAppender implements LogAppender {

    @Override
    public void append(LogEvent e) {
        // DEBUG and any level without its own case, DISABLED included, go out at debug priority;
        // LEAK shares error priority with ERROR.
        switch (e.getLevel()) {
            case LogEvent.Level.INFO:
                Log.i(makeTag(e), e.getMessage());
                return;
            case LogEvent.Level.WARN:
                Log.w(makeTag(e), e.getMessage());
                return;
            case LogEvent.Level.ERROR:
            case LogEvent.Level.LEAK:
                Log.e(makeTag(e), e.getMessage());
                return;
            default:
                Log.d(makeTag(e), e.getMessage());
        }
    }

    @Override
    public void append(LogEvent e, Throwable t) {
        // Only the stack trace is written, not the event message, and only for WARN, ERROR and
        // LEAK; other levels print nothing.
        switch (e.getLevel()) {
            case LogEvent.Level.WARN:
                Log.w(makeTag(e), Log.getStackTraceString(t));
                return;
            case LogEvent.Level.ERROR:
            case LogEvent.Level.LEAK:
                Log.e(makeTag(e), Log.getStackTraceString(t));
                return;
        }
    }

    protected String makeTag(LogEvent e) {
        String callerName = e.getCallerName();
        return "[" + e.getTag() + "] " + callerName.substring(callerName.lastIndexOf('.') + 1, callerName.length()) + ":" + e.getMethodName() + ":" + e.getLineNumber();
    }
}
