/*
 * Builds and fills the toolbar's custom view: a vertical layout with a single-line title over a
 * resources line that starts hidden. getToolbarView builds it on first use, and every setter does
 * nothing while it is absent. onDestroyView removes the click listeners and drops all three views,
 * so the next getToolbarView builds them again. The swipe handlers move the session's current
 * habitat to a neighbour and post a sticky event that the habitat screens reload on.
 */
package com.dorrefen.bk.ui.main;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;

import org.greenrobot.eventbus.EventBus;

import app.callback2.Action;
import app.support.GameSession;
import events.HabitatChangedEvent;

/**
 * The game screen's toolbar content: the title of the shown screen, the alliance-building
 * resources under it, and the swipes between the player's habitats. A tap on the title runs the
 * title action (the habitat picker), a tap on the resources runs the resources action.
 */
public class GameScreenCallbacks {

    private final Activity activity;
    private final Action resourcesAction;
    private final Action titleAction;
    private LinearLayout toolbarView;
    private TextView titleView;
    private TextView resourcesView;

    /**
     * Without actions, neither the title nor the resources line reacts to taps.
     */
    public GameScreenCallbacks(Activity activity) {
        this(activity, null, null);
    }

    public GameScreenCallbacks(Activity activity, Action resourcesAction, Action titleAction) {
        this.activity = activity;
        this.resourcesAction = resourcesAction;
        this.titleAction = titleAction;
    }

    public View createTitleView() {
        // Each call makes new views and replaces the held ones; getToolbarView reuses them
        // instead.
        toolbarView = new LinearLayout(activity);
        toolbarView.setOrientation(LinearLayout.VERTICAL);
        toolbarView.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(activity);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextAppearance(androidx.appcompat.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        resourcesView = new TextView(activity);
        resourcesView.setSingleLine(true);
        // The line stays hidden until showResources has at least one resource to show.
        resourcesView.setVisibility(View.GONE);
        toolbarView.addView(titleView);
        toolbarView.addView(resourcesView);
        if (titleAction != null) {
            titleView.setOnClickListener(view -> titleAction.call());
        }
        if (resourcesAction != null) {
            resourcesView.setOnClickListener(view -> resourcesAction.call());
        }
        return toolbarView;
    }

    public View getToolbarView() {
        return toolbarView != null ? toolbarView : createTitleView();
    }

    /**
     * The second value (a counter, index or menu id, depending on the screen) does not change
     * what the title shows.
     */
    public void setTitle(String title, int type) {
        // A title set before the view exists is not kept for later.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void updateToolbar(String title, int type) {
        setTitle(title, type);
    }

    /**
     * Shows each resource's amount in the colour of its fill level.
     */
    public void showResources(HabitatResourceMap resources) {
        if (resourcesView == null) {
            return;
        }
        // Null or empty resources hide the line instead of showing blank text.
        if (resources == null || resources.size() == 0) {
            resetResources();
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < resources.size(); i++) {
            Resource resource = resources.getResourceAt(i);
            // A null entry adds no separator: entries A, null, B give "A   B".
            if (resource == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append("   ");
            }
            // The start is recorded before the append, so the colour span covers only this amount
            // and not the separator.
            int start = text.length();
            text.append(String.valueOf(resource.getDisplayedAmount()));
            // The value from getLevelIconCompact is looked up as a colour resource.
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, resource.getLevelIconCompact())),
                    start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        resourcesView.setText(text);
        resourcesView.setVisibility(View.VISIBLE);
    }

    public void resetResources() {
        if (resourcesView != null) {
            resourcesView.setText(null);
            resourcesView.setVisibility(View.GONE);
        }
    }

    public void onSwipeNext() {
        switchHabitat(1);
    }

    public void onSwipePrevious() {
        switchHabitat(-1);
    }

    /**
     * Makes the habitat next to the current one (in the list order) the current habitat; the
     * habitat screens reload on the sticky HabitatChangedEvent.
     */
    private void switchHabitat(int direction) {
        // Without a session there is no current habitat to move from.
        Session session = GameSession.from(activity).session;
        if (session == null) {
            return;
        }
        OwnedHabitat current = session.getHabitatList();
        OwnedHabitat next = HabitatCollection.getInstance().selectNeighbor(current, direction);
        // With no neighbour, or when the neighbour is the current habitat itself, nothing changes
        // and no event is posted.
        if (next == null || next == current) {
            return;
        }
        session.setHabitatList(next);
        // Cleared so the old habitat's amounts are not shown while the screens reload.
        resetResources();
        // Posted sticky, so subscribers that register later still receive it.
        EventBus.getDefault().postSticky(new HabitatChangedEvent());
    }

    public void onDestroyView() {
        if (titleView != null) {
            titleView.setOnClickListener(null);
        }
        if (resourcesView != null) {
            resourcesView.setOnClickListener(null);
        }
        // With the fields null, later setter calls are ignored until getToolbarView builds the
        // views again.
        toolbarView = null;
        titleView = null;
        resourcesView = null;
    }
}
