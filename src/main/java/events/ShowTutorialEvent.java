package events;

/**
 * Asks the tutorial dialog to move on.
 */
public class ShowTutorialEvent {

    public final boolean flag;

    public ShowTutorialEvent() {
        this(false);
    }

    public ShowTutorialEvent(boolean flag) {
        this.flag = flag;
    }
}
