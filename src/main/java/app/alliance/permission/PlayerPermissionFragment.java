package app.alliance.permission;

import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.alliance.details.PermissionsSection;

/**
 * Shows the alliance rights of the member given by the int argument "playerId"; opened from the
 * player profile's rights cell in a ModalActivity.
 */
public class PlayerPermissionFragment extends BaseFragment<PlayerPermissionPresenter, PlayerPermissionView>
        implements PlayerPermissionView {

    @Override
    public void showPermissions(int permissionFlags) {
        contentHelper.setSections(PermissionsSection.forPermissions(permissionFlags, StringIds.changePermissionTitle));
    }

    @Override
    protected void onLoadData() {
        int playerId = (getArguments() != null) ? getArguments().getInt("playerId", -1) : -1;
        if (presenter != null && playerId != -1 && FragmentUtils.isSessionConnected(session)) {
            presenter.loadPermissions(session.session, playerId);
        }
    }

    @Override
    protected int getTitleResId() {
        return StringIds.changePermissionTitle;
    }

    @Override
    protected PlayerPermissionPresenter createPresenter() {
        return new PlayerPermissionPresenter();
    }

    @Override
    protected PlayerPermissionView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "PlayerPermissionFragment";
    }
}
