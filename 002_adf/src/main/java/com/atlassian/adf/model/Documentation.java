package com.atlassian.adf.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Records how well the official documentation describes the annotated element, as of the given date.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface Documentation {
    State state();

    String date();

    String comment() default "";

    enum State {
        REVIEWED,
        INCOMPLETE,
        UNDOCUMENTED,
        WRONG
    }
}
