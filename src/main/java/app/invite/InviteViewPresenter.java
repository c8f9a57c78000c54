/*
 * Presenter contract combining view lifecycle, action callback and friend-link source, plus
 * setWorldInfo for world details.
 */
package app.invite;

import app.callback2.ActionCallback;

import app.friendlink.FriendLinkSource;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.net.AuthNetworkClient;

public interface InviteViewPresenter extends ViewLifecycle, ActionCallback, FriendLinkSource {

    void setWorldInfo(int worldId, String worldName, AuthNetworkClient inviteConfig);

}
