/*
 * Builds a shop section of four cells for a starter pack offer: a header, the contained resources,
 * a buy button and a pickup footer, always in that order. The static factory returns null unless
 * the pack and its server client info exist, and the header binding relies on that check. bindCell
 * and getCellClassAt map a position to a CellType constant, whose bind reads the pack and
 * localizer through the section passed to it. After binding, the button cell is registered as a
 * timer cell because it shows the remaining offer time.
 */
package com.dorrefen.bk.ui.main.goldshop;

import android.content.Context;
import android.text.TextUtils;

import com.dorrefen.bk.R;
import com.dorrefen.bk.callbacks.actions.BillingListener;
import org.greenrobot.eventbus.EventBus;
import com.dorrefen.bk.eventbus.events.MissingDataEvent;
import com.dorrefen.bk.ext.AppStrings;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.shop.ServerPackage;
import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.ui.viewholder.CellSection;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.HeaderCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import ui.cells.ResourceCell;
import com.dorrefen.bk.util.format.Formatter;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.LinkedList;
import java.util.List;

/**
 * Section showing the starter pack: a header, the contained resources, the buy button with the
 * remaining offer time and a pickup description.
 */
final class StarterPackSection extends CellSection {

  /**
   * Pairs the server offer with the store product: serverModel supplies the title, resources and
   * end date, while storeProduct supplies only the price shown on the buy button.
   */
  static class StarterPackData {
    private final com.dorrefen.bk.model.shop.ServerStarterPack serverModel;
    private final Product storeProduct;

    StarterPackData(
        com.dorrefen.bk.model.shop.ServerStarterPack serverModel,
        Product storeProduct) {
      this.serverModel = serverModel;
      this.storeProduct = storeProduct;
    }
  }

  /**
   * Set once through create, which has already checked it and its client info for null.
   */
  private final StarterPackData pack;
  /**
   * Resolves the header title from the client info's localization key and arguments.
   */
  private final com.dorrefen.bk.model.localization.Localizer model;

  private final BillingListener<Product> listener;
  /**
   * Positions index this list, so its size is the cell count.
   */
  private final List<CellType> cellTypes;

  static StarterPackSection create(
      StarterPackData pack,
      com.dorrefen.bk.model.localization.Localizer model,
      BillingListener<Product> listener) {
    StarterPackSection section = null;
    if (pack != null && pack.serverModel.getClientInfo() != null) {
      section = new StarterPackSection(pack, model, listener);
    }

    return section;
  }

  private StarterPackSection(
      StarterPackData pack,
      com.dorrefen.bk.model.localization.Localizer model,
      BillingListener<Product> listener) {
    this.pack = pack;
    this.listener = listener;
    this.model = model;

    // Filled once here and never changed, so positions 0 to 3 always map to header, resources,
    // button and footer.
    this.cellTypes = new LinkedList<>();
    this.cellTypes.add(CellType.HEADER);
    this.cellTypes.add(CellType.RESOURCES);
    this.cellTypes.add(CellType.BUTTON);
    this.cellTypes.add(CellType.FOOTER);
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    // Positions past the end of the list are ignored rather than bound; a negative position would
    // still fail in LinkedList.get.
    if (position < cellTypes.size()) {
      CellType cellType = cellTypes.get(position);
      if (cellType != null) {
        cellType.bind(cell, context, this);
        // Only BUTTON returns true, so only the button's position, index 2, is passed to
        // registerTimerCell after it is bound.
        if (cellType.isRemovable()) {
          registerTimerCell(position);
        }
      }
    }
  }

  @Override
  public int getCellCount() {
    return cellTypes.size();
  }

  @Override
  public Class<? extends ICell> getCellClassAt(int position) {
    if (position < cellTypes.size()) {
      CellType cellType = cellTypes.get(position);
      if (cellType != null) {
        return cellType.getCellClass();
      }
    }
    // Unlike bindCell, a position with no cell kind throws here instead of being skipped.
    throw new DumbDeveloperException("No item view type for ");
  }

  /**
   * Each constant supplies the cell class for its position and the binding that fills that cell
   * from the section's pack.
   */
  enum CellType {
    HEADER {
      @Override
      Class<? extends ICell> getCellClass() {
        return HeaderCell.class;
      }

      @Override
      void bind(ICell cell, Context context, StarterPackSection section) {
        // Never null here, because create rejects packs without client info.
        BkServerTrackableEventClientInfo clientInfo = section.pack.serverModel.getClientInfo();

        HeaderCell headerCell = (HeaderCell) cell;
        headerCell.setContentVisible(false, false);
        headerCell.setTitle(section.model.localize(clientInfo.titleLocKey, clientInfo.titleLocArgs));
        headerCell.setLeftImage(R.drawable.gold_pile);
        headerCell.setRightImage(R.drawable.gold_pile);
      }
    },

    RESOURCES {
      @Override
      Class<? extends ICell> getCellClass() {
        return ResourceCell.class;
      }

      @Override
      void bind(ICell cell, Context context, StarterPackSection section) {
        ResourceCell valuesCell = (ResourceCell) cell;
        valuesCell.setContentVisible(false, false);

        // A null list leaves the cell without values, and null entries are skipped; each amount's
        // number is formatted through Formatter.
        List<ServerPackage.ResourceAmount> amounts = section.pack.serverModel.getResourceAmounts();
        if (amounts != null) {
          for (ServerPackage.ResourceAmount amount : amounts) {
            if (amount != null) {
              valuesCell.addValue(
                  new BkValuesView.ValueItem()
                      .setIcon(amount.getIcon())
                      .setText(Formatter.format(amount.getAmount()))
                      .build(context));
            }
          }
        }
      }
    },

    BUTTON {
      @Override
      boolean isRemovable() {
        return true;
      }

      @Override
      Class<? extends ICell> getCellClass() {
        return ButtonsCell.class;
      }

      @Override
      void bind(ICell cell, Context context, StarterPackSection section) {
        ButtonsCell buttonCell = (ButtonsCell) cell;
        buttonCell.setContentVisible(true, false);

        // Without an end date, a MissingDataEvent is posted to the default EventBus and no button
        // or info text is added.
        BkDeviceDate endDate = section.pack.serverModel.getEndDate();
        if (endDate == null) {
          EventBus.getDefault().post(new MissingDataEvent());
        } else {
          String price = section.pack.storeProduct.getPrice(context);
          // TextUtils.isEmpty treats both null and an empty string as no price.
          boolean hasPrice = !TextUtils.isEmpty(price);
          String endDateString = endDate.toRemainingTimeString();

          // Without a price the button shows "N/A" and has no click action
          buttonCell.addButton(
              new ButtonsCell.ButtonItem(hasPrice ? price : "N/A").setPrimary().setOnClickListener(
                  hasPrice ? BuyActions.create(section) : null));

          // The info text fills the ending_in_xs string with the remaining time taken from the end
          // date.
          buttonCell.setInfoText(
              AppStrings.getInstance().getString(R.string.ending_in_xs, new Object[]{endDateString}),
              false);
        }
      }
    },

    FOOTER {
      @Override
      boolean isRemovable() {
        return false;
      }

      @Override
      Class<? extends ICell> getCellClass() {
        return MainCell.class;
      }

      @Override
      void bind(ICell cell, Context context, StarterPackSection section) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setDescription(R.string.special_package_pickup_description);
      }
    };

    /**
     * Defaults to false; only BUTTON overrides it with true, and FOOTER restates false.
     */
    boolean isRemovable() {
      return false;
    }

    abstract Class<? extends ICell> getCellClass();

    abstract void bind(ICell cell, Context context, StarterPackSection section);
  }
}
