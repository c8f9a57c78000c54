/*
 * What the status presenter can ask of its screen: render the status sections, show a confirm
 * dialog, show a message dialog with an optional second button, or show a timed confirm in either
 * a gold or a plain form.
 */
package app.status;

import android.content.DialogInterface;

import app.callback2.Action;
import dialog.DialogArgs;
import mvp.MvpView;

import com.dorrefen.bk.model.Player2;

interface StatusFragmentView extends MvpView {
    void showStatus(Player2 player, VacationPresenter.ProtectionStatus info);

    void showConfirmDialog(DialogArgs title, DialogArgs message, boolean showCancel, DialogInterface.OnClickListener onClickListener);

    void showMessageDialog(DialogArgs title, DialogArgs message, int positive, int negative, DialogInterface.OnClickListener onClickListener);

    void showTimedConfirm(int seconds, int gold, DialogArgs title, DialogArgs message, Action onFinish, boolean useGold);
}
