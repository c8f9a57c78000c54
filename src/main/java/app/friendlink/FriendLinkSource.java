package app.friendlink;

import app.callback2.ResultCallback;

import com.dorrefen.bk.util.game.InviteUtils;

/**
 * Asks for an invite link to share through the given provider; onShared gets the link.
 */
public interface FriendLinkSource {
    void requestInviteLink(InviteUtils.Provider provider, ResultCallback onShared);
}
