package events;

import com.dorrefen.bk.view.dialog.AlertDialogFactory;

/**
 * Asks the activity in front to create and show the dialog.
 */
public class ShowDialogEvent {

    private final AlertDialogFactory.Builder dialogFactory;

    public ShowDialogEvent(AlertDialogFactory.Builder dialogFactory) {
        this.dialogFactory = dialogFactory;
    }

    public AlertDialogFactory.Builder getDialogFactory() {
        return dialogFactory;
    }
}
