/*
 * Immutable description of which view to highlight, built through one public constructor per kind
 * of target. Unused fields hold sentinels: null for tag, target and castle type, -1 for view id
 * and item index, false for pulsing. Callers test hasTag, hasViewId, hasTarget and the castle
 * checks to choose how to locate the view; a section target may also carry a view id and an item
 * index.
 */
package com.dorrefen.bk.tutorial;

import android.util.Pair;

import app.section.Section;

/**
 * Instances of this class define which view should be highlighted.
 * The view is specified by a tag, a view id, a section class together with
 * its model, or a castle type.
 */
public class ViewToHighlightDefinition {
    private final int itemIndex;
    private final int viewId;
    /**
     * Section class paired with its model object; only built when the class is non-null, so a null
     * class with an object gives no target.
     */
    private final Pair<Class, Object> target;
    private final String tag;
    private final CastleType castleType;
    private final boolean pulsing;

    public ViewToHighlightDefinition(String tag) {
        // All single-kind constructors pass the same sentinels for the fields they do not use.
        this(tag, -1, null, null, null, false, -1);
    }

    public ViewToHighlightDefinition(int viewId) {
        this(null, viewId, null, null, null, false, -1);
    }

    public ViewToHighlightDefinition(Class<? extends Section> sectionClass, Object object) {
        this(null, -1, sectionClass, object, null, false, -1);
    }

    public ViewToHighlightDefinition(Class<? extends Section> sectionClass, Object object, boolean pulsing) {
        this(null, -1, sectionClass, object, null, pulsing, -1);
    }

    public ViewToHighlightDefinition(Class<? extends Section> sectionClass, Object object, int viewId) {
        this(null, viewId, sectionClass, object, null, false, -1);
    }

    /**
     * The only constructor that sets an item index; all others pass -1.
     */
    public ViewToHighlightDefinition(Class<? extends Section> sectionClass, Object object, int viewId, int itemIndex) {
        this(null, viewId, sectionClass, object, null, false, itemIndex);
    }

    public ViewToHighlightDefinition(CastleType castleType) {
        this(null, -1, null, null, castleType, false, -1);
    }

    private ViewToHighlightDefinition(
        String tag,
        int viewId,
        Class<? extends Section> sectionClass,
        Object object,
        CastleType castleType,
        boolean pulsing,
        int itemIndex) {
        this.tag = tag;
        this.itemIndex = itemIndex;
        // The object is kept only inside the pair, so it is lost when sectionClass is null.
        this.target = sectionClass != null ? new Pair<>(sectionClass, object) : null;
        this.viewId = viewId;
        this.castleType = castleType;
        this.pulsing = pulsing;
    }

    public boolean hasTag() {
        return this.tag != null;
    }

    public boolean hasViewId() {
        // A real view id of -1 cannot be told apart from no id.
        return this.viewId != -1;
    }

    public boolean hasTarget() {
        return target != null;
    }

    public int getItemIndex() {
        // The index is reported only alongside a target: (SomeSection.class, model, id, 2) gives
        // 2, while the same call with a null class gives -1.
        return this.hasTarget() ? this.itemIndex : -1;
    }

    public int getViewId() {
        return viewId;
    }

    public Pair<Class, Object> getTarget() {
        return target;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isFreeHabitat() {
        // The castle checks are exclusive, and a definition built from a tag, id or section
        // returns false for both.
        return this.castleType != null && this.castleType == CastleType.FREE_HABITAT;
    }

    public boolean isAttackingHabitat() {
        return this.castleType != null && this.castleType == CastleType.ATTACKING_HABITAT;
    }

    public boolean isPulsing() {
        return pulsing;
    }

    public enum CastleType {
        FREE_HABITAT,
        ATTACKING_HABITAT
    }
}
