/*
 * Process-wide static state shared across the app: the current activity, JavaScript waiting to run
 * on resume, third-party keys, media players, app identity and a cached thread pool. getFilePath
 * builds the storage folder of the app once from app_id and caches it, so app_id has to be set
 * before the first call.
 */
package com.brilanex.mqq;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CodingoneMain {
	public static final String TAG = "CodingoneMain";
    public static int viewId = 1;
    public static CodingoneWebView resumeJSWebView = null;  
    public static String transPam = "ok";
    /**
     * Cached pool: threads are made on demand and reused while idle.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
  * @return the threadPool */
    public static ExecutorService getThreadPool() {
     return threadPool; }
    
    public static JSONObject sysjsoninfo_landscape;
    public static String QQAPPID = null;
    public static String ALIPAY_PARTNER = null;
    public static String ALIPAY_SELLER = null;
    public static String ALIPAY_RASPKCS8 = null;
    public static String ALIPAYAPP_KEY = null;
    public static String WEIBOAPP_KEY = null;
    public static String WEIBOAPP_URL = null;
    public static String WEIXINAPPID = null;
    public static MediaPlayer mp3MediaPlayer = null;
    public static MP3Recorder mediarecord = null;
    public static VoiceRecordPic mediarecordpic = null;
    public static Activity acxt = null;
    public static String resumeJS = null;    
    private static CodingoneMain fCodingone = null;
    public static Toast toast = null;
    public static String app_id = "0";
    public static String app_name = "0";
    public static boolean needupdate = false;
    
    /**
     * Logs an error but still returns null when no activity has been recorded.
     */
    public static Activity getActivity() {
        if(acxt==null)LOG.e(TAG, "Activity为空");
        return acxt;
    }
    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static CodingoneMain getMainCodingone() {
        if(fCodingone==null)fCodingone = new CodingoneMain();
        return fCodingone;
    }
    public static void CodingoneMainInit(){
    }
    public static String filePath = null;
    public static String getFilePath(String filename) {	
    	// The base folder is chosen once: mounted external storage first, else the activity's
    	// files folder, else the download cache folder.
    	if(filePath == null)   	
    	{
    		String temppath;
 	   	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
 	  
 	   		temppath = Environment.getExternalStorageDirectory().toString();
 	   	} else if (acxt != null) {
 	   		// without mounted storage the data lies in the app's own folder
 	   		temppath = acxt.getFilesDir().toString();
 	   	} else {
 	  
 	   		temppath = Environment.getDownloadCacheDirectory().toString();
 	   	}
    		// e.g. app_id 85661 with external storage at /storage/emulated/0 gives
    		// /storage/emulated/0/CodingoneAPP85661.
    		temppath = temppath + "/" + "CodingoneAPP" + app_id;
    		Tool.createDir(temppath);
    		filePath = temppath;
    	}
    	String newfilePath = filePath;
    	// With null the base folder itself is returned; otherwise the name is appended after a
    	// slash.
    	if(filename!=null)
    	{
	    	newfilePath = newfilePath+"/"+filename;
	    	Tool.createDirWithFileName(newfilePath);
    	}
    	return newfilePath;
    }
}
