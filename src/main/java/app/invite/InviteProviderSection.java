/*
 * Lists one MainCell row per invite provider, mapping each row position to a provider with
 * Provider.fromPosition for binding, item lookup and taps. A tapped row passes its provider to
 * onProviderSelected. The last row also gets a default button that runs onMoreClicked, with both
 * content flags set to false.
 */
package app.invite;

import android.content.Context;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.InviteUtils;

import app.support.StringIds;

public class InviteProviderSection extends Section {

    private final Action onMoreClicked;

    InviteProviderSection(ResultCallback onProviderSelected, Action onMoreClicked) {
        super();
        this.onMoreClicked = onMoreClicked;

        // The listener receives only a position, so the provider is looked up again at tap time
        // through the same position mapping that bindCell uses.
        setSelectionListener(position -> invokeProvider(onProviderSelected, position));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell hsCell = (MainCell) cell;
        InviteUtils.Provider invites = InviteUtils.Provider.fromPosition(position);
        hsCell.setImageRes(invites.icon);
        hsCell.setTitleRes(context, invites.title);
        // The last provider row carries the extra button and no separators
        if (position == InviteUtils.Provider.values().length - 1) {
            hsCell.setDefaultButton(onMoreClicked);
            hsCell.setContentVisible(false, false);
        }
    }


    private static void invokeProvider(ResultCallback onProviderSelected, int position) {
        onProviderSelected.onResult(InviteUtils.Provider.fromPosition(position));
    }

    @Override
    protected int headerResId() {
        return StringIds.inviteActionsHeader;
    }

    @Override
    public int itemCount2() {
        return InviteUtils.Provider.count();
    }

    @Override
    public Class<MainCell> cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public Object getItem(int position) {
        return InviteUtils.Provider.fromPosition(position);
    }

    @Override
    public String sectionName() {
        return "FriendsInviteActionsSection";
    }
}
