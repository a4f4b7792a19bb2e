// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (needs the Play services app).
package com.google.android.gms.common;

public class ConnectionResult {
}
