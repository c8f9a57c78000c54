/*
 * View contract for the invite screen; showSections rebuilds its section list.
 */
package app.invite;

interface InviteView extends mvp.MvpView {

    void showSections();

}
