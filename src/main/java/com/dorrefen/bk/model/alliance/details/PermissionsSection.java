/*
 * Lists the alliance permissions granted by a flags value, under a header string chosen by the
 * caller. forPermissions keeps each AlliancePermission whose grants check accepts the flags, in
 * enum order, and the section binds one MainCell for each permission it keeps. An empty result
 * still yields one placeholder row saying that there are no permissions.
 */
package com.dorrefen.bk.model.alliance.details;

import android.content.Context;

import app.section.Section;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.AlliancePermission;

import java.util.ArrayList;
import java.util.List;

public final class PermissionsSection extends Section {

    private final List<AlliancePermission> permissions;
    
    /**
     * String resource id returned as the header, such as new_permissions or old_permissions.
     */
    private final int sectionId;
    private PermissionsSection(List<AlliancePermission> permissions, int id) {
        this.sectionId = id;
        this.permissions = permissions;
    }

    public static PermissionsSection forPermissions(int flags, int id) {
        List<AlliancePermission> permissions = new ArrayList<>();
        for (AlliancePermission p : AlliancePermission.values()) {
            if (p.grants(flags)) {
                permissions.add(p);
            }
        }
        return new PermissionsSection(permissions, id);
    }

    @Override
    public String sectionName() {
        return "AllianceDetailPermissionsSection";
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell)cell;

        int titleRes;
        // -1 means no subtitle; the placeholder row keeps this value.
        int extraDescriptionId = -1;
        int iconResourceId;
        if (permissions.isEmpty()) {
            titleRes = StringIds.no_permissions;
            iconResourceId = DrawableIds.icon_no_permissions;
        } else {
            AlliancePermission permission = permissions.get(position);
            titleRes = permission.getDescriptionId();
            extraDescriptionId = permission.getExtraDescriptionId();
            iconResourceId = AlliancePermission.getLabelIdForPermissions(permission.value);
        }

        mainCell.setTitleRes(context, titleRes);
        if (extraDescriptionId != -1) {
            mainCell.setSubtitleRes2(context, extraDescriptionId);
        }
        mainCell.setImageRes(iconResourceId);

        // Only the last row gets false. With three permissions, rows 0 and 1 pass true and row 2
        // passes false; the single placeholder row also gets false.
        mainCell.setContentVisible(position < (itemCount2() - 1), true);
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row yields NO_HEADER instead of a permission.
        return permissions.isEmpty() ? NO_HEADER : permissions.get(position);
    }

    @Override
    protected int headerResId() {
        return sectionId;
    }

    @Override
    public int itemCount2() {
        // There is always at least one row, so the placeholder shows when nothing is granted.
        return permissions.isEmpty() ? 1 : permissions.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }
}
