package com.dorrefen.bk.model.habitat;

import android.graphics.Path;

import app.support.DrawableIds;
import app.support.StringIds;
import com.dorrefen.bk.model.GameSession2;

/**
 * City style: returns fixed string and drawable ids for the shared getters and draws a circle as
 * its map marker.
 */
class CityHabitatStyle extends HabitatResources {

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdA()
	 */
	@Override
	public int getResourceIdA() {
		// getResourceIdC returns the same id, and getResourceIdB and getResourceIdD also return
		// one shared id.
		return StringIds.A4;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdB()
	 */
	@Override
	public int getResourceIdB() {
		return StringIds.s4;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdC()
	 */
	@Override
	public int getResourceIdC() {
		return StringIds.A4;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdD()
	 */
	@Override
	public int getResourceIdD() {
		return StringIds.s4;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdE()
	 */
	@Override
	public int getResourceIdE() {
		return StringIds.gc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdF()
	 */
	@Override
	public int getResourceIdF() {
		return StringIds.mc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdG()
	 */
	@Override
	public int getResourceIdG() {
		return StringIds.vc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdH()
	 */
	@Override
	public int getResourceIdH() {
		return StringIds.qd;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdI()
	 */
	@Override
	public int getResourceIdI() {
		return StringIds.Dr;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdJ()
	 */
	@Override
	public int getResourceIdJ() {
		return StringIds.w4;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getExpansionName()
	 */
	@Override
	public String getExpansionName() {
		// Fixed key that sets this style apart from the fortress and metropolis keys.
		return "CityExpansion";
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdL()
	 */
	@Override
	public int getResourceIdL() {
		return StringIds.vh;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdM()
	 */
	@Override
	public int getResourceIdM() {
		return StringIds.Wb;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdN()
	 */
	@Override
	public int getResourceIdN() {
		return StringIds.V9;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdO()
	 */
	@Override
	public int getResourceIdO() {
		return StringIds.Y9;
	}
	
	@Override
	public String getConstructionName() {
		return "CityConstruction";
	}
	
	@Override
	public int getResourceIdQ() {
		return StringIds.Pd;
	}
	
	@Override
	public int getResourceIdR() {
		return DrawableIds.d3;
	}
	
	@Override
	public int getResourceIdS() {
		return DrawableIds.j1;
	}
	
	@Override
	public int getResourceIdT() {
		return StringIds.hm;
	}
	
	@Override
	public int getResourceIdU() {
		return StringIds.Yb;
	}
	
	@Override
	public int getResourceIdV() {
		return StringIds.Xb;
	}
	
	@Override
	public int getResourceIdW() {
		return DrawableIds.g5;
	}
	
	@Override
	public int getResourceIdX() {
		return StringIds.Uf;
	}
	
	@Override
	public int getResourceIdY() {
		return StringIds.kw;
	}
	
	@Override
	public int getResourceIdZ() {
		// The fortress style returns this same id from getResourceIdB.
		return StringIds.Mb;
	}
	
	@Override
	public void drawMarker(Path path, float x, float y) {
		// Circle with radius 0.75, so its diameter of 1.5 matches the metropolis triangle's width.
		path.addCircle(x, y, 0.75f, Path.Direction.CW);
	}

	@Override
	public int getResourceIdA0() {
		return StringIds.pe;
	}

	@Override
	public int getResourceIdBa() {
		return DrawableIds.c;
	}

	@Override
	public int getResourceIdB0() {
		return StringIds.kq;
	}

	@Override
	public int getResourceIdCa() {
		return StringIds.N;
	}

	@Override
	public int getResourceIdC0() {
		return StringIds.jk;
	}

	@Override
	public int getResourceIdDa() {
		return StringIds.J;
	}

	@Override
	public int getResourceIdD0() {
		return StringIds.t;
	}

	@Override
	public int getResourceIdEa() {
		return DrawableIds.v7;
	}

	@Override
	public int getResourceIdE0() {
		return StringIds.Em;
	}

	@Override
	public int getResourceIdFa() {
		// The double-underscore name is used as it stands in StringIds.
		return StringIds.do__2;
	}

	@Override
	public int getResourceIdF0() {
		return StringIds.y;
	}

	@Override
	public int getResourceIdGa() {
		return StringIds.Tv;
	}

	@Override
	public int getResourceIdG0() {
		return StringIds.ft;
	}

	@Override
	public int getResourceIdHa() {
		return DrawableIds.W0;
	}

	@Override
	public int getResourceIdH0() {
		return StringIds.Y2;
	}

	@Override
	public int getResourceIdIa() {
		return DrawableIds.X0;
	}

	@Override
	public int getResourceIdI0() {
		return DrawableIds.I8;
	}

	@Override
	public int getResourceIdJa() {
		return StringIds.F4;
	}

	@Override
	public boolean isArchitectFeatureEnabled() {
		// The city style reads featureArchitectFortress, not featureArchitectCity, which is the
		// flag the metropolis style reads.
		return GameSession2.getInstance().getDefaultValues().featureArchitectFortress;
	}
	
	@Override
	public int getResourceIdKa() {
		return StringIds.n3;
	}
	
	@Override
	public int getResourceIdK0() {
		return DrawableIds.i7;
	}
	
	@Override
	public int getResourceIdLa() {
		return StringIds.uq;
	}
	
	@Override
	public int getResourceIdL0() {
		return DrawableIds.V8;
	}
	
	@Override
	public int getAngle() {
		// Same angle as the metropolis style; the fortress style returns 0.
		return 45;
	}

	@Override
	public int getResourceIdNa() {
		return DrawableIds.c3;
	}

	@Override
	public int getResourceIdOa() {
		return StringIds.Pb;
	}

	@Override
	public int getResourceIdPa() {
		return StringIds.O5;
	}

	@Override
	public int getResourceIdQa() {
		return DrawableIds.V1;
	}
	
	@Override
	public int getResourceIdRa() {
		return StringIds.Cr;
	}

	@Override
	public int getResourceIdSa() {
		return StringIds.Hq;
	}

	@Override
	public int getResourceIdTa() {
		return StringIds.F8;
	}

	@Override
	public int getResourceIdUa() {
		return StringIds.jq;
	}

	@Override
	public int getResourceIdVa() {
		return StringIds.Da;
	}
	
	@Override
	public int getResourceIdWa() {
		return StringIds.Z8;
	}
	
	@Override
	public int getResourceIdXa() {
		// Returns the same id as getResourceIdVa.
		return StringIds.Da;
	}
	
	@Override
	public int getResourceIdYa() {
		return DrawableIds.R2;
	}
	
	@Override
	public int getResourceIdZa() {
		return DrawableIds.S2;
	}
}
