/*
 * An MVP view that hands out the dialog callbacks used by section tasks.
 */
package app.sectionlist;

import mvp.MvpView;

public interface SectionProvider extends MvpView {

  SectionTaskCallbacks getTaskCallbacks();
}
