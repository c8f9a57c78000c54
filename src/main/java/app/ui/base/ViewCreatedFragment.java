/*
 * Fragment base that always reports showing the bottom bar, and sets viewCreated before the
 * superclass onViewCreated runs, so code in that call already sees it as true.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.view.lifecycle.ViewLifecycle;

import mvp.MvpView;

public abstract class ViewCreatedFragment<P extends ViewLifecycle, V extends MvpView>
    extends FragmentRequest<P, V> {

  @Override
  public final boolean showsBottomBar() {
    return true;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    this.viewCreated = true;
    super.onViewCreated(view, savedInstanceState);
  }
}
