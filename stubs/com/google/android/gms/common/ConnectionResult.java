// Plain stand-in for Play services' ConnectionResult (the device's Play services, not rebuilt here).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
