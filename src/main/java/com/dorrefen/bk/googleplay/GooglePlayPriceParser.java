/*
 * Turns a Google Play product's JSON details into a price with a currency, or throws a parsing
 * exception. The message of that exception says which pricing fields were missing or unreadable.
 * parsePrice reads the JSON once to build the price, and only when that fails does the nested
 * factory read the same JSON again to describe the problem.
 */
package com.dorrefen.bk.googleplay;

import com.dorrefen.bk.pay.IPriceParser;

import ui.goldpopup.ProductPrice;

import io.sentry.android.core.SentryLogcatAdapter;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class GooglePlayPriceParser implements IPriceParser {
  @Override
  public ProductPrice parsePrice(SkuDetails skuDetails, Purchase purchaseDetails)
      throws IPriceParser.PriceParsingException {
    try {
      // Both keys must be present. If either is missing, control leaves the if and reaches the
      // throw below, as it also does after a caught parse error.
      JSONObject pricingDetails = new JSONObject(skuDetails.getJson());
      if (pricingDetails.has("price_amount_micros") && pricingDetails.has("price_currency_code")) {
        // the amount is given in micro units
        BigDecimal price =
            BigDecimal.valueOf(pricingDetails.getLong("price_amount_micros"), 6);
        String currencyCode = pricingDetails.getString("price_currency_code");
        return new ProductPrice(price, Currency.getInstance(currencyCode));
      }
    } catch (JSONException | NumberFormatException e) {
      SentryLogcatAdapter.e(
          "GooglePlayPriceParser",
          "error occurred when decoding price details from SkuDetail:" + e.getMessage(),
          e);
    }

    // This name resolves to the nested subclass, so callers still catch it as
    // IPriceParser.PriceParsingException.
    throw PriceParsingException.fromSkuDetail(skuDetails);
  }

  private static final class PriceParsingException extends IPriceParser.PriceParsingException {
    protected PriceParsingException(String message) {
      super(message);
    }

    /**
     * Builds a readable reason, for example "skuDetails is missing micros, is missing currency
     * code " when both keys are absent, or "skuDetails is null".
     */
    public static PriceParsingException fromSkuDetail(SkuDetails sku) {
      String reason = "skuDetails ";
      if (sku != null) {
        try {
          JSONObject pricingDetails = new JSONObject(sku.getJson());
          if (!pricingDetails.has("price_amount_micros")) {
            reason += "is missing micros, ";
          } else {
            reason +=
                "micros (" + pricingDetails.getString("price_amount_micros") + "), ";
          }
          if (!pricingDetails.has("price_currency_code")) {
            reason += "is missing currency code ";
          } else {
            reason +=
                "code (" + pricingDetails.getString("price_currency_code") + ") ";
          }

        } catch (JSONException e) {
          reason += "is no JSON object";
        }
      } else {
        reason += "is null";
      }
      return new PriceParsingException(reason);
    }
  }
}
