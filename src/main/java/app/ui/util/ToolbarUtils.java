package app.ui.util;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.support.DrawableIds;

import com.dorrefen.bk.ui.start.tutorial.ViewTag;

import java.util.ArrayList;

import tutorial.TutorialTag;

/**
 * Provides utility methods for dealing with tasks associated with Toolbars.
 */
public abstract class ToolbarUtils {

    /**
     * Ensures that we are showing the back and the up icon.
     *
     * @param actionBar The action bar of the activity.
     */
    public static void showBackAndUp(ActionBar actionBar) {
        if (actionBar != null) {
            // Both flags are set together so the back and up icon are shown at once.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Sets the up icon and shows it.
     *
     * @param actionBar The action bar of the activity.
     */
    public static void showHomeAsUp(ActionBar actionBar) {
        if (actionBar != null) {
            // The icon is set before it is made visible so the default icon is never shown first.
            actionBar.setHomeAsUpIndicator(DrawableIds.HOME_AS_UP_ICON);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Tag the back button. The back button has no specific position
     * but it can be found using the content description. Based on that
     * we tag the view using tutorial tag ViewTag.BUTTON_BACK
     *
     * @param toolbar The Toolbar with the back button.
     */
    public static void tagBackButton(Toolbar toolbar) {
        CharSequence navigationContentDescription = toolbar.getNavigationContentDescription();
        // Empty and null descriptions both count as missing.
        boolean hadDescription =
                !TextUtils.isEmpty(navigationContentDescription);
        // Without a description a temporary one is set so the navigation
        // button can be found by it; it is removed again below.
        String contentDescription =
                hadDescription ?
                        navigationContentDescription.toString() : "navigationIcon";
        // findViewsWithText below matches on content description, so the button needs one before
        // the search.
        toolbar.setNavigationContentDescription(contentDescription);

        // Now let's try to find the view by the content description
        ArrayList<View> outViews = new ArrayList<>();
        toolbar.findViewsWithText(outViews, contentDescription,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match is taken; if nothing matches the button is left untagged.
        View imageButton = outViews.isEmpty() ? null : outViews.get(0);
        // The temporary description is cleared so only a description that was already there stays.
        if (!hadDescription) {
            toolbar.setNavigationContentDescription(null);
        }
        if (imageButton != null) {
            imageButton.setTag(TutorialTag.of(ViewTag.BUTTON_BACK).tagName());
        }
    }
}
