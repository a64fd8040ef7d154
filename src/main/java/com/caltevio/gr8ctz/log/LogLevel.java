package com.caltevio.gr8ctz.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The element {@code @LogLevel} sets the minimum record severity that is logged
 * from the annotated class or method. Records with a lower level are dropped.
 * See {@link LogEvent.Level} for the level values.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE, ElementType.METHOD})
public @interface LogLevel {

    /**
     * Minimum level that is logged.
     */
    int value() default LogEvent.Level.DEBUG;
}
