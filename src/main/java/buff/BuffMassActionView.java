package buff;

import android.util.SparseArray;

import app.callback2.Action;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Buff;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

/**
 * View contract that the buff presenter drives: it builds the sections and shows the cost
 * confirmations.
 */
interface BuffMassActionView extends MassActionView {

	/**
	 * Sets content sections with list of habitats and set of selected habitats.
	 * 
	 * @param habitats
	 *            List of habitats.
	 * @param selectedIds
	 *            Set of selected habitats.
	 */
	void setSections(List<OwnedHabitat> habitats, Buff buff, Set<Integer> selectedIds, SparseArray resourceRows, Set<PublicHabitat.Type.PublicType> marchedToSelectedHabitats);

	/**
	 * Creates and shows a confirmation dialog for selected mass action.
	 * 
	 * @param totalPrice
	 *            Total amount of gold that the action will spend.
	 */
	void showConfirmDialog(int totalPrice, Action listener);

	/**
	 * Creates and shows a confirmation dialog for selected mass action.
	 * 
	 * @param totalPrice
	 *            Total amount of gold that the action will spend.
	 */
	void showPremiumConfirmDialog(int totalPrice, Action listener);

}
