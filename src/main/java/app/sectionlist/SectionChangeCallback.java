package app.sectionlist;

import app.callback2.ResultCallback;

/**
 * Sends the purchase of a free habitat for the given price; the result goes to onSuccess, a failure
 * to onFailure.
 */
public interface SectionChangeCallback {

  void purchase(int price, ResultCallback onSuccess, ResultCallback onFailure);
}
