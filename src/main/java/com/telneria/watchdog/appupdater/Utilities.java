/*
 * Holds the default base server address for APK downloads.
 */
package com.telneria.watchdog.appupdater;

public class Utilities {
	  /**
	   * Fallback used when shared preferences hold no "server" entry; "updateapk/<package>.apk" is
	   * appended to it.
	   */
	  public static final String server = "http://dashboard.vendor.example/";
	  public static final String serverJson = "http://dashboard.vendor.example/libs/rpc/server.php";
	  
}
