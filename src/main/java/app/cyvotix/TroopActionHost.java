/*
 * MvpView that exposes the TroopActionListener used for its troop actions.
 */
package app.cyvotix;

import mvp.MvpView;

public interface TroopActionHost extends MvpView {

    TroopActionListener getTroopActionListener();

}
