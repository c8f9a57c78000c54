package app.support;

/**
 * Texts that join the parts of composed strings (names, messages, lists), and the fixed factors
 * that go with them.
 */
public abstract class Separator {
    /**
     * Between the parts of one name.
     */
    public static final String SEPARATOR = " ";
    public static final String separator = " ";
    /**
     * After each entry of a list shown as one text.
     */
    public static final String ENTRY = "\n";
    /**
     * Between the lines of a composed message.
     */
    public static final String LINE = "\n";
    public static final String LINE_BREAK = "\n";
    public static final String DEFAULT = "\n";
    /**
     * A note's title is its first line; this is the pattern that ends it.
     */
    public static final String TITLE = "\n";
    /**
     * Hours in a day: turns an hourly amount into a daily one.
     */
    public static final int perDayFactor = 24;
    /**
     * The highest minute a time field takes.
     */
    public static final int max_minute = 59;
}
