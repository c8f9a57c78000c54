/*
 * View callbacks that the compose presenters drive: build the input section, and close with a
 * result.
 */
package app.forum.compose;

import mvp.MvpView;

public interface CreateMessageView extends MvpView {
  void showTextInput(String s);

  void closeWithResult();
}
