package support;

/**
 * Build switches of the client.
 */
public final class Config {

    /** Whether the tutorial animates its highlight and arrow. */
    public static final boolean ANIMATIONS_ENABLED = true;

    private Config() {
    }
}
