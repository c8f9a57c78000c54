package com.dorrefen.bk.model.habitat;

import android.graphics.Path;

import app.support.DrawableIds;
import app.support.StringIds;
import com.dorrefen.bk.model.GameSession2;

/**
 * Fortress style: returns fixed string and drawable ids for the shared HabitatResources getters,
 * and reads its architect flag from the session features.
 */
class FortressHabitatStyle extends HabitatResources {

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdA()
	 */
	@Override
	public int getResourceIdA() {
		// The same id is returned by getResourceIdC, and getResourceIdB and getResourceIdD also
		// return one shared id.
		return StringIds.Vb;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdB()
	 */
	@Override
	public int getResourceIdB() {
		return StringIds.Mb;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdC()
	 */
	@Override
	public int getResourceIdC() {
		return StringIds.Vb;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdD()
	 */
	@Override
	public int getResourceIdD() {
		return StringIds.Mb;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdE()
	 */
	@Override
	public int getResourceIdE() {
		return StringIds.Xl;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdF()
	 */
	@Override
	public int getResourceIdF() {
		return StringIds.dj;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdG()
	 */
	@Override
	public int getResourceIdG() {
		return StringIds.tc;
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
		return StringIds.zr;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdJ()
	 */
	@Override
	public int getResourceIdJ() {
		return StringIds.Qb;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getExpansionName()
	 */
	@Override
	public String getExpansionName() {
		// Fixed key that sets this style apart from the "CityExpansion" and "MetropolisExpansion"
		// keys.
		return "FortressExpansion";
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdL()
	 */
	@Override
	public int getResourceIdL() {
		return StringIds.th;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdM()
	 */
	@Override
	public int getResourceIdM() {
		return StringIds.S3;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdN()
	 */
	@Override
	public int getResourceIdN() {
		return StringIds.W9;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdO()
	 */
	@Override
	public int getResourceIdO() {
		return StringIds.Z9;
	}
	
	@Override
	public String getConstructionName() {
		return "FortressConstruction";
	}
	
	@Override
	public int getResourceIdQ() {
		return StringIds.Md;
	}
	
	@Override
	public int getResourceIdR() {
		return DrawableIds.C0;
	}
	
	@Override
	public int getResourceIdS() {
		return DrawableIds.h1;
	}
	
	@Override
	public int getResourceIdT() {
		return StringIds.fm;
	}
	
	@Override
	public int getResourceIdU() {
		return StringIds.W3;
	}
	
	@Override
	public int getResourceIdV() {
		return StringIds.wd;
	}
	
	@Override
	public int getResourceIdW() {
		return DrawableIds.e5;
	}
	
	@Override
	public int getResourceIdX() {
		return StringIds.Rf;
	}
	
	@Override
	public int getResourceIdY() {
		return StringIds.jw;
	}
	
	@Override
	public int getResourceIdZ() {
		return StringIds.M3;
	}
	
	@Override
	public void drawMarker(Path path, float x, float y) {
		// Square marker, 1 unit per side, centred on (x, y). For x = 10, y = 4 it spans 9.5..10.5
		// by 3.5..4.5.
		path.addRect(x - 0.5f, y - 0.5f, x + 0.5f, y + 0.5f, Path.Direction.CW);
	}

	@Override
	public int getResourceIdA0() {
		return StringIds.ne;
	}

	@Override
	public int getResourceIdBa() {
		return DrawableIds.a;
	}

	@Override
	public int getResourceIdB0() {
		return StringIds.iq;
	}

	@Override
	public int getResourceIdCa() {
		return StringIds.L;
	}

	@Override
	public int getResourceIdC0() {
		return StringIds.hk;
	}

	@Override
	public int getResourceIdDa() {
		return StringIds.H;
	}

	@Override
	public int getResourceIdD0() {
		return StringIds.r;
	}

	@Override
	public int getResourceIdEa() {
		return DrawableIds.t7;
	}

	@Override
	public int getResourceIdE0() {
		return StringIds.Cm;
	}

	@Override
	public int getResourceIdFa() {
		return StringIds.bo;
	}

	@Override
	public int getResourceIdF0() {
		return StringIds.x;
	}

	@Override
	public int getResourceIdGa() {
		return StringIds.Sv;
	}

	@Override
	public int getResourceIdG0() {
		return StringIds.dt;
	}

	@Override
	public int getResourceIdHa() {
		return DrawableIds.S0;
	}

	@Override
	public int getResourceIdH0() {
		return StringIds.Z2;
	}

	@Override
	public int getResourceIdIa() {
		return DrawableIds.T0;
	}

	@Override
	public int getResourceIdI0() {
		return DrawableIds.J8;
	}

	@Override
	public int getResourceIdJa() {
		return StringIds.E4;
	}

	/**
	 * Read from the session on each call, so a change in the features shows up without a new
	 * instance.
	 */
	@Override
	public boolean isArchitectFeatureEnabled() {
		// This style reads featureArchitect, the metropolis style reads featureArchitectCity, and
		// the city style reads featureArchitectFortress.
		return GameSession2.getInstance().getDefaultValues().featureArchitect;
	}
	
	@Override
	public int getResourceIdKa() {
		return StringIds.k3;
	}
	
	@Override
	public int getResourceIdK0() {
		return DrawableIds.g7;
	}
	
	@Override
	public int getResourceIdLa() {
		return StringIds.sq;
	}
	
	@Override
	public int getResourceIdL0() {
		return DrawableIds.T8;
	}
	
	@Override
	public int getAngle() {
		// The other two styles return 45 here.
		return 0;
	}
	
	@Override
	public int getResourceIdNa() {
		return DrawableIds.f1;
	}
	
	@Override
	public int getResourceIdOa() {
		return StringIds.Q3;
	}
	
	@Override
	public int getResourceIdPa() {
		return StringIds.M5;
	}
	
	@Override
	public int getResourceIdQa() {
		return DrawableIds.W1;
	}
	
	@Override
	public int getResourceIdRa() {
		return StringIds.yr;
	}
	
	@Override
	public int getResourceIdSa() {
		return StringIds.qq;
	}
	
	@Override
	public int getResourceIdTa() {
		return StringIds.G8;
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
		return StringIds.Y8;
	}
	
	/**
	 * Returns the same id as getResourceIdVa.
	 */
	@Override
	public int getResourceIdXa() {
		return StringIds.Da;
	}
	
	@Override
	public int getResourceIdYa() {
		return DrawableIds.O2;
	}
	
	@Override
	public int getResourceIdZa() {
		return DrawableIds.T2;
	}
}
