/*
 * Shows the player's protection and vacation status as two sections and opens the dialogs the
 * presenter asks for. onLoadData passes the player and the session defaults to a
 * VacationPresenter, which calls back into showStatus. showStatus registers the fragment on the
 * default EventBus. An expiry event posted by a section unregisters it, sends a session request
 * again and reloads. onDestroyView also drops the registration, so events reach the fragment only
 * while its view exists.
 */
package app.status;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import dialog.DialogArgs;
import events.StatusExpiredEvent;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import support.TextConstants;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedList;
import java.util.List;

import ui.goldpopup.GoldPopUp;

public class StatusFragment extends BaseFragment<StatusContract, StatusFragmentView> implements StatusFragmentView {
    /**
     * The offer button in the shield section goes to the presenter's protection handler.
     */
    private void notifySpecialOffer() {
        if (presenter != null) {
            presenter.onProtectionClicked();
        }
    }

    /**
     * The vacation section's action goes to the presenter's vacation handler.
     */
    private void notifyShieldDialog() {
        if (presenter != null) {
            presenter.onVacationClicked();
        }
    }

    @Override
    protected StatusContract createPresenter() {
        return new VacationPresenter();
    }

    @Override
    protected StatusFragmentView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "StatusFragment";
    }

    @Override
    protected int getTitleResId() {
        return StringIds.statusTitle;
    }

    @Override
    protected void onLoadData() {
        // Nothing loads without a connected session.
        if (!FragmentUtils.isSessionConnected(session)) {
            return;
        }

        if (presenter != null) {
            presenter.showPlayerStatus(session.session.getPlayer(), GameSession2.getInstance().getDefaultValues());
        }
    }

    @Override
    public void showConfirmDialog(DialogArgs title, DialogArgs message, boolean showCancel, DialogInterface.OnClickListener onClickListener) {
        AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder();
        // Title and message are joined into one message body with two separators between them, and
        // the dialog title is a fixed confirm string.
        String messageStr = title.getText(getContext()) + TextConstants.SEPARATOR + TextConstants.SEPARATOR + message.getText(getContext());
        builder.setTitleResId(StringIds.confirmTitle).setMessageText(messageStr).setPositiveButton(StringIds.confirmButton, onClickListener);
        if (showCancel) {
            builder.setNeutralButtonResId(StringIds.cancelButton);
        }
        builder.create(getActivity()).show();
    }

    @Override
    public void showStatus(Player2 player, VacationPresenter.ProtectionStatus info) {
        // Checked first because each status refresh calls this method again, and EventBus rejects
        // a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Whether a vacation start date is present is passed to the vacation section as hasOwner.
        final boolean hasOwner = player.getVacationStartDate() != null;

        List sections = new LinkedList<>();
        // The shield section's details action shows an info message, and its offer action goes to
        // the presenter.
        sections.add(ProtectiveShieldSection.create(info, this::notifySpecialOffer, this::onShieldPurchase));
        sections.add(
                new VacationSection(player, hasOwner, info.activeUntil != null, this::notifyShieldDialog, this::onShieldExtend)
        );
        // Sections are set in list order, with the shield section first and the vacation section
        // second.
        contentHelper.setSections((Section[]) sections.toArray(new Section[]{}));
    }

    @Override
    public void showMessageDialog(DialogArgs title, DialogArgs message, int positive, int negative, DialogInterface.OnClickListener onClickListener) {
        AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder();
        builder.setTitleText(title.getText(getContext())).setMessageText(message.getText(getContext())).setPositiveButton(positive, onClickListener);
        // A negative id of zero means the dialog has no second button.
        if (negative != 0) {
            builder.setNeutralButtonResId(negative);
        }
        builder.create(getActivity()).show();
    }

    @Override
    public void showTimedConfirm(int seconds, int gold, DialogArgs title, DialogArgs message, Action onFinish, boolean useGold) {
        if (useGold) {
            // The fourth argument is gold >= seconds, so 30 gold against 60 seconds gives false.
            GoldPopUp.ActionButton ok = new GoldPopUp.ActionButton(DrawableIds.shieldIcon, StringIds.goldButton, seconds, gold >= seconds);
            // onFinish runs through invokeCallback, which ignores which button was pressed.
            dialogHelper().showFormattedPurchaseDialog(title, message, gold, ok, null, (button) -> invokeCallback(onFinish, button));
        } else {
            dialogHelper().showConfirmation(title, message, seconds, onFinish);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull StatusExpiredEvent event) {
        // Unregistering first means later expiry events are ignored until showStatus registers
        // again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (FragmentUtils.isSessionConnected(session)) {
            // onLoadData is passed as the completion action, and it rebuilds the sections.
            GameSession.sendRequestWithoutData(session.session, getRequestHolder(), this::onLoadData);
        }
    }

    private static void invokeCallback(Action onFinish, GoldPopUp.ActionButton ok) {
        onFinish.call();
    }

    private void onShieldPurchase() {
        showInfoMessage(601);
    }

    private void onShieldExtend() {
        showInfoMessage(280);
    }
}
