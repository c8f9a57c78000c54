/*
 * Wraps one cell and its root view as a RecyclerView holder and wires click and long-click actions
 * onto that view. A click is handled through an Rx subscription whose Disposable goes back to the
 * caller to dispose. A long click uses a plain listener.
 */
package app.section;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import app.callback2.Action;
import app.log.Logger;
import io.reactivex.disposables.Disposable;

public class CellHolder extends RecyclerView.ViewHolder {
  public final ICell cell;
  private final View itemView;

  public CellHolder(final ICell cell, final View itemView) {
    super(itemView);
    this.cell = cell;
    this.itemView = itemView;
  }

  /**
   * A null action only marks the view unclickable and returns null, so callers must null-check the
   * result before tracking it.
   */
  public Disposable bindClick(final Action action) {
    if (action == null) {
      itemView.setClickable(false);
      return null;
    }

    itemView.setClickable(true);

    // ignore repeated clicks within one second
    return app.view.rx.ViewUtils.clicks(itemView).throttleFirst(1L, TimeUnit.SECONDS)
        .subscribe(unit -> performClick(action, unit), CellHolder::logError);
  }

  private static void logError(final Throwable throwable) {
    Logger.tag("CellHolder").error(throwable);
  }

  public void bindLongClick(final Action callback) {
    if (callback == null) {
      itemView.setLongClickable(false);
    } else {
      itemView.setLongClickable(true);
      itemView.setOnLongClickListener(v -> onLongClick(callback, v));
    }
  }

  private static void performClick(final Action action, final Unit unit) {
    action.call();
  }

  private static boolean onLongClick(final Action callback, final View v) {
    callback.call();
    // Returning true consumes the long press, so the view does not also deliver a normal click for
    // it.
    return true;
  }
}
