/*
 * A three-row list section for a habitat's building screen: a header with the habitat's icon, name
 * and points, a row of the habitat's resource amounts, and a footer whose info text depends on a
 * building key. The fixed row list drives item count, cell class, selectability and binding, and
 * each CellType constant binds its own row. Header and resource rows are selectable, and a
 * selection runs the given action without passing the position. Resource types and a feature flag
 * are read from the current game session on every bind.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import android.content.Context;

import app.callback2.Action;

import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.section.Section;
import app.support.StringIds;
import app.ui.util.ResourceValueViews;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.LinkedList;
import java.util.List;

import ui.cells.ResourceCell;

public class PlayerBuildingResourcesSection extends Section {
	/**
	 * Maps row index to row type; it is filled once in the constructor and always holds header,
	 * resources and footer in that order.
	 */
	private final List<CellType> cellTypes = new LinkedList<>();
	private final OwnedHabitat habitat;
	private final HabitatResourceMap habitatResources;
	private final int gameResourceId;
	private final String footerKey;

	public PlayerBuildingResourcesSection(OwnedHabitat habitat, int gameResourceId, String footerKey, Action selectionCallback) {
		this.habitat = habitat;
		// The habitat must be non-null; its resource map is fetched once here and reused for every
		// bind.
		this.habitatResources = habitat.getResources();
		this.gameResourceId = gameResourceId;
		this.footerKey = footerKey;
		buildCellTypes();
		// The listener ignores the position, so every selectable row runs the same action.
		setSelectionListener(position -> runCallback(selectionCallback, position));
	}

	@Override
	public Object getItem(int row) {
		CellType cellType = cellTypes.get(row);

		switch (cellType) {
			case HEADER:
				return habitat;
			case RESOURCES:
				return habitatResources;
			case FOOTER:
				Object footerItem = NO_HEADER;
				// Only the five known keys map to an info string; any other key leaves NO_HEADER
				// as the item. A null key throws NullPointerException in the String switch.
				switch (footerKey) {
					case "GlobalRubyStore":
						footerItem = StringIds.ruby_store_info;
						break;
					case "GlobalSapphireStore":
						footerItem = StringIds.sapphire_store_info;
						break;
					case "GlobalEmeraldStore":
						footerItem = StringIds.emerald_store_info;
						break;
					case "GlobalEventShop":
						footerItem = StringIds.event_shop_info;
						break;
					case "GlobalEventBuilding":
						footerItem = StringIds.event_building_info;
						break;
				}
				return footerItem;
		}
		// Reached only if a CellType constant has no case above.
		throw new DumbDeveloperException("You have to add comparable item for cell position " + row);
	}

	private void buildCellTypes() {
		cellTypes.clear();
		cellTypes.add(CellType.HEADER);
		cellTypes.add(CellType.RESOURCES);
		cellTypes.add(CellType.FOOTER);
	}

	private static void runCallback(Action callback, int position) {
		callback.call();
	}

	private enum CellType {
		HEADER(true) {
			@Override
			protected void bindView(ICell cell, Context context, PlayerBuildingResourcesSection section) {
				MainCell mainCell = (MainCell) cell;
				mainCell.setImageRes(PlayerBuildingResourcesSection.getHabitat(section).getPublicType().res.iconRes());
				mainCell.setTitle(PlayerBuildingResourcesSection.getHabitat(section).getDisplayName());
				ResourceManager localizer = ResourceManager.getInstance();
				// The subtitle shows the habitat's points with a thousands separator inside the
				// localized points format.
				mainCell.setSubtitle(localizer.getFormattedStringFromContext(context, StringIds.points_format, localizer.formatNumberWithSeparator(PlayerBuildingResourcesSection.getHabitat(section).getPoints())));
				mainCell.setContentVisible(false, false);
			}
		},
		RESOURCES(true) {
			@Override
			protected void bindView(ICell cell, Context context, PlayerBuildingResourcesSection section) {
				ResourceCell resourceCell = (ResourceCell) cell;
				resourceCell.setContentVisible(true, false);
				// The resource row receives the habitat's resources, all resource types of the
				// current game state, the session feature flag and the resource id given to the
				// constructor.
				ResourceValueViews.addResourceViews(context, resourceCell, PlayerBuildingResourcesSection.getHabitatResources(section), PlayerBuildingResourcesSection.getResourceTypes(), PlayerBuildingResourcesSection.hasFeatureEnabled(), PlayerBuildingResourcesSection.getGameResourceId(section));
			}

			@Override
			protected Class getCellClass() {
				return ResourceCell.class;
			}
		},
		FOOTER {
			@Override
			protected void bindView(ICell cell, Context context, PlayerBuildingResourcesSection section) {
				// Defaults to the generic building info text; the five known keys override it with
				// their own text, as in getItem.
				int footerStringId = StringIds.player_building_info;
				switch (PlayerBuildingResourcesSection.getFooterKey(section)) {
					case "GlobalRubyStore":
						footerStringId = StringIds.ruby_store_info;
						break;
					case "GlobalSapphireStore":
						footerStringId = StringIds.sapphire_store_info;
						break;
					case "GlobalEmeraldStore":
						footerStringId = StringIds.emerald_store_info;
						break;
					case "GlobalEventShop":
						footerStringId = StringIds.event_shop_info;
						break;
					case "GlobalEventBuilding":
						footerStringId = StringIds.event_building_info;
						break;
				}

				MainCell mainCell = (MainCell) cell;
				// Only a positive string id is set on the cell; otherwise the subtitle is left as
				// it was.
				if (footerStringId > 0) {
					mainCell.setSubtitleRes(context, footerStringId);
				}
				mainCell.setContentVisible(false, false);
			}
		};

		private final boolean mIsClickable;

		/**
		 * The no-argument constructor makes a row non-clickable, which here applies only to
		 * FOOTER.
		 */
		CellType() {
			this(false);
		}

		CellType(boolean isClickable) {
			mIsClickable = isClickable;
		}

		protected abstract void bindView(ICell cell, Context context, PlayerBuildingResourcesSection section);

		protected Class getCellClass() {
			return MainCell.class;
		}

		protected boolean isClickable() {
			return mIsClickable;
		}
	}

	@Override
	public void bindCell(ICell cell, int row, Context context) {
		CellType cellType = cellTypes.get(row);
		cellType.bindView(cell, context, this);
	}

	@Override
	public int itemCount2() {
		return cellTypes.size();
	}

	@Override
	public Class cellClass(int row) {
		return cellTypes.get(row).getCellClass();
	}

	@Override
	public String sectionName() {
		return "PlayerBuildingResourcesSection";
	}

	@Override
	protected boolean isItemSelectable(int position) {
		// With the fixed layout, rows 0 and 1 are selectable and row 2 is not.
		return cellTypes.get(position).isClickable();
	}

	static int getGameResourceId(PlayerBuildingResourcesSection section) {
		return section.gameResourceId;
	}

	static String getFooterKey(PlayerBuildingResourcesSection section) {
		return section.footerKey;
	}

	static HabitatResourceMap getHabitatResources(PlayerBuildingResourcesSection section) {
		return section.habitatResources;
	}

	static OwnedHabitat getHabitat(PlayerBuildingResourcesSection section) {
		return section.habitat;
	}

	/**
	 * These are read from the current session on each call, so a later session or game model
	 * change is reflected here.
	 */
	static GameResourceList getResourceTypes() {
		GameModel gameData = GameSession2.getInstance().getGameState();
		// Each call reads the game state anew, so the session must already hold one when a
		// resource row binds.
		return gameData.resources;
	}

	static boolean hasFeatureEnabled() {
		return GameSession2.getInstance().hasGlobalSilver();
	}
}
