package app.net.parse;

/**
 * What the session tells the network client about partial updates: the since-markers the server
 * gave and whether the next answer has to be a full update.
 */
public interface PartialUpdateState {

    String getPartialUpdateSince();

    String getPartialTransitUpdateSince();

    boolean isFullUpdateRequested();

    void setFullUpdateRequested(boolean fullUpdateRequested);
}
