/*
 * Adds system-message text to AbstractMessage: merge applies the shared fields through the
 * superclass, then copies content and a last-entry date from a BkServerSystemMessage, converting
 * server time with its serverConfig.
 */
package com.dorrefen.bk.model;

import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.bk.model.server.BkServerSystemMessage;
import com.dorrefen.engine.parsing.ServerParsable;

public class SystemMessage extends AbstractMessage {

    public CharSequence content;

    @Override
    public boolean isUnread() {
        // Unread purely means no read date is set; the last-entry date plays no part.
        return getLastReadDate() == null;
    }

    @Override
    public void merge(ServerParsable object) {
        super.merge(object);
        if (object instanceof BkServerSystemMessage) {
            final BkServerSystemMessage serverSystemMessage = (BkServerSystemMessage) object;

            if (serverSystemMessage.content != null)
                content = serverSystemMessage.content;
            // lastEntryDate wins over creationDate; if both are null, or content is null, the
            // earlier values stay.
            if (serverSystemMessage.lastEntryDate != null)
                setLastEntryDate(BkDeviceDate.fromMillisAdjusted(serverSystemMessage.lastEntryDate.getTime(), serverSystemMessage.serverConfig));
            else {
                if (serverSystemMessage.creationDate != null)
                    setLastEntryDate(BkDeviceDate.fromMillisAdjusted(serverSystemMessage.creationDate.getTime(), serverSystemMessage.serverConfig));
            }
        }
    }
}
