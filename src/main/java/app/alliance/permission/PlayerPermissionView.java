package app.alliance.permission;

import mvp.MvpView;

/**
 * The alliance rights screen of one member.
 */
public interface PlayerPermissionView extends MvpView {

    /** Shows each right, ticked when the member's permission flags grant it; the ticks take taps when editable. */
    void showPermissions(int permissionFlags, boolean editable);
}
