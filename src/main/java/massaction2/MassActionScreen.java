package massaction2;

import com.dorrefen.bk.ui.main.background.BackgroundView;

/**
 * A mass-action screen as its presenter drives it: the mass-action view, whose loading the
 * background presenter shows and hides.
 */
public interface MassActionScreen extends MassActionView, BackgroundView {
}
