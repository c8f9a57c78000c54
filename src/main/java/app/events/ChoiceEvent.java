package app.events;

/**
 * Posted when the player accepted or declined a dialog's choice.
 */
public class ChoiceEvent {

    public final boolean accepted;

    private ChoiceEvent(boolean accepted) {
        this.accepted = accepted;
    }

    public static ChoiceEvent accepted() {
        return new ChoiceEvent(true);
    }
}
