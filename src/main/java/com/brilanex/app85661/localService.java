/*
 * Polls a push file keyed by app id and device id every ten seconds and shows each message in it
 * as a notification. It also starts any update download handed over through static fields of Tool.
 * The timer task copies the update URL and file into this class, posts an ongoing progress
 * notification and runs the download on its own thread. That thread keeps the APK only if its
 * package name and signatures match the installed app. It then turns the same notification into a
 * tap-to-install entry or a failure notice.
 */
package com.brilanex.app85661;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.brilanex.mqq.CodingoneMain;
import com.brilanex.mqq.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class localService extends Service {
	/**
	 * Set to the running instance in onCreate.
	 */
	public static localService me;
	public static String usrid = "0";
	public static String grpid = "0";
	/**
	 * Base URL of the push storage; the timer task appends /push/, the app id and the device id to
	 * it.
	 */
	public static String osspath = "http://push-storage.example";
	public static String webpath = "http://app.vendor.example/getpushmsg.html";
	public static String commonaskurl = null;
	public static String commongeturl = null;
	public static String mygeturl = null;
    /**
     * Builder of the download notification, created by showNotificationInstall and reused by
     * updateNotificationInstall, which does nothing while it is null.
     */
    public  static NotificationCompat.Builder builderdl;
    public  static Notification notificationdl;
	/**
	 * Update URL and target file, copied from Tool by the timer task before the download thread
	 * reads them; the install intent also points at updateFile.
	 */
	private static String dlpath = null;
	private static File updateFile = null;
	
	
	/**
	 * Runs on the Timer thread; every exception is caught and printed, so one failing poll does
	 * not stop the later runs.
	 */
	public class TimerTaskTest extends TimerTask {
		 public void run() {
			 try
			 {
				if(Tool.dlpath!=null)
				{
					try
					{
						 updateFile = new File(Tool.updateFile);
						 dlpath = Tool.dlpath;
						 // Clearing both Tool fields right after copying them makes each
						 // handed-over update start only one download, although the task repeats.
						 Tool.updateFile = null;Tool.dlpath = null;
						 localService.showNotificationInstall(CodingoneMain.app_name+"更新下载", "已下载：0%", localService.this);
						 new Thread(new updateRunnable()).start();
					}catch(Exception ein){ ein.printStackTrace();}
				}
				// A null or empty result means no messages and skips the rest of this run.
				String pushfile = Tool.readFileToString(osspath+"/push/"+CodingoneMain.app_id+"/"+ Tool.deviceid(localService.this));
				if(pushfile!=null && !"".equals(pushfile)){
					//向服务器通知我是否收到
					Tool.readFileToString("http://app.pushvendor.example/pushTellOKmsgout.html?did="+Tool.deviceid(localService.this)+"&aid="+CodingoneMain.app_id);
					JSONTokener jsontokens=new JSONTokener(pushfile);
					try {
						// The file must hold a JSON array; any other shape throws and the whole
						// batch is dropped by the catch below.
						JSONArray jsonArr=(JSONArray)jsontokens.nextValue();
						for(int i=0;i<jsonArr.length();i++)
						{
							JSONObject jo = jsonArr.getJSONObject(i);
							// Entries without senceid are skipped; title is required, since
							// getString throws when it is missing and ends the loop for the rest
							// of the batch.
							if(jo.has("senceid")){
								final String senceid = jo.getString("senceid");
								String indata = null;
								// A missing data field reaches the notification as the text null,
								// through the string concatenation below.
								if(jo.has("data"))
									indata = jo.getString("data");
								// The id is the epoch second plus the entry index, modulo 100000,
								// so entries of one batch get distinct ids; e.g. second 4200042
								// with i=1 gives 4200043 % 100000 = 43.
								Tool.showNotification(
										CodingoneMain.app_name, ""+jo.getString("title"), 
										(int)((System.currentTimeMillis()/1000 + i)%100000), 
										senceid, ""+indata, localService.this,MainActivity.class);
							}
						}
					}catch(Exception e){e.printStackTrace();}
				}
	        }catch(Exception e){e.printStackTrace();}
	    }
	 }
	
	/**
	 * Runs the download off the timer thread, using the updateFile and dlpath that the timer task
	 * set before starting it.
	 */
	class updateRunnable implements Runnable{
		public void run() {
           try
          {
           if(!updateFile.exists()){updateFile.createNewFile();} //如果不存在文件，就创建一个新文件。
              localService.this.downloadUpdateFile(dlpath, updateFile);
              // A file whose package name or signatures differ from the installed app is deleted
              // and reported as a failure, so only a matching APK is offered for install.
              if (!localService.this.isSignedAsThisApp(updateFile)) {
                  updateFile.delete();
                  throw new Exception("fail!");
              }
              // Progress 100 makes updateNotificationInstall attach the install intent.
              localService.updateNotificationInstall(CodingoneMain.app_name+"更新下载","点击安装",100,localService.this);
           } catch (Exception e) {
               e.printStackTrace();
               // Progress -1 marks failure: the notification becomes dismissible with an empty
               // bar.
               localService.updateNotificationInstall(CodingoneMain.app_name+"更新下载","下载失败。",-1,localService.this);
           }
          }
	}
	 /**
	  * Creates the shared builder and posts an ongoing notification that has no tap action;
	  * updateNotificationInstall later reuses the builder and the same fixed id to replace it in
	  * place.
	  */
	 public static void showNotificationInstall(String title,String info,Context cxt)
	 {
	     NotificationManager notificationManager = (NotificationManager) cxt
	             .getSystemService(Context.NOTIFICATION_SERVICE);
	     builderdl = new NotificationCompat.Builder(cxt);
	     builderdl.setContentTitle(title)                            
	             .setContentText(info)              
	             .setContentIntent(null)       
	             .setTicker(info)
	             .setWhen(System.currentTimeMillis())             
	             .setPriority(NotificationCompat.PRIORITY_MAX)             
	             .setAutoCancel(false)              
	             .setOngoing(true)                 
	             .setSmallIcon(R.drawable.ic_launcher)              
	             .setLargeIcon(BitmapFactory.decodeResource(cxt.getResources(),R.drawable.ic_launcher))
	              ;
	     notificationManager.notify(1985100205, builderdl.build());
	 }
	 /**
	  * Rewrites the text and progress bar of the shared builder and reposts it under the same id.
	  * p is a percentage; 100 adds a tap intent that opens updateFile as an APK, and -1 means
	  * failure. Both of these make the notification dismissible.
	  */
	 public static void updateNotificationInstall(String title,String info,int p,Context cxt)
	 {
		if(builderdl!=null){
			 NotificationManager notificationManager = (NotificationManager) cxt
		             .getSystemService(Context.NOTIFICATION_SERVICE);
		     builderdl.setContentTitle(title)                            
		             .setContentText(info); 
	    	 if(p == 100)
	    	 {
	    		 // Uri.fromFile gives a file URI of the downloaded APK, opened with the
	    		 // package-archive MIME type.
	    		 Uri uri = Uri.fromFile(updateFile); // 获取下载文件
	             Intent installintent = new Intent(Intent.ACTION_VIEW);
	             installintent.setDataAndType(uri,"application/vnd.android.package-archive");
	             PendingIntent contentIntents = PendingIntent.getActivity(cxt,0, installintent, PendingIntent.FLAG_UPDATE_CURRENT);
	             builderdl.setContentIntent(contentIntents);
	             builderdl.setAutoCancel(true).setOngoing(false);
	            }
	         if(p == -1)
	         {
	        	 builderdl.setAutoCancel(true).setOngoing(false);
	        	 builderdl.setProgress(100,0,false);
	         }
	         else
	         {
	        	 builderdl.setProgress(100,p,false);
	         }
	             builderdl.setPriority(Notification.PRIORITY_MAX);
	         
	         notificationManager.notify(1985100205,builderdl.build());
		 }
	 }
  /**
   * Compares the package name and full signature array of the archive with those of the installed
   * app; missing info, an unsigned archive or a failed lookup yields false.
   */
  private boolean isSignedAsThisApp(File apk) {
     PackageManager pm = getPackageManager();
     PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
     if (archive == null || archive.signatures == null || archive.signatures.length == 0
             || !getPackageName().equals(archive.packageName)) {
         return false;
     }
     try {
         PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
         // Arrays.equals needs the same signatures in the same order.
         return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
     } catch (PackageManager.NameNotFoundException e) {
         return false;
     }
  }

  /**
   * Streams down_url into file, overwriting it, and returns the number of bytes written. Progress
   * goes to the notification only when the whole percentage rises, so a 10 MB file read in 4 KB
   * chunks (about 2560 reads) gives at most 100 updates.
   */
  public long downloadUpdateFile(String down_url, File file) throws Exception {
     int down_step = 0;// 提示step
     int totalSize;// 文件总大小
     int p=0;
     long downloadCount = 0;// 已经下载好的大小
     InputStream inputStream = null;
     OutputStream os = null;
     HttpURLConnection httpURLConnection = null;

     try {
         httpURLConnection = (HttpURLConnection) new URL(
                 down_url).openConnection();
         httpURLConnection.setRequestProperty("User-Agent", "PacificHttpClient");
         httpURLConnection.setConnectTimeout(10 * 1000);
         httpURLConnection.setReadTimeout(20 * 1000);
         // getContentLength returns -1 when the server sends no length; progress then stays at 0.
         totalSize = httpURLConnection.getContentLength();
         // Only 404 is turned into an error here; other error codes fail at getInputStream.
         if (httpURLConnection.getResponseCode() == 404) {
             throw new Exception("fail!");
         }
         inputStream = httpURLConnection.getInputStream();
         os = new FileOutputStream(file, false);
         byte buffer[] = new byte[4096];
         int readsize = 0;
         while ((readsize = inputStream.read(buffer)) > 0) {
             os.write(buffer, 0, readsize);
             downloadCount += readsize;// 时时获取下载到的大小
             // 当前大小超过下一个打印点
             p = totalSize > 0 ? (int)(downloadCount*100/totalSize) : 0; // no length: no progress
             // Example: totalSize 2000 and downloadCount 1000 give p = 50, which is reported only
             // if it exceeds the last step sent.
             if (p> down_step) {
            	 localService.updateNotificationInstall(CodingoneMain.app_name+"更新下载","已下载"+p+"%",p,this);
                 down_step = p;
             }
             os.flush();
         }
     } finally {
         // The connection and both streams are released even when reading or writing throws; the
         // exception still reaches updateRunnable.
         if (httpURLConnection != null) {
             httpURLConnection.disconnect();
         }
         if (inputStream != null) {
             inputStream.close();
         }
         if (os != null) {
             os.close();
         }
     }
     return downloadCount;
 }
  
	 @Override
	 public IBinder onBind(Intent arg0) {
	  return mBinder;
	 }

	 public class LocalBinder extends Binder {
	  localService getService() {
	   return localService.this;
	  }
	 }

	 private final IBinder mBinder = new LocalBinder();
	 private Timer timer;

	 @Override
	 public void onCreate() {
		 // Sets the static app identity before anything reads it; getFilePath(null) then builds
		 // the storage folder from app_id.
		 CodingoneMain.app_id = "85661";
		 CodingoneMain.app_name = "计程速递";
		 CodingoneMain.getFilePath(null);
		 localService.me = this;
	  
	  TimerTask task=new TimerTaskTest();
	  timer=new Timer();
	  // First poll ten seconds after creation, then every ten seconds on the Timer's own thread.
	  timer.schedule(task, 10000, 10000);
	 }

	 @Override
	 public void onDestroy() {
		 // Stops further polls; a download thread already started keeps running.
		 timer.cancel();
		 Toast.makeText(this, "CodingOne推送服务停止", Toast.LENGTH_SHORT).show();
	 }

	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		 Log.i("LocalService", "Received start id " + startId + ": " + intent);
		 // START_STICKY asks the system to recreate the service after it is killed, passing a null
		 // intent.
		 return START_STICKY;
	 }
}
