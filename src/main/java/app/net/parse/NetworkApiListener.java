package app.net.parse;

import com.dorrefen.bk.net.NetworkApi;

/**
 * A network handler that is handed the application's {@link NetworkApi} when it registers.
 */
public interface NetworkApiListener {

    void setNetworkApi(NetworkApi networkApi);
}
