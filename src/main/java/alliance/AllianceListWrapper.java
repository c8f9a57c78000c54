/*
 * Adapts an AllianceCollection to ItemProvider, resolving each list position to an alliance by its
 * id.
 */
package alliance;

import app.section.ItemProvider;

import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceCollection;

public class AllianceListWrapper implements ItemProvider<Alliance> {
	private final AllianceCollection allianceModel;
	
	public AllianceListWrapper(AllianceCollection allianceModel) {
		this.allianceModel = allianceModel;
	}
	@Override
	public Alliance get(int index) {
		// Position i maps to ids[i], so an index outside the id array throws.
		int[] ids = allianceModel.getIds();
		return allianceModel.findById(ids[index]);
	}
	@Override
	public int size() {
		return allianceModel.size();
	}

}
