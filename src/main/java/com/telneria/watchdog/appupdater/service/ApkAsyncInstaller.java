/*
 * Installs the downloaded service APK through a root shell in a background task. Shell commands go
 * to the shell's input one per line, then the task waits for the shell to exit. The string "ok" or
 * "error" reaches the listener on the UI thread. The service package is installed with "pm install
 * -r" only, with no uninstall step before it.
 */
package com.telneria.watchdog.appupdater.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;

public class ApkAsyncInstaller extends AsyncTask<String, Integer, String>  {

	
	 public static final String TAG = "InstallInBackgroundSample";
	 /**
	  * Set before execute(); onPostExecute passes it the result.
	  */
	 public AsyncUpdaterResponse delegate = null;
	 private Context mContext ;
	 

	 // Constructors
	    public ApkAsyncInstaller() {
	    	 Log.i("ApkAsyncInstaller","constructor called");
	    }
	    public ApkAsyncInstaller(Context con) {
	    	mContext = con;
	   	 Log.i("ApkAsyncInstaller","ApkAsyncInstaller contect cons called");
	    }
	 
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	
	@Override
	protected String doInBackground(String... arg0) {
		 Log.i("ApkAsyncInstaller", "doInBackground called");
		 // Only the first argument is read, and only for logging; the paths below are fixed.
		 String apkfile = arg0[0];
		 System.out.println("ApkAsyncInstaller apkfile"+apkfile);
		 Log.i("ApkAsyncInstaller ", apkfile);
		 Process process=null;
		 DataOutputStream os=null;
		try{
		      Log.i("ApkAsyncInstaller", "try doInBackground called");
		      // Root shell. Every command ends in a newline and is flushed so the shell runs it
		      // right away.
		      process = Runtime.getRuntime().exec("su");
		      os =new DataOutputStream(process.getOutputStream());
		      // Gives others traverse rights on each directory down to the apk folder, in order
		      // from the top, so the package manager can reach the file.
		      os.writeBytes("chmod o+x /data/ \n");
		      os.flush();
		      os.writeBytes("chmod o+x /data/data/ \n");
		      os.flush();
		      os.writeBytes("chmod o+x /data/data/com.telneria.watchdog/ \n");
		      os.flush();
		      os.writeBytes("chmod o+x /data/data/com.telneria.watchdog/files/ \n");
		      os.flush();
		      os.writeBytes("chmod o+x /data/data/com.telneria.watchdog/files/com.telneria.watchdog/ \n");
		      os.flush();
		      os.writeBytes("chmod o+x /data/data/com.telneria.watchdog/files/com.telneria.watchdog/apk/ \n");
		      os.flush();
		      // Read permission for others on the APK, which "pm install" needs to open it.
		      os.writeBytes("chmod o+r /data/data/com.telneria.watchdog/files/com.telneria.watchdog/apk/com.telneria.rosariservice.apk \n");
		      os.flush();
		      // "-r" reinstalls over an existing copy and keeps its data.
		      os.writeBytes("pm install -r /data/data/com.telneria.watchdog/files/com.telneria.watchdog/apk/com.telneria.rosariservice.apk \n");
		      os.flush();
		      // Closes the shell so waitFor returns.
		      os.writeBytes("exit\n");
		      os.flush();
		      process.waitFor();
		  } catch (Exception e){
			  Log.e("Exception ", e.toString());
			  // Exceptions give "error". Otherwise "ok", whatever pm reported.
			  return "error";
		  } finally {
			  try {
				  if (os  != null) {
					  os.close();
				  }
				  process.destroy();
			  } catch (Exception e) {
		    }
		 }
		return "ok";
	}

	@Override
	protected void onPostExecute(String results) {
		Log.d("process", results);
		if (delegate==null) {
			Log.d("nullite", "treu");
		}
		else {
			Log.d("nullite", "not nulle");
		}
		this.delegate.processInstallFinished(results);
	}
	
}
