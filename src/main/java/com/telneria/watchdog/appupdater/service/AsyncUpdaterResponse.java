/*
 * Callbacks used by the download task and the service installer. Download completion carries a
 * list: status first, then the file path.
 */
package com.telneria.watchdog.appupdater.service;

import android.content.Context;

import java.util.ArrayList;

public interface AsyncUpdaterResponse {
	void processDownloadProgress(Integer values);
	void processDownloadFinished (ArrayList<String> result, Context con);
	void processInstallFinished (String result);
 }
