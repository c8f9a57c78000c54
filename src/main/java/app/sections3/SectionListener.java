/*
 * Adapts a ResultCallback to section item selection by passing the selected row position as the
 * result; the callback is not null-checked here.
 */
package app.sections3;

import app.callback2.ResultCallback;

public final class SectionListener implements app.section.Section.OnItemSelectedListener {


    public final ResultCallback callback;

    public SectionListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onItemSelected(int position) {
        callback.onResult(position);
    }
}
