package ui.goldpopup;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * A store price: the amount in the currency's units and the currency.
 */
public final class ProductPrice {
    private final BigDecimal amount;
    private final Currency currency;

    public ProductPrice(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }
}
