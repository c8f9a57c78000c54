package app.alliance.permission;

import mvp.MvpView;

/**
 * The alliance rights screen of one member.
 */
public interface PlayerPermissionView extends MvpView {

    /** Shows the rights granted by the member's permission flags. */
    void showPermissions(int permissionFlags);
}
