/*
 * Drives a self-update of the watchdog package in two asynchronous steps. update() starts a
 * download task, and that task calls back processDownloadFinished with a status list. When the
 * status is "true", an ApkAsyncInstaller is started to install the saved APK. The object registers
 * itself as listener for both tasks, so it implements both callback interfaces.
 */
package com.telneria.watchdog.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.telneria.watchdog.appupdater.service.JsonAppsRPCdownloadtask;

import java.util.ArrayList;

public class AppUpdater implements AsyncUpdaterResponse, com.telneria.watchdog.appupdater.service.AsyncUpdaterResponse  {

	   
	   private Context mContext ;
	   
	   // Constructors
	    public AppUpdater(Context con) {
	    	mContext = con;
	    }
	    
	    /**
	     * Downloads the APK for the watchdog package. The task saves it as "<package>.apk" in the
	     * app's apk directory.
	     */
	    public void update(){
	    	  JsonAppsRPCdownloadtask japp = new JsonAppsRPCdownloadtask(mContext);
	    	  String[] packagename = { "com.telneria.watchdog" };
	    	  
	    	  // Must be set before execute(), because the task's UI-thread callbacks call the
	    	  // delegate.
	    	  japp.delegate=this;
	          japp.execute(packagename);
	    }


		@Override
		public void processDownloadFinished(String result, Context con) {
			Log.d("processDownloadFinished", "Download Finidhed");
			// Passes the file name to the installer, whose shell commands act on the same fixed
			// APK path.
			ApkAsyncInstaller aai = new ApkAsyncInstaller(mContext);
			aai.delegate=this;
			aai.execute("com.telneria.watchdog.apk");
		}

		@Override
		public void processDownloadFinished(ArrayList<String> result, Context con) {
			// Index 0 of the list holds "true" or "false" from the download, and index 1 holds the
			// file path. Only on "true" is that string forwarded to the String overload, which
			// starts installation; on "false" nothing happens.
			if (result.get(0).equalsIgnoreCase("true")) {
				processDownloadFinished(result.get(0), con);
			}
		}


		@Override
		public void processInstallFinished(String result) {
		}

		/**
		 * getPackageInfo throws NameNotFoundException when no package of that name is installed,
		 * which maps to false.
		 */
		private boolean appInstalledOrNot(String uri) {
		    PackageManager pm = mContext.getPackageManager();
		    boolean app_installed = false;
		    try {
		           pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		           app_installed = true;
		    }
		    catch (PackageManager.NameNotFoundException e) {
		           app_installed = false;
		    }
		    return app_installed ;
		    }

		@Override
		public void processDownloadProgress(Integer values) {
			Log.d("progression", ""+values);
			// Shows 100 when the downloaded byte count reaches the reported content length.
			if (values == 100) {
				Log.d("progression", "Download Finished");
			}
		}
	    
	    
}
