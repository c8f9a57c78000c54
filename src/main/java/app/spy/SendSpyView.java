/*
 * View contract for the spy screen: showSections receives the source, the target and optional
 * dialog args carrying error text.
 */
package app.spy;

import app.combat.TransitView;
import dialog.DialogArgs;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;

public interface SendSpyView extends TransitView {
  void showSections(OwnedHabitat habitatModel, PublicHabitat target, DialogArgs provided);
}
