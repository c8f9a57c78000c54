package extraction;

import com.dorrefen.common.model.BkDeviceDate;

/**
 * The server's clock as seen by the extractors: dates read from a server answer are shifted by
 * this offset into device time.
 */
public interface ExtractionContext {

    long getServerTimeOffset();

    void setServerTime(BkDeviceDate serverTime);
}
