// Stand-in for the sign-in service (not rebuilt): the signed-in user is the machine's user.
package com.telvizo.auth.user;

import com.telvizo.genepanel.utility.Settings;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the sign-in service, which is not rebuilt: the user is the machine's user (system
 * property user.name), the domain the setting USER_DOMAIN or, when that is empty, the host name.
 */
public class UserInfo {

	public String getUserName() {
		return System.getProperty("user.name");
	}

	public String getDomain() {
		String domain = Settings.get("USER_DOMAIN");
		if (domain != null && !domain.trim().isEmpty())
			return domain.trim();
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
