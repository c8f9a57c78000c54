package servertime;

import com.dorrefen.common.model.BkDeviceDate;

import extraction.ExtractionContext;

/**
 * A fixed offset between the server's clock and the device's (server minus device, in
 * milliseconds), for converting single dates outside of an extraction.
 */
public class ServerTimeOffset implements ExtractionContext {

    private long serverTimeOffset;

    public ServerTimeOffset(long serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }

    @Override
    public long getServerTimeOffset() {
        return serverTimeOffset;
    }

    @Override
    public void setServerTime(BkDeviceDate serverTime) {
        if (serverTime != null) {
            serverTimeOffset = serverTime.getTime() - System.currentTimeMillis();
        }
    }
}
