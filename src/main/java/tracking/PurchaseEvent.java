/*
 * Purchase data is gathered through Builder's chained setters, each returning the same builder,
 * and build copies the current values into an event whose fields cannot change afterwards. Any
 * setter not called leaves its field null, and one builder can be changed and built again,
 * yielding separate events.
 */
package tracking;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * A consumed purchase, handed to the trackers.
 */
public class PurchaseEvent {

    private final String trackingEventName;
    private final String orderId;
    private final String id;
    private final BigDecimal price;
    private final Currency currency;
    private final String purchaseToken;
    private final String dataSignature;

    /**
     * Field names differ from the builder's: eventToken becomes trackingEventName, productId
     * becomes id, revenue becomes price and signature becomes dataSignature.
     */
    private PurchaseEvent(Builder builder) {
        this.trackingEventName = builder.eventToken;
        this.orderId = builder.orderId;
        this.id = builder.productId;
        this.price = builder.revenue;
        this.currency = builder.currency;
        this.purchaseToken = builder.purchaseToken;
        this.dataSignature = builder.signature;
    }

    /**
     * The name passed to the builder's eventToken setter.
     */
    public String getTrackingEventName() {
        return trackingEventName;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * @return the product id.
     */
    public String getId() {
        return id;
    }

    /**
     * @return the revenue, or null when the price could not be read.
     */
    public BigDecimal getPrice() {
        return price;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    /**
     * Only create makes a builder, since its constructor is private; a setter called twice keeps
     * the last value.
     */
    public static class Builder {

        private String eventToken;
        private String orderId;
        private String productId;
        private BigDecimal revenue;
        private Currency currency;
        private String purchaseToken;
        private String signature;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder eventToken(String eventToken) {
            this.eventToken = eventToken;
            return this;
        }

        public Builder orderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder revenue(BigDecimal revenue) {
            this.revenue = revenue;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder purchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder signature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Each call makes a new event from the values set so far; nothing is checked, so a builder
         * with no setters called yields an event of all nulls.
         */
        public PurchaseEvent build() {
            return new PurchaseEvent(this);
        }
    }
}
