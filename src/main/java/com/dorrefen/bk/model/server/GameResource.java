/*
 * Models one game resource loaded from property-list data and turns it into Android resource ids
 * and modifier-scaled amounts. initialize derives the icon, name, trade raw and amount ids from
 * the processed identifier. Each id getter calls initialize first while isValid still sees a -1
 * marker, so the lookups happen on first use rather than during extraction. scaleByModifiers folds
 * the session's type-7 modifiers for this resource into one factor and applies it to every value
 * of a sparse array.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.GameSession2;

import java.math.BigDecimal;
import java.math.RoundingMode;

import galvodex.Extract;

import app.model.collections.ModifierList;

public class GameResource extends AbstractModelObject {
    @Extract
    public int order;

    /**
     * -1 marks an id not yet looked up; isValid treats any of the three still at -1 as
     * uninitialized.
     */
    private int iconId = -1;
    private int tradeId = -1;
    private int amountId = -1;

    private BigDecimal applyResourceModifiers(ModifierList modifiers, BigDecimal value) {
        String modifierOperator = GameSession2.getInstance().getDefaultValues().battleSystemValues.modifierOperator;
        for (Modifier modifier : modifiers) {
            // Only type-7 modifiers naming this resource's identifier count, applied in list order
            // with the session's operator.
            if (modifier.getType() == 7 && modifier.resource != null && modifier.resource.equals(identifier)) {
                value = Modifier.applyModifier(modifierOperator, value, modifier.percentage);
            }
        }
        return value;
    }

    @Override
    public NSObject toPlist() {
        NSDictionary dictionary = (NSDictionary) super.toPlist();
        dictionary.put("order", NSObject.wrap(order));
        return dictionary;
    }

    @Override
    protected void initialize() {
        String key = ResourceManager.getInstance().getProcessedString(identifier);
        ResourceManager resourceManager = ResourceManager.getInstance();
        iconId = resourceManager.getDrawableId(key + "_icon");
        nameResId = resourceManager.getStringIdOrDefault(key, 0);
        tradeId = resourceManager.getRawId("trade_" + key);
        amountId = resourceManager.getStringIdOrDefault(key + "_amount", 0);
    }

    public int getAmountId() {
        if (!isValid()) {
            initialize();
        }
        return amountId;
    }

    public int getNameResId() {
        if (!isValid()) {
            initialize();
        }
        return nameResId;
    }

    public int getIconId() {
        if (!isValid()) {
            initialize();
        }
        return iconId;
    }

    public SparseIntArray scaleByModifiers(ModifierList modifiers, SparseIntArray values) {
        // The factor is computed once, starting from ONE, so every entry uses the same multiplier.
        BigDecimal multiplicator = applyResourceModifiers(modifiers, BigDecimal.ONE);
        SparseIntArray array = new SparseIntArray(values.size());
        for (int i = 0; i < values.size(); i++) {
            // Rounds half to even. With a factor of 1.5, 5 becomes 7.5 and rounds to 8, while 3
            // becomes 4.5 and rounds to 4. intValue keeps only the low 32 bits of a result beyond
            // int range.
            int value = BigDecimal.valueOf(values.valueAt(i)).multiply(multiplicator).setScale(0, RoundingMode.HALF_EVEN).intValue();
            array.append(values.keyAt(i), value);
        }
        return array;
    }

    public int getTradeId() {
        if (!isValid()) {
            initialize();
        }
        return tradeId;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && iconId != -1 && tradeId != -1 && amountId != -1;
    }

    @Override
    public String toString() {
        return identifier + " (" + primaryKey + ")";
    }

    /** String id of the resource's name; see getNameResId. */
    public int getNameRes() {
        return getNameResId();
    }

    /** Drawable id of the resource's icon; see getIconId. */
    public int getIconRes() {
        return getIconId();
    }

    /** The key of the resource's sound event: its identifier (as knowledge and mission sounds use theirs). */
    public String getSoundId() {
        return identifier;
    }
}
