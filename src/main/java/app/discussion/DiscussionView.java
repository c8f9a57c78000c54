package app.discussion;

import mvp.DialogView;
import mvp.MvpView;

import java.util.List;

/**
 * All methods from the discussion view.
 */
public interface DiscussionView extends MvpView, DialogView {

    /**
     * Show the fixed discussion informations like the id and the member count in the dialog.
     *
     * @param id The id of the discussion.
     * @param memberCount The number of members associated with the discussion.
     */
    void showDiscussionInfo(String id, int memberCount);

    /**
     * Show the full version of the discussion.
     *
     * @param messages The messages which should be shown
     */
    void showMessages(List<DiscussionItem> messages, int scrollToPosition);

    /**
     * Shows the favorite state of the discussion for the discussion view.
     *  @param favorite {@code true} if favorite.
     */
    void setFavorite(boolean favorite);

    /**
     * Sets a flag if the discussion can be marked as favorite.
     *
     * @param enabled Flag if it is enabled.
     */
    void setFavoriteEnabled(boolean enabled);

    /**
     * Show a subtitle that is valid in the given context.
     *
     * @param subtitle The subtitle to show.
     */
    void showSubtitle(String subtitle);

    /**
     * Show a title dialog.
     *
     * @param id The id which identifies the title.
     */
    void showTitleText(String id);

    /**
     * Hide the current subtitle. Used e.g. if there is no subtitle defined.
     */
    void hideSubtitle();

    /**
     * Shows the empty state; the presenter also calls it after deleting a discussion.
     */
    void showEmpty();

    void showError(Throwable error);
}
