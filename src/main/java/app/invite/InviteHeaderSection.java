/*
 * Supplies the single header cell of the invite screen. Its header uses the invite title, and
 * bindCell fills a LinkTextCell with the invite description string, passing false as the second
 * argument of bindExpandable.
 */
package app.invite;

import android.content.Context;

import app.section.SimpleSection;

import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import ui.cells.LinkTextCell;

public class InviteHeaderSection extends SimpleSection {

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        // The cast throws ClassCastException if the adapter hands in a cell of another type.
        LinkTextCell linkTextCell = (LinkTextCell) cell;
        linkTextCell.bindExpandable(ResourceManager.getInstance().getString(StringIds.inviteDescription), false);
    }

    @Override
    protected int headerResId() {
        return StringIds.inviteTitle;
    }

    @Override
    public Object item() {
        // Returns the resource id, while bindCell resolves the string itself through
        // ResourceManager.
        return StringIds.inviteDescription;
    }

    @Override
    public Class cellClassOf() {
        return LinkTextCell.class;
    }

    @Override
    public String sectionName() {
        return "FriendsInviteHeaderSection";
    }
}
