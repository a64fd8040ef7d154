/*
 * Holds one log record as an immutable value. Logger fills a Builder with the level, thread,
 * calling frame, tag and message, then build copies those fields into a LogEvent that appenders
 * read through getters. A field left unset in the Builder stays null or zero, and a zero level
 * means DEBUG.
 */
package com.caltevio.gr8ctz.log;

public final class LogEvent {

    /**
     * Levels rise with severity. Logger keeps a record when its level is at least the annotation's
     * minimum, so DISABLED, which is above every other level, drops all records from an annotated
     * class or method.
     */
    public static class Level {
        public static final int DEBUG = 0;
        public static final int INFO = 1;
        public static final int WARN = 2;
        public static final int ERROR = 3;
        public static final int LEAK = 4;
        public static final int DISABLED = 0x7F;
    }

    public static class Builder {

        private int mLevel;
        private String mThreadName;
        private String mCallerName;
        private String mMethodName;
        private int mLineNumber;
        private String mTag;
        private String mMessage;

        public Builder setLevel(int level) {
            mLevel = level;
            return this;
        }

        public Builder setThreadName(String threadName) {
            mThreadName = threadName;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Takes the caller's class name, method name and line number from the frame; the line
         * number is negative when the frame carries none.
         */
        public Builder loadInfo(StackTraceElement se) {
            mCallerName = se.getClassName();
            mMethodName = se.getMethodName();
            mLineNumber = se.getLineNumber();
            return this;
        }

        public LogEvent build() {
            return new LogEvent(this);
        }
    }

    private final int mLevel;
    private final String mThreadName;
    private final String mCallerName;
    private final String mMethodName;
    private final int mLineNumber;
    private final String mTag;
    private final String mMessage;

    private LogEvent(Builder b) {
        mLevel = b.mLevel;
        mThreadName = b.mThreadName;
        mCallerName = b.mCallerName;
        mMethodName = b.mMethodName;
        mLineNumber = b.mLineNumber;
        mTag = b.mTag;
        mMessage = b.mMessage;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getThreadName() {
        return mThreadName;
    }

    public String getCallerName() {
        return mCallerName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public int getLineNumber() {
        return mLineNumber;
    }

    public String getTag() {
        return mTag;
    }

    public String getMessage() {
        return mMessage;
    }
}
