/*
 * Shows sliders and fill-up buttons for choosing amounts of one or two resources toward a
 * conquest. It also shows a cell stating the required amounts and an optional newbie-protection
 * note. Each resourcePairs entry maps a resource id to a Pair of the habitat's Resource and an
 * Integer required amount; index 0 is the primary resource and index 1 the secondary. allCellTypes
 * fixes the display order, and visibleCellTypes holds the controls currently enabled.
 * setAvailableAmount sets a cap that bounds every slider together with the habitat holdings.
 * Slider moves and fill-up clicks write into the passed-in selectedAmounts, which goes to
 * changeListener after each change. A nonzero choice on one resource disables the other resource's
 * controls.
 */
package com.dorrefen.bk.ui.game.castle.interaction.sections;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.section.Section;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;

import app.callback2.ResultCallback;

import app.model.collections.GameResourceList;
import app.support.StringIds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Section for selecting the available conquer resources.
 */
public class AvailableConquerResourcesSection extends Section {

  /**
   * Cell types whose slider and fill-up controls are currently enabled.
   */
  private final List<CellType> visibleCellTypes = new ArrayList<>();
  /** The full list of displayed cell types, in display order. */
  private final List<CellType> allCellTypes = new LinkedList<>();
  /** Defines the layout id for the header. */
  private final int layoutId;

  /** Defines which resources are handled. */
  private final SparseArray resourcePairs;
  /** Defines the new selected resources. */
  private final SparseIntArray selectedAmounts;

  /**
   * The cap set by setAvailableAmount. It is 0 until that method is called; visibleCellTypes
   * starts empty, so every control stays disabled until then.
   */
  private int selectedAmount;
  /** Specifies if the newbie protection cell should be displayed. */
  private final boolean showNewbieProtection;
  /** Callback for any change. */
  private final ResultCallback changeListener;
  /** The newbie protection points needed for conquering. */
  private final int newbieProtectionPoints;
  /** Specifies if this representation has a second resource to handle. */
  private final boolean hasSecondaryResource;

  /**
   * Game resource list where the image ids can be taken from.
   */
  private final GameResourceList gameResources;

  public AvailableConquerResourcesSection(
      final int layoutId,
      final SparseArray resourcePairs,
      final SparseIntArray selectedAmounts,
      final boolean showNewbieProtection,
      final boolean needMoreCuImageCell,
      final ResultCallback changeListener) {
    this.layoutId = layoutId;
    this.resourcePairs = resourcePairs;
    this.selectedAmounts = selectedAmounts;
    this.showNewbieProtection = showNewbieProtection;
    this.changeListener = changeListener;

    this.newbieProtectionPoints =
        GameSession2.getInstance().getDefaultValues().newbieProtectionConquestPoints;

    // Must be set before buildCellTypes, which reads it to add the secondary cells.
    this.hasSecondaryResource = resourcePairs.size() > 1;
    this.gameResources = GameSession2.getInstance().getGameState().resources;

    buildCellTypes(needMoreCuImageCell);
  }

  /**
   * Sets the clickable/active cell types.
   *
   * @param cellType the clicked cell type.
   */
  private void setSliderCellTypes(final CellType cellType) {
    // Any type other than PRIMARY_SLIDER enables the secondary pair. Fill-up cells pass their
    // slider type, so both members of a pair switch together.
    if (cellType == CellType.PRIMARY_SLIDER) {
      this.visibleCellTypes.clear();
      this.visibleCellTypes.add(CellType.PRIMARY_SLIDER);
      this.visibleCellTypes.add(CellType.PRIMARY_FILL_UP);
    } else {
      this.visibleCellTypes.clear();
      this.visibleCellTypes.add(CellType.SECONDARY_SLIDER);
      this.visibleCellTypes.add(CellType.SECONDARY_FILL_UP);
    }
    refreshSliderCells();
  }

