package app.sectionlist;

import app.callback2.ResultCallback;

/**
 * Reports a section switch, with one callback for the list result and one for request errors.
 */
public interface SectionChangeCallback {

  void onSectionChanged(int sectionId, ResultCallback sectionListResultCallback, ResultCallback requestErrorCallback);
}
