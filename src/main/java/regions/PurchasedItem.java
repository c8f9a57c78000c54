package regions;

import com.dorrefen.common.model.BkDeviceDate;

/**
 * A purchase shown in the alliance shop's list of last purchases: its icon, name and amount,
 * whether it is still active, the arguments of its subtitle, and when it was bought.
 */
public interface PurchasedItem {

    int getImageResId();

    int getNameResId();

    int getAmount();

    boolean isActive();

    Object[] getFormatArgs();

    BkDeviceDate getDate();
}
