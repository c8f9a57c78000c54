package support;

/**
 * Text pieces that messages and reports are put together with.
 */
public final class TextConstants {

    /** Between the lines of a composed message or report. */
    public static final String SEPARATOR = "\n";

    private TextConstants() {
    }
}