  /**
   * resourceCellType is the slider type, so the button follows its slider's enablement. The click
   * action is attached only while the slider is enabled, and the button is enabled only when the
   * habitat also holds some of the resource.
   */
  private void bindFillUpButtons(
      final ICell cell,
      final Context context,
      final CellType resourceCellType) {
    // load Cell info
    final int resourceId = this.resourcePairs.keyAt(CellType.getResourceIndex(resourceCellType));
    final Resource complementaryResource =
        (Resource) ((Pair) this.resourcePairs.valueAt(CellType.getResourceIndex(resourceCellType))).first;

    // configure cell
    final ButtonsCell buttonsCell = (ButtonsCell) cell;
    final ButtonsCell.ButtonItem builder = new ButtonsCell.ButtonItem(context, StringIds.FILL_UP_BUTTON);
    if (this.visibleCellTypes.contains(resourceCellType)) {
      builder.setAction(() -> onFillUpClicked(resourceCellType, resourceId));
    }

    builder.setEnabled(
        this.visibleCellTypes.contains(resourceCellType) && complementaryResource.getAmount() > 0);

    buttonsCell.setButtons(builder);
  }

  private void bindSliderCell(final ICell cell, final CellType resourceCellType) {
    // load Cell data
    final int resourceId = this.resourcePairs.keyAt(CellType.getResourceIndex(resourceCellType));
    final Resource complementaryResource =
        (Resource) ((Pair) this.resourcePairs.valueAt(CellType.getResourceIndex(resourceCellType))).first;


    // The slider range runs from 0 to min(cap, holdings), while setMaxAmount receives the full
    // holdings.
    final int max = clampAmount(resourceId);

    // configure cell
    final ResourceCell resourceCell = (ResourceCell) cell;
    resourceCell.reset();
    resourceCell.initializeListeners2();
    resourceCell.setMaxAmount(complementaryResource.getAmount());
    resourceCell.setRange(0, max);
    // SparseIntArray.get returns 0 for an unselected resource, so the slider starts at 0.
    resourceCell.setValue(getSelectedAmount(resourceId));
    final GameResource gameResource = (GameResource) gameResources.findById(resourceId);
    if (gameResource != null) {
      resourceCell.setThumbDrawable(gameResource.getIconId());
    }
    resourceCell.setValueListener(
        selectedAmount -> onSliderChanged(resourceCellType, resourceId, (Integer) selectedAmount));
    resourceCell.setEnabled(
        this.visibleCellTypes.contains(resourceCellType) && complementaryResource.getAmount() > 0);
  }

  /**
   * Returns min(cap, habitat holdings). For example, a cap of 500 with 320 held gives 320. The
   * lookup is by resource id, not by index.
   */
  private int clampAmount(final int resourceId) {
    final Resource complementaryResource =
        (Resource) ((Pair) this.resourcePairs.get(resourceId)).first;
    // make sure max is only as high as the available habitat resources
    final int maxFromHabitat = complementaryResource.getAmount();
    return this.selectedAmount <= maxFromHabitat ? this.selectedAmount : maxFromHabitat;
  }

  /**
   * A positive cap enables every slider and fill-up cell; a cap of 0 or less leaves none enabled.
   */
  private void resetVisibleCells() {
    this.visibleCellTypes.clear();
    if (selectedAmount > 0) {
      this.visibleCellTypes.add(CellType.PRIMARY_SLIDER);
      this.visibleCellTypes.add(CellType.PRIMARY_FILL_UP);
      if (this.hasSecondaryResource) {
        this.visibleCellTypes.add(CellType.SECONDARY_SLIDER);
        this.visibleCellTypes.add(CellType.SECONDARY_FILL_UP);
      }
    }
  }

  /**
   * Constructs all the cell types over which the section calculates the item count.
   *
   * @param needMoreCu whether the required-to-capture cell is shown first
   */
  private void buildCellTypes(boolean needMoreCu) {
    // The required-amounts cell goes first when needMoreCu is set, otherwise after the sliders.
    // For example, with two resources, no needMoreCu and newbie protection the order is
    // PRIMARY_SLIDER, PRIMARY_FILL_UP, SECONDARY_SLIDER, SECONDARY_FILL_UP, REQUIRED_TO_CAPTURE,
    // NEWBIE_PROTECTION.
    if (needMoreCu) {
      this.allCellTypes.add(CellType.REQUIRED_TO_CAPTURE);
    }
    this.allCellTypes.add(CellType.PRIMARY_SLIDER);
    this.allCellTypes.add(CellType.PRIMARY_FILL_UP);
    if (this.hasSecondaryResource) {
      this.allCellTypes.add(CellType.SECONDARY_SLIDER);
      this.allCellTypes.add(CellType.SECONDARY_FILL_UP);
    }
    if (!needMoreCu) {
      this.allCellTypes.add(CellType.REQUIRED_TO_CAPTURE);
    }
    if (this.showNewbieProtection) {
      this.allCellTypes.add(CellType.NEWBIE_PROTECTION);
    }
  }

