package app.alliance.permission;

import android.content.Context;

import app.section.Section;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.AlliancePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the alliance rights of the member given by the int argument "playerId", one row for each
 * right with a tick when the member holds it; opened from the player profile's rights cell in a
 * ModalActivity. A tap on a tick grants or takes away that right, when the player may change it.
 */
public class PlayerPermissionFragment extends BaseFragment<PlayerPermissionPresenter, PlayerPermissionView>
        implements PlayerPermissionView {

    @Override
    public void showPermissions(int permissionFlags, boolean editable) {
        contentHelper.setSections(new PlayerPermissionSection(permissionFlags, editable));
    }

    @Override
    protected void onLoadData() {
        if (presenter != null && getPlayerId() != -1 && FragmentUtils.isSessionConnected(session)) {
            presenter.loadPermissions(session.session, getPlayerId());
        }
    }

    private void onToggled(AlliancePermission permission) {
        if (presenter != null && FragmentUtils.isSessionConnected(session)) {
            presenter.togglePermission(getRequestHolder(), session.session, getPlayerId(), permission);
        }
    }

    private int getPlayerId() {
        return (getArguments() != null) ? getArguments().getInt("playerId", -1) : -1;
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

    /** One row for each right that the alliance has: its icon, its name and the member's tick. */
    private final class PlayerPermissionSection extends Section {

        private final List<AlliancePermission> permissions = new ArrayList<>();
        private final int flags;
        private final boolean editable;

        PlayerPermissionSection(int flags, boolean editable) {
            this.flags = flags;
            this.editable = editable;
            for (AlliancePermission permission : AlliancePermission.values()) {
                if (permission.isAvailable()) {
                    permissions.add(permission);
                }
            }
        }

        @Override
        public void bindCell(ICell cell, int position, Context context) {
            MainCell mainCell = (MainCell) cell;
            AlliancePermission permission = permissions.get(position);
            mainCell.setImageRes(permission.getLabelId());
            mainCell.setTitleRes(context, permission.getDescriptionId());
            mainCell.setCheckBox(permission.grants(flags), editable, checked -> onToggled(permission));
            mainCell.setContentVisible(position < permissions.size() - 1, true);
        }

        @Override
        public Object getItem(int position) {
            return permissions.get(position);
        }

        @Override
        protected int headerResId() {
            return StringIds.changePermissionTitle;
        }

        @Override
        public int itemCount2() {
            return permissions.size();
        }

        @Override
        public Class cellClass(int position) {
            return MainCell.class;
        }

        @Override
        public String sectionName() {
            return "PlayerPermissionSection";
        }
    }
}
