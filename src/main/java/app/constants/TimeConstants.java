/*
 * Holds one eagerly created instance and exposes the minutes-per-hour count as a static method.
 */
package app.constants;

public final class TimeConstants {
    public static final TimeConstants INSTANCE;

    private TimeConstants() {
    }

    public static final int minutesPerHour() {
        return 60;
    }

    static {
        TimeConstants instance = new TimeConstants();
        INSTANCE = instance;
    }
}
