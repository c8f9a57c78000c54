package dialog;

/**
 * Reports a dialog's state to the screen that opened it; type 1 means it was closed.
 */
public class DialogEvent {

    private final int type;

    public DialogEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
