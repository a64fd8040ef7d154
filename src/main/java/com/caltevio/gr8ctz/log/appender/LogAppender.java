/*
 * Receives each built event; the second form also gets a throwable.
 */
package com.caltevio.gr8ctz.log.appender;

import com.caltevio.gr8ctz.log.LogEvent;

public interface LogAppender {

    void append(LogEvent e);

    void append(LogEvent e, Throwable t);
}
