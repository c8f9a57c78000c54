package goldpopup;

import android.content.Context;

import app.launcher.ResultHandler;

import com.dorrefen.bk.pay.IPriceParser;
import com.dorrefen.bk.store.notification.BkNotificationManager;

import java.util.Map;
import java.util.function.Consumer;

import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * The app store the client was built for: its identifiers, price parser, notification manager,
 * purchase parameters, store links and advertising id.
 */
public abstract class StoreManager {

    protected final Context context;

    /**
     * Receives the advertising values ("AdId", "Limited") once they are fetched.
     */
    protected Consumer<Map<String, Object>> listener;

    private IPriceParser priceParser;
    private BkNotificationManager notificationManager;

    protected StoreManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the store's price parser and notification manager.
     */
    public void initialize(Context context) {
        priceParser = createPriceParser();
        notificationManager = createNotificationManager();
    }

    /**
     * Fetches the advertising id; the handler gets the values when they arrive.
     */
    public void requestAdvertisingInfo(final ResultHandler handler) {
        listener = values -> handler.applyValues(values);
        fetchAdvertisingId(context);
    }

    public IPriceParser getPriceParser() {
        return priceParser;
    }

    public BkNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public abstract int getStoreId();

    public abstract String getStoreName();

    public abstract boolean supportsRefunds();

    public abstract String getStoreKey();

    public abstract String getActionPrefix();

    public abstract IPriceParser createPriceParser();

    public abstract BkNotificationManager createNotificationManager();

    public abstract boolean isAvailable();

    public abstract Map buildPurchaseParams(Purchase purchase);

    public abstract boolean openStoreListing(String appPackage);

    public abstract void fetchAdvertisingId(Context context);
}
