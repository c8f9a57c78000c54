/*
 * Thread list view: loading state, finishing, and selecting items by index.
 */
package forum.view;

import mvp.MvpView;

public interface ThreadListView extends MvpView {

    void showLoading();

    void finish();

    void selectItems(int[] selectedThreads, int offset);
}
