/*
 * Shows a fixed about list whose first row is the app's version and whose other rows are links.
 * onLoadData hands one AboutSection to the content helper. A tap on a row passes its position to
 * openLink, which maps it into LINK_URLS and opens that URL in the browser. The presenter does
 * nothing and the fragment acts as its own view.
 */
package about;

import android.content.Context;

import app.section.Section;
import app.ui.base.BaseFragment;
import app.view.lifecycle.ViewLifecycle;
import browser.BrowserKt;
import mvp.MvpView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The about screen the game options' version row opens: the app's version, then the terms of use
 * (legal notice) and the privacy policy, which open in the browser like on the start screen.
 */
public class AboutFragment extends BaseFragment<ViewLifecycle, MvpView> implements MvpView {

    /**
     * Parallel to LINK_URLS: index i belongs to row i + 1. The row count comes from this array
     * while openLink and getItem index LINK_URLS, so a new link must go into both arrays at the
     * same index.
     */
    private static final int[] LINK_TITLES = {R.string.legalNotice, R.string.privacy_title};
    private static final int[] LINK_URLS = {R.string.url_terms_html_title, R.string.url_privacy_html_title};

    @Override
    protected void onLoadData() {
        contentHelper.setSections(new AboutSection());
    }

    private void openLink(int position) {
        Context context = getContext();
        // Position 0 is the version row, so tapping it opens nothing. A null context, for a
        // fragment that is no longer attached, also opens nothing.
        if (context != null && position > 0) {
            BrowserKt.openUrl(context, context.getString(LINK_URLS[position - 1]));
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.game_options_version_header;
    }

    @Override
    protected ViewLifecycle createPresenter() {
        // the screen only shows fixed rows: nothing to load or observe
        return new ViewLifecycle() {
            @Override
            public void attachObserver(MvpView view) {
            }

            @Override
            public void onDestroyView() {
            }
        };
    }

    @Override
    protected MvpView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "AboutFragment";
    }

    /** Row 0 is the version, rows 1 and 2 the links. */
    private final class AboutSection extends Section {
        AboutSection() {
            setSelectionListener(AboutFragment.this::openLink);
        }

        @Override
        public int itemCount2() {
            // With two links this gives three rows: the version, then the terms and the privacy
            // policy.
            return 1 + LINK_TITLES.length;
        }

        @Override
        public Object getItem(int position) {
            // Row 0 yields the version code; for example, row 2 yields LINK_URLS[1], the privacy
            // URL's string id.
            return position == 0 ? ResourceManager.getInstance().getVersionCode() : LINK_URLS[position - 1];
        }

        @Override
        public void bindCell(ICell cell, int position, Context context) {
            if (context == null) {
                return;
            }
            MainCell mainCell = (MainCell) cell;
            // Row 0 formats the version code into its title; rows 1 and 2 show LINK_TITLES[0] and
            // LINK_TITLES[1].
            mainCell.setTitle(position == 0
                    ? context.getString(R.string.game_options_version, ResourceManager.getInstance().getVersionCode())
                    : context.getString(LINK_TITLES[position - 1]));
        }

        @Override
        public Class cellClass(int position) {
            return MainCell.class;
        }

        @Override
        public String sectionName() {
            return "AboutSection";
        }
    }
}
