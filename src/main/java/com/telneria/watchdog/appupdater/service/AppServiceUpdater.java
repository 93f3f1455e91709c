/*
 * Updates the separate service package. update() starts the shared download task for that package,
 * and processDownloadFinished receives its status list. On a "true" status it launches the
 * service-package installer. The install result callback does nothing.
 */
package com.telneria.watchdog.appupdater.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

public class AppServiceUpdater implements AsyncUpdaterResponse  {

	   
	   private Context mContext ;
	   
	   // Constructors
	    public AppServiceUpdater(Context con) {
	    	mContext = con;
	    }
	    
	    /**
	     * Downloads "<service package>.apk" into the app's apk directory; this object receives the
	     * callbacks.
	     */
	    public void update(){
	    	  Log.d("watch", "update service 3");
	    	  JsonAppsRPCdownloadtask japp = new JsonAppsRPCdownloadtask(mContext);
	    	  String[] packagename = {"com.telneria.rosariservice"};
	    	  
	    	  japp.delegate=this;
	          japp.execute(packagename);
	    }


	    @Override
	    public void processDownloadFinished(ArrayList<String> result, Context con) {
	    	  Log.d("watch", "update service 2"+result.toString());
	    	
	    	  // An empty list is ignored. Otherwise index 0 holds the status string and index 1
	    	  // holds the saved file path.
	    	  if (result.size()>0) {
	              // Only "true" (in any case) starts the install; "false" just logs.
	              if (result.get(0).equalsIgnoreCase("true")) {
	                  Log.d("processDownloadFinished", "Download Finidhed");
	                  ApkAsyncInstaller aai = new ApkAsyncInstaller(mContext);
	                  aai.delegate=this;
								  aai.execute("com.telneria.rosariservice.apk");
	              }
	              else {
	                  Log.d("error", "error dowmaloading apk");
	              }
	    	  }
	    	
			}


		@Override
		public void processInstallFinished(String result) {
		}

		/**
		 * A missing package makes getPackageInfo throw NameNotFoundException, which is returned as
		 * false.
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
			// Reached when the download task publishes 100 percent.
			if (values == 100) {
				Log.d("progression", "Download Finished");
			}
		}
	    
	    
}
