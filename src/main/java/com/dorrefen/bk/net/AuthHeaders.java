/*
 * Supplies a three-part user-agent source for the HTTP client, built from an app resource string,
 * the current session token and the app version name.
 */
package com.dorrefen.bk.net;

import app.support.GameSession;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;

final class AuthHeaders implements HttpNetworkClient.UserAgentSource {

	private final String[] values;

	private AuthHeaders(String... values) {
		this.values = values;
	}

	public static AuthHeaders createHeaders(GameSession session) {
		final ResourceManager rm = ResourceManager.getInstance();
		final String sessionHeader = session.session.getToken();
		final String clientVersion = rm.getVersionName();
		// The parts are stored in this order: resource name, then session token, then client
		// version.
		return new AuthHeaders(rm.getString(StringIds.user_agent_name), sessionHeader, clientVersion);
	}

	@Override
	public String[] getUserAgentParts() {
		// Returns the stored array itself rather than a copy, so a caller that writes into it
		// changes what later calls return.
		return values;
	}
}
