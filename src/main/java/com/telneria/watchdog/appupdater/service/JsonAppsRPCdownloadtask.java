/*
 * Downloads "<package>.apk" from the update server into the app's files directory on a background
 * thread. doInBackground builds the target path, and createFile streams the HTTP response into it
 * while publishing percent progress. It returns a two-element list with the status and the
 * absolute path. Progress and the final list go to delegate on the UI thread. Each failure in
 * createFile broadcasts an error intent and yields "false".
 */
package com.telneria.watchdog.appupdater.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telneria.watchdog.appupdater.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class JsonAppsRPCdownloadtask extends AsyncTask<String, Integer, ArrayList<String>> {
	private Context mContext;
	/**
	 * Default shared preferences; the "server" key overrides the base download address.
	 */
	private SharedPreferences sp;
	String[] fromparampagetype;

	/**
	 * Must be set before execute(), because onProgressUpdate and onPostExecute call it without a
	 * check.
	 */
	public AsyncUpdaterResponse delegate = null;

	// Constructors
	public JsonAppsRPCdownloadtask() {
	}

	public JsonAppsRPCdownloadtask(Context con) {
		mContext = con;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Result list: index 0 is "true" or "false", index 1 is the absolute file path.
	 */
	ArrayList<String> savedapklist = new ArrayList<String>();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Only one value is published at a time, so just the first is forwarded.
		this.delegate.processDownloadProgress(values[0]);
	}

	@Override
	protected ArrayList<String> doInBackground(String... arg0) {
		// Only the first package name is downloaded.
		String packagename = arg0[0];
		// "<filesDir>/<app package>/apk/". mkdirs also creates any missing parent directories.
		File savedir = new File(mContext.getFilesDir(),
				mContext.getApplicationContext().getPackageName() + "/apk/");
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		// For example, package "a.b" gives ".../apk/a.b.apk".
		File file = new File(mContext.getFilesDir(),
				mContext.getApplicationContext().getPackageName() + "/apk/"
						+ packagename + ".apk");
		String filecreated = createFile(file, packagename);
		savedapklist.add(filecreated);
		// The path is added even when the download failed, so the list always has two entries.
		savedapklist.add(file.getAbsolutePath());
		return savedapklist;
	}

	@Override
	protected void onPostExecute(ArrayList<String> results) {
		this.delegate.processDownloadFinished(results, mContext);
	}

	private String createFile(File file, String packagename) {
		// Removes any earlier download so a fresh empty file is created.
		file.delete();
		String filecreated;
		try {
			file.createNewFile();
			filecreated = "true";
		} catch (IOException e) {
			filecreated = "false";
			// Broadcast that tells listeners the update failed; every later failure sends the same
			// intent.
			Intent i = new Intent("com.telneria.watchdog.ERROR_UPDATE_SERVICE");
			mContext.sendBroadcast(i);
			return filecreated;
		}
		URL url;
		try {
			// Base from preference "server" (default Utilities.server) plus
			// "updateapk/<package>.apk".
			url = new URL(sp.getString("server", Utilities.server) + "updateapk/" + packagename
					+ ".apk");
			Log.d("element", sp.getString("server", Utilities.server) + "updateapk/"
					+ packagename + ".apk");
		} catch (MalformedURLException e) {
			filecreated = "false";
			Intent i = new Intent("com.telneria.watchdog.ERROR_UPDATE_SERVICE");
			mContext.sendBroadcast(i);
			return filecreated;
		}
		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			filecreated = "false";
			Intent i = new Intent("com.telneria.watchdog.ERROR_UPDATE_SERVICE");
			mContext.sendBroadcast(i);
			return filecreated;
		}
		try {
			urlConnection.connect();
		} catch (IOException e) {
			filecreated = "false";
			Intent i = new Intent("com.telneria.watchdog.ERROR_UPDATE_SERVICE");
			mContext.sendBroadcast(i);
			return filecreated;
		}
		// this will be used to write the downloaded data into the file we
		// created
		FileOutputStream fileOutput;
		try {
			fileOutput = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			filecreated = "false";
			Intent i = new Intent("com.telneria.watchdog.ERROR_UPDATE_SERVICE");
			mContext.sendBroadcast(i);
			return filecreated;
		}

		// this will be used in reading the data from the internet
		InputStream inputStream;
		try {
			inputStream = urlConnection.getInputStream();
		} catch (IOException e) {
			filecreated = "false";
			Intent i = new Intent("com.telneria.watchdog.ERROR_UPDATE_SERVICE");
			mContext.sendBroadcast(i);
			return filecreated;
		}
		// number of bytes downloaded so far
		int downloadedSize = 0;
		// create a buffer...
		byte[] buffer = new byte[1024];
		int bufferLength = 0;
		// Taken from the response headers before reading the body.
		int contentLength = urlConnection.getContentLength();
		int progress = -1;
		try {
			// read returns -1 at end of stream, which ends the loop.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				// The 100L forces long arithmetic so large sizes do not overflow int. For example,
				// 512000 bytes of 1024000 gives 51200000 / 1024000 = 50.
				int percent = (int) (downloadedSize * 100L / contentLength);
				// Publishes only when the whole percent changes, at most about one update per
				// percent.
				if (percent != progress) {
					progress = percent;
					publishProgress(progress);
				}
			}
		} catch (IOException e) {
			filecreated = "false";
			// On a read or write error, the connection and the file are closed before reporting
			// failure.
			urlConnection.disconnect();
			try {
				fileOutput.close();
			} catch (IOException e1) {
			}
			Intent i = new Intent("com.telneria.watchdog.ERROR_UPDATE_SERVICE");
			mContext.sendBroadcast(i);
			return filecreated;
		}
		urlConnection.disconnect();
		Log.i("xmlresponse", "" + downloadedSize);
		try {
			fileOutput.close();
			// Success is reported only after the file closes without error, so the data has been
			// handed to the file.
			filecreated = "true";
		} catch (IOException e) {
			filecreated = "false";
			Intent i = new Intent("com.telneria.watchdog.ERROR_UPDATE_SERVICE");
			mContext.sendBroadcast(i);
			return filecreated;
		}
		return filecreated;
	}
}
