package app.view;

import mvp.MvpView;

/**
 * Each section is enabled or disabled by its position in the list.
 */
public interface ResourceView extends MvpView {

    void updateSection(boolean enabled, int position);

    void showProgress();

    void showEmptyState();

    void hideProgress();
    void showError(int messageRes);
}