  /**
   * Enables only the clicked resource's pair and then sets its amount to the clamped maximum. If
   * that maximum is 0, setSelectedAmount clears all selections instead.
   */
  private void onFillUpClicked(final CellType resourceCellType, final int resourceId) {
    setSliderCellTypes(resourceCellType);
    setSelectedAmount(resourceId, clampAmount(resourceId));
    notifyItemClicked(this.allCellTypes.indexOf(CellType.PRIMARY_SLIDER));
  }

  private void onSliderChanged(
      final CellType resourceCellType, final int resourceId, final Integer selectedAmount) {
    // check if need to reset all visible cell types depending on the slider value
    if (selectedAmount > 0) {
      setSliderCellTypes(resourceCellType);
    } else {
      resetVisibleCells();
    }
    setSelectedAmount(resourceId, selectedAmount);
  }

  private void refreshSliderCells() {
    // refresh UI
    notifyItemClicked(this.allCellTypes.indexOf(CellType.PRIMARY_SLIDER));
    notifyItemClicked(this.allCellTypes.indexOf(CellType.PRIMARY_FILL_UP));
    notifyItemClicked(this.allCellTypes.indexOf(CellType.SECONDARY_SLIDER));
    notifyItemClicked(this.allCellTypes.indexOf(CellType.SECONDARY_FILL_UP));
  }

  private void setSelectedAmount(final int resourceId, final int amount) {
    // A positive amount is stored under its resource id. Zero or less clears the selections of
    // both resources and recomputes the enabled controls from the cap.
    if (amount > 0) {
      // store new amount
      this.selectedAmounts.put(resourceId, amount);
    } else {
      this.selectedAmounts.clear();
      resetVisibleCells();
      // reset Ui
      notifyItemClicked(this.allCellTypes.indexOf(CellType.PRIMARY_SLIDER));
      notifyItemClicked(this.allCellTypes.indexOf(CellType.PRIMARY_FILL_UP));
      if (this.hasSecondaryResource) {
        notifyItemClicked(this.allCellTypes.indexOf(CellType.SECONDARY_SLIDER));
        notifyItemClicked(this.allCellTypes.indexOf(CellType.SECONDARY_FILL_UP));
      }
    }

    // callback
    this.changeListener.onResult(selectedAmounts);
  }

  public void setAvailableAmount(final int amount) {
    this.selectedAmount = amount;
    // Compares the new cap with the first stored selection. For example, with 400 selected and a
    // new cap of 300, the selection is cleared, the listener gets an empty map, and both pairs are
    // re-enabled because 300 > 0.
    final boolean isLowerThanCurrent =
        !(this.selectedAmounts.size() <= 0) && this.selectedAmount < this.selectedAmounts.valueAt(0);
    if (amount == 0 || isLowerThanCurrent) {
      this.visibleCellTypes.clear();
      this.selectedAmounts.clear();
      this.changeListener.onResult(selectedAmounts);
    }

    // Recomputed only when nothing is enabled, so a kept selection keeps its single enabled pair.
    if (this.visibleCellTypes.isEmpty()) {
      resetVisibleCells();
    }
  }

  @Override
  public void bindCell(ICell cell, final int position, Context context) {
    final CellType cellType = this.allCellTypes.get(position);
    if (cell instanceof BaseCell) {
      // Only the last fill-up cell (secondary when present, else primary) shows its content area.
      boolean visible =
          this.hasSecondaryResource
              ? cellType == CellType.SECONDARY_FILL_UP
              : cellType == CellType.PRIMARY_FILL_UP;
      ((BaseCell) cell).setContentVisible(visible, false);
    }
    cellType.bindCell(cell, context, this);
  }

  /**
   * Returns 0 when the resource has no selection.
   */
  private int getSelectedAmount(final int resourceId) {
    return this.selectedAmounts.get(resourceId);
  }

