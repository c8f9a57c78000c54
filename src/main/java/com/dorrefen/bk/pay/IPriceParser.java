/*
 * Defines the contract for turning store SKU details and a purchase into a ProductPrice, reporting
 * failure with a checked exception.
 */
package com.dorrefen.bk.pay;

import java.util.Locale;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import ui.goldpopup.ProductPrice;

public interface IPriceParser {
    class PriceParsingException extends Exception {
        protected PriceParsingException(String msg) {
            // The default locale is appended to every message; for example, "bad price" under
            // en_US becomes "bad price for locale en_US".
            super(msg + " for locale " + Locale.getDefault().toString());
        }
    }

    ProductPrice parsePrice(SkuDetails inventory, Purchase purchase) throws PriceParsingException;
}
