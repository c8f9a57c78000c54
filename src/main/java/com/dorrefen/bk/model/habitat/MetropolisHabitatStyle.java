package com.dorrefen.bk.model.habitat;

import android.graphics.Path;

import app.support.DrawableIds;
import app.support.StringIds;
import com.dorrefen.bk.model.GameSession2;

/**
 * Metropolis style: returns fixed string and drawable ids for the shared getters and draws a
 * triangle as its map marker.
 */
class MetropolisHabitatStyle extends HabitatResources {

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#drawMarker(android.graphics.Path, float, float)
	 */
	@Override
	public void drawMarker(Path path, float x, float y) {
		// Half-extent 0.75, so the triangle is 1.5 units wide and 1.5 units tall, a bit larger
		// than the 1-unit fortress square.
		float top = (y - 0.75f);
		float bottom = (y + 0.75f);
		float left = (x - 0.75f);
		float right = (x + 0.75f);

		// Even-odd filling affects only overlapping shapes that are added to the same path.
		path.setFillType(Path.FillType.EVEN_ODD);
		// Apex at top centre, then bottom right and bottom left. For (0, 0) the points are (0,
		// -0.75), (0.75, 0.75) and (-0.75, 0.75).
		path.moveTo(x, top);
		path.lineTo(right, bottom);
		path.lineTo(left, bottom);
		path.lineTo(x, top);
		path.close();
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdA()
	 */
	@Override
	public int getResourceIdA() {
		// getResourceIdC returns the same id, and getResourceIdB and getResourceIdD also return
		// one shared id.
		return StringIds.Ca;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdB()
	 */
	@Override
	public int getResourceIdB() {
		return StringIds.ug;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdC()
	 */
	@Override
	public int getResourceIdC() {
		return StringIds.Ca;
	}
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdD()
	 */
	@Override
	public int getResourceIdD() {
		return StringIds.ug;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdE()
	 */
	@Override
	public int getResourceIdE() {
		return StringIds.cc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdF()
	 */
	@Override
	public int getResourceIdF() {
		return StringIds.kc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdG()
	 */
	@Override
	public int getResourceIdG() {
		return StringIds.uc;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdH()
	 */
	@Override
	public int getResourceIdH() {
		// All three styles return this same id here.
		return StringIds.qd;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdI()
	 */
	@Override
	public int getResourceIdI() {
		return StringIds.Br;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdJ()
	 */
	@Override
	public int getResourceIdJ() {
		return StringIds.vg;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getExpansionName()
	 */
	@Override
	public String getExpansionName() {
		// Fixed key for this style, separate from the ones used by the fortress and city styles.
		return "MetropolisExpansion";
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdL()
	 */
	@Override
	public int getResourceIdL() {
		return StringIds.uh;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdM()
	 */
	@Override
	public int getResourceIdM() {
		return StringIds.B4;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdN()
	 */
	@Override
	public int getResourceIdN() {
		return StringIds.X9;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.habitat.HabitatResources#getResourceIdO()
	 */
	@Override
	public int getResourceIdO() {
		return StringIds.aa;
	}
	
	@Override
	public String getConstructionName() {
		return "MetropolisConstruction";
	}
	
	@Override
	public int getResourceIdQ() {
		return StringIds.Od;
	}
	
	@Override
	public int getResourceIdR() {
		return DrawableIds.o1;
	}
	
	@Override
	public int getResourceIdS() {
		return DrawableIds.i1;
	}
	
	@Override
	public int getResourceIdT() {
		return StringIds.gm;
	}
	
	@Override
	public int getResourceIdU() {
		return StringIds.C4;
	}
	
	@Override
	public int getResourceIdV() {
		return StringIds.r4;
	}
	
	@Override
	public int getResourceIdW() {
		return DrawableIds.f5;
	}
	
	@Override
	public int getResourceIdX() {
		return StringIds.Sf;
	}
	
	@Override
	public int getResourceIdY() {
		return StringIds.ow;
	}
	
	@Override
	public int getResourceIdZ() {
		// The city style returns this same id from getResourceIdB.
		return StringIds.s4;
	}

	@Override
	public int getResourceIdA0() {
		return StringIds.oe;
	}

	@Override
	public int getResourceIdBa() {
		return DrawableIds.b;
	}

	@Override
	public int getResourceIdB0() {
		return StringIds.re;
	}

	@Override
	public int getResourceIdCa() {
		return StringIds.M;
	}

	@Override
	public int getResourceIdC0() {
		return StringIds.ik;
	}

	@Override
	public int getResourceIdDa() {
		return StringIds.I;
	}

	@Override
	public int getResourceIdD0() {
		return StringIds.s;
	}

	@Override
	public int getResourceIdEa() {
		return DrawableIds.u7;
	}

	@Override
	public int getResourceIdE0() {
		return StringIds.Dm;
	}

	@Override
	public int getResourceIdFa() {
		return StringIds.co;
	}

	@Override
	public int getResourceIdF0() {
		return StringIds.A;
	}

	@Override
	public int getResourceIdGa() {
		return StringIds.cr;
	}

	@Override
	public int getResourceIdG0() {
		return StringIds.et;
	}

	@Override
	public int getResourceIdHa() {
		return DrawableIds.U0;
	}

	@Override
	public int getResourceIdH0() {
		return StringIds.X2;
	}

	@Override
	public int getResourceIdIa() {
		return DrawableIds.V0;
	}

	@Override
	public int getResourceIdI0() {
		return DrawableIds.H8;
	}

	@Override
	public int getResourceIdJa() {
		return StringIds.l3;
	}

	@Override
	public boolean isArchitectFeatureEnabled() {
		// This flag is named "City" but belongs to the metropolis style, so it is not the flag
		// that CityHabitatStyle reads.
		return GameSession2.getInstance().getDefaultValues().featureArchitectCity;
	}
	
	@Override
	public int getResourceIdKa() {
		return StringIds.m3;
	}
	
	@Override
	public int getResourceIdK0() {
		return DrawableIds.h7;
	}
	
	@Override
	public int getResourceIdLa() {
		return StringIds.tq;
	}
	
	@Override
	public int getResourceIdL0() {
		return DrawableIds.U8;
	}

	@Override
	public int getAngle() {
		// The city style also returns 45 here, and the fortress style returns 0.
		return 45;
	}
	
	@Override
	public int getResourceIdNa() {
		return DrawableIds.n1;
	}
	
	@Override
	public int getResourceIdOa() {
		return StringIds.v4;
	}
	
	@Override
	public int getResourceIdPa() {
		return StringIds.N5;
	}
	
	@Override
	public int getResourceIdQa() {
		return DrawableIds.U1;
	}
	
	@Override
	public int getResourceIdRa() {
		return StringIds.Ar;
	}
	
	@Override
	public int getResourceIdSa() {
		return StringIds.rq;
	}
	
	@Override
	public int getResourceIdTa() {
		return StringIds.H8;
	}
	
	@Override
	public int getResourceIdUa() {
		// getResourceIdUa, getResourceIdVa and getResourceIdXa return the same ids in all three
		// styles.
		return StringIds.jq;
	}
	
	@Override
	public int getResourceIdVa() {
		return StringIds.Da;
	}
	
	@Override
	public int getResourceIdWa() {
		return StringIds.iu;
	}
	
	@Override
	public int getResourceIdXa() {
		return StringIds.Da;
	}
	
	@Override
	public int getResourceIdYa() {
		return DrawableIds.P2;
	}
	
	@Override
	public int getResourceIdZa() {
		return DrawableIds.Q2;
	}
}
