/*
 * MVP view contract that receives an untyped list of items to display.
 */
package app.listeners;

import mvp.MvpView;

import java.util.List;

public interface ItemsListener extends MvpView {
  void setItems(List items);
}