  @Override
  public Object getItem(int position) {
    return Section.NO_HEADER;
  }

  @Override
  protected int headerResId() {
    return this.layoutId;
  }

  @Override
  public int itemCount2() {
    return this.allCellTypes.size();
  }

  @Override
  public Class cellClass(int position) {
    return this.allCellTypes.get(position).getCellClass();
  }

  @Override
  public String sectionName() {
    return "AvailableConquerResourcesSection";
  }

  /**
   * The constructor argument indexes resourcePairs by position: 0 for the primary resource, 1 for
   * the secondary, and -1 for cells not tied to a resource.
   */
  private enum CellType {
    PRIMARY_FILL_UP(0) {
      @Override
      protected Class getCellClass() {
        return ButtonsCell.class;
      }

      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          AvailableConquerResourcesSection resourceConquerSection) {
        // Passes the slider type so this button's enablement follows the primary slider.
        resourceConquerSection.bindFillUpButtons(cell, context, AvailableConquerResourcesSection.CellType.PRIMARY_SLIDER);
      }
    },
    PRIMARY_SLIDER(0) {
      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          AvailableConquerResourcesSection resourceConquerSection) {
        resourceConquerSection.bindSliderCell(cell, this);
      }

      @Override
      protected Class getCellClass() {
        return ResourceCell.class;
      }
    },
    SECONDARY_SLIDER(1) {
      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          AvailableConquerResourcesSection resourceConquerSection) {
        resourceConquerSection.bindSliderCell(cell, this);
      }

      @Override
      protected Class getCellClass() {
        return ResourceCell.class;
      }
    },
    SECONDARY_FILL_UP(1) {
      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          AvailableConquerResourcesSection resourceConquerSection) {
        resourceConquerSection.bindFillUpButtons(cell, context, AvailableConquerResourcesSection.CellType.SECONDARY_SLIDER);
      }

      @Override
      protected Class getCellClass() {
        return ButtonsCell.class;
      }
    },
    REQUIRED_TO_CAPTURE {
      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          AvailableConquerResourcesSection resourceConquerSection) {
        final MainCell mainCell = (MainCell) cell;

        final ResourceManager formatter = ResourceManager.getInstance();
        // Required amounts come from the Integer half of each pair; with a secondary resource,
        // both amounts go into one combined text.
        final String amount1 =
            formatter.formatNumberWithSeparator(((Integer) ((Pair) resourceConquerSection.resourcePairs.valueAt(0)).second).intValue());
        if (resourceConquerSection.hasSecondaryResource) {
          String amount2 =
              formatter.formatNumberWithSeparator(((Integer) ((Pair) resourceConquerSection.resourcePairs.valueAt(1)).second).intValue());
          mainCell.setSubtitleMulti(
              formatter.getFormattedStringFromContext(
                  context, StringIds.REQUIRED_BOTH, amount1, amount2));
        } else {
          mainCell.setSubtitleMulti(
              formatter.getFormattedStringFromContext(context, StringIds.REQUIRED_PRIMARY, amount1));
        }
      }

      @Override
      protected Class getCellClass() {
        return MainCell.class;
      }
    },
    NEWBIE_PROTECTION {
      @Override
      protected void bindCell(
          ICell cell,
          Context context,
          AvailableConquerResourcesSection resourceConquerSection) {
        MainCell protCell = (MainCell) cell;
        ResourceManager formatter = ResourceManager.getInstance();
        // The points come from the session's newbieProtectionConquestPoints default, read in the
        // constructor.
        protCell.setSubtitleMulti(
            formatter.getFormattedStringFromContext(
                context, StringIds.NEWBIE_PROTECTION_TEXT, resourceConquerSection.newbieProtectionPoints));
      }

      @Override
      protected Class getCellClass() {
        return MainCell.class;
      }
    };

    private final int mResourceIndex;

    CellType(final int resourceIndex) {
      this.mResourceIndex = resourceIndex;
    }

    CellType() {
      this.mResourceIndex = -1;
    }

    protected abstract void bindCell(
        ICell cell,
        Context context,
        AvailableConquerResourcesSection resourceConquerSection);

    protected abstract Class getCellClass();

    static int getResourceIndex(final CellType cellType) {
      return cellType.mResourceIndex;
    }
  }
}
