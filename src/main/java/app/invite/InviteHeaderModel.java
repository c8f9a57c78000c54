/*
 * Adds nothing to FriendLinkRequester; the presenter passes one instance into every invite-link
 * request.
 */
package app.invite;

import app.friendlink.FriendLinkRequester;

public class InviteHeaderModel extends FriendLinkRequester {
}
