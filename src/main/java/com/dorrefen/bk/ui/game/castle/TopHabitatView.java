/*
 * Declares a view type that adds nothing to MvpView.
 */
package com.dorrefen.bk.ui.game.castle;

import mvp.MvpView;

public interface TopHabitatView extends MvpView {
}
