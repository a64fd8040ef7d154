/*
 * Static logging front end that routes each record to every registered appender. A public call
 * such as debug or leak goes through log, which finds the caller's stack frame, checks any
 * LogLevel annotation on the caller's class or method, builds a LogEvent and hands it to the
 * appenders in registration order. The appender list and the tag are static state shared by all
 * callers, so records logged before setLogTag and registerAppender run carry the default tag or
 * reach no appender.
 */
package com.caltevio.gr8ctz.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.caltevio.gr8ctz.log.appender.LogAppender;
import com.caltevio.gr8ctz.util.ReflectUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class Logger {

    private static final List<LogAppender> sAppenders = new ArrayList<>();

    private static final String MEMORY_LEAK_MESSAGE = "Possible memory leak found";

    private static String sLogTag = "LOGGER";

    private Logger() {

    }

    /**
     * A null or empty tag is ignored, so the previous tag, initially LOGGER, stays in use.
     */
    public static void setLogTag(String logTag) {
        if (!TextUtils.isEmpty(logTag)) {
            sLogTag = logTag;
        }
    }

    /**
     * Null appenders and appenders already present (equal by equals) are skipped, so each appender
     * receives a record only once.
     */
    public static void registerAppender(LogAppender logAppender) {
        if (logAppender != null && !sAppenders.contains(logAppender)) {
            sAppenders.add(logAppender);
        }
    }

    /**
     * Uses the application's label as the tag. A null context leaves the tag unchanged, and a
     * missing package is rethrown as an unchecked exception.
     */
    public static void loadTagFromContext(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String appName = String.valueOf(info.loadLabel(pm));
                setLogTag(appName);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void debug(Object o) {
        log(LogEvent.Level.DEBUG, sAppenders, o);
    }

    public static void info(Object o) {
        log(LogEvent.Level.INFO, sAppenders, o);
    }

    public static void warn(Object o) {
        log(LogEvent.Level.WARN, sAppenders, o);
    }

    /**
     * Here and in error(Throwable), the throwable travels as the message. The record text is its
     * String.valueOf form, and appenders get the one-argument append, not the stack trace.
     */
    public static void warn(Throwable error) {
        log(LogEvent.Level.WARN, sAppenders, error);
    }

    public static void error(Object o) {
        log(LogEvent.Level.ERROR, sAppenders, o);
    }

    public static void error(Throwable error) {
        log(LogEvent.Level.ERROR, sAppenders, error);
    }

    /**
     * Only this method passes a throwable separately, so appenders receive the two-argument
     * append. A null or empty message becomes the default leak message.
     */
    public static void leak(String message, Throwable error) {
        log(LogEvent.Level.LEAK, sAppenders, TextUtils.isEmpty(message) ? MEMORY_LEAK_MESSAGE : message, error);
    }

    private static void log(int level, List<LogAppender> appenders, Object msg) {
        log(level, appenders, msg, null);
    }

    private static void log(int level, List<LogAppender> appenders, Object msg, Throwable e) {
        StackTraceElement caller = getCaller();
        try {
            // The caller's class is loaded by name so its annotations can be read. If it cannot be
            // found, the failure is written straight to LogCat and the record is dropped.
            Class<?> callerClass = Class.forName(caller.getClassName());

            if (isEnabled(callerClass, caller.getMethodName(), level)) {
                LogEvent logEvent = makeLogEvent(level, caller, msg);

                for (LogAppender appender : appenders) {
                    if (e != null) {
                        appender.append(logEvent, e);
                    } else {
                        appender.append(logEvent);
                    }
                }
            }
        } catch (ClassNotFoundException cnfe) {
            Log.e(sLogTag, cnfe.getMessage(), cnfe);
        }
    }

    private static boolean isEnabled(Class<?> callerClass, String callerMethodName, int level) {
        // The method is looked up only by the frame's method name; when the lookup yields null,
        // only the class annotation is checked.
        Method callerMethod = ReflectUtils.getMethodByNameOrNull(callerClass, callerMethodName);

        // For example, a class marked @LogLevel(WARN) with a method marked @LogLevel(DEBUG) drops
        // a debug call from that method, since 0 >= 2 is false. With neither annotation, every
        // level is logged.
        LogLevel[] logLevels = new LogLevel[2];
        logLevels[0] = callerClass.getAnnotation(LogLevel.class);
        logLevels[1] = callerMethod != null ? callerMethod.getAnnotation(LogLevel.class) : null;

        // The class annotation takes precedence over the method annotation
        for (LogLevel logLevel : logLevels) {
            if (logLevel != null) {
                return level >= logLevel.value();
            }
        }

        return true;
    }

    /**
     * String.valueOf turns a null message into the text null.
     */
    private static LogEvent makeLogEvent(int level, StackTraceElement caller, Object obj) {
        return new LogEvent.Builder()
                .setLevel(level)
                .setTag(sLogTag)
                .setThreadName(Thread.currentThread().getName())
                .loadInfo(caller)
                .setMessage(String.valueOf(obj))
                .build();
    }

    /**
     * The caller is the first frame after the Logger frames, however many Logger methods lie
     * between it and getCaller (leak passes through one log overload, the others through both).
     * Returns null when no frame follows a Logger frame.
     */
    private static StackTraceElement getCaller() {
        Thread currentThread = Thread.currentThread();

        final String loggerClassName = Logger.class.getName();
        final StackTraceElement[] stackTraceElements = currentThread.getStackTrace();

        final int elementsCount = stackTraceElements.length;
        // Starting at 1 lets each frame be compared with the one before it, with class names
        // matched ignoring case. For frames Thread.getStackTrace, Logger.getCaller, Logger.log,
        // Logger.log, Logger.debug, Game.start, the result is Game.start.
        for (int index = 1; index < elementsCount; index++) {
            if (stackTraceElements[index - 1].getClassName().equalsIgnoreCase(loggerClassName)
                    && !stackTraceElements[index].getClassName().equalsIgnoreCase(loggerClassName)) {
                return stackTraceElements[index];
            }
        }

        return null;
    }
}
