package app.presenter.dialog;

/**
 * A view that hands its presenter the {@link ArchitectDialogSelector} which shows the architect's
 * hire, speed-up and cancel dialogs.
 */
public interface SelectionHost {
    ArchitectDialogSelector getArchitectListener();
}
