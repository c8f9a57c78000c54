package exchange.gold;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

/**
 * Market requests of a habitat: trading resources (and the transports that carry them) for
 * another resource, and trading conquest points; the callback runs when the server took them.
 */
public interface ExchangeApi {
    void requestExchange(@NonNull RxNetHandlerFactory netHandler, int habitatId, int targetId,
                         SparseIntArray resourceIds, SparseIntArray transports, @NonNull Action callback);

    void requestConquestExchange(@NonNull RxNetHandlerFactory netHandler, int habitatId,
                                 SparseIntArray resourceIds, @NonNull Action callback);
}
