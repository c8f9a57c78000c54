/*
 * What the thread presenter draws through: the post list with its selected set and the index to
 * target, title or closed state, favorite controls, menus and the reply editor.
 */
package app.forum;

import java.util.List;
import java.util.Set;

import mvp.MvpView;
import mvp.DialogView;
import ui.callbacks.ItemListView;

import com.dorrefen.bk.model.alliance.ForumThreadEntry;

interface ThreadContentView extends ItemListView<List<ForumThreadEntry>>, DialogView {

    void openEditor(String threadId, int currentPage);

    void showMoreMenu();

    void showPostList(List list, Set set, int selectedIndex);

    void showTitle(String title, boolean isClosed);

    void showLocked(boolean isClosed);

    void refreshPosts();

    void showThreadDetails(String id);

    void setReadState(boolean isFavorite);

    void setFavoriteVisible(boolean isVisible);
}
