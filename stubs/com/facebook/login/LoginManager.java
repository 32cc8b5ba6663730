// Plain stand-in for Facebook's LoginManager (a sign-in service, not rebuilt here): nobody is signed in.
package com.facebook.login;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
	}
}
