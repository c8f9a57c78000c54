package utils;

/**
 * The symbols a player may insert into a forum or discussion message, as the message composer's
 * symbol picker lists them.
 * <p>
 * Neither the server data nor the game model holds such a symbol list, so the list is empty and
 * the composer shows its "no symbols available" note.
 */
public final class AttachmentNames {

    private static final String[] NONE = new String[0];

    private AttachmentNames() {
    }

    public static String[] getAll() {
        return NONE.clone();
    }
}
