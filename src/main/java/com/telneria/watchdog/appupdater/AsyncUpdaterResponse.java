/*
 * Callbacks for download progress, download completion and install result.
 */
package com.telneria.watchdog.appupdater;

import android.content.Context;

public interface AsyncUpdaterResponse {
	void processDownloadProgress(Integer values);
	void processDownloadFinished (String result, Context con);
	void processInstallFinished (String result);
 }
