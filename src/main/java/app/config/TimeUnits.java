/*
 * Millisecond constants, each built by multiplying the unit before it.
 */
package app.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TimeUnits {
    public static final int UNIT_ONE = 1;

    public static final int MILLIS_PER_SECOND = 1 * UNIT_ONE * 1000;

    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;

    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int, but 30 days of it overflows an int,
     * so widen to long before multiplying further.
     */
    public static final int MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    /**
     * Kept only in source, so the compiler drops it and reflection never sees it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {
    }
}
