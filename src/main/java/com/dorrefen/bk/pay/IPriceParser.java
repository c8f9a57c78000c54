package com.dorrefen.bk.pay;

import java.util.Locale;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.g_2;

import ui.goldpopup.ProductPrice;

public interface IPriceParser {
    class PriceParsingException extends Exception {
        protected PriceParsingException(String msg) {
            super(msg + " for locale " + Locale.getDefault().toString());
        }
    }

    ProductPrice parsePrice(g_2 inventory, Purchase purchase) throws PriceParsingException;
}
