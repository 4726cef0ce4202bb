/*
 * Shows the splash layout, creates the app log folder, clears the stored device table and saves
 * the current Wi-Fi network id and SSID in Utils, then hands the camera checks to a background
 * thread. That thread asks the camera over HTTP whether it is the expected device. If it is, the
 * thread may stop recording, fetch the file lists and restart recording, starts a
 * OneKeyDownloadThread, and stores the SSID as an online device. Control then comes back through
 * UiHandler: message 1 starts getActiveRole, which sends one more request and posts message 2, and
 * message 2 opens MainActivity and closes the splash.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import java.io.File;

import x1.Studio.Xml.ParseXml;

public class SplashScreen extends Activity {
		/**
		 * Shared by both worker threads to post messages 1 and 2 back to the main thread, so it
		 * must be created before the download thread starts.
		 */
		private UiHandler handler;
	/**
	 * Set to the activity itself; the worker threads use it for the database helper and the
	 * download threads.
	 */
	private Context context;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFormat(PixelFormat.RGBA_8888);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.splashscreen);
        //创建应用的LOG目录
    	File mylogpath = new File(FileUtil.APP_LOG_PATH);
    	if(!mylogpath.exists()){
    		mylogpath.mkdirs();
    	}
    	//透明状态栏
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	getWindow().addFlags(
        			WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        	getWindow().addFlags(
    		        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    	context = this; 
    	// The no-argument Handler binds to the Looper of the thread that creates it, here the main
    	// thread, so handleMessage can start activities.
    	handler = new UiHandler();
    	TableDeviceInfoUtil  util = new TableDeviceInfoUtil(this);
    	// The table is cleared before the probe, so an entry is added back only if the camera
    	// answers during this launch.
    	util.clear();
    	try{
			//------------获取当前wifi ssid-----------------------------
			WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = mWifiManager.getConnectionInfo();
		    if (info != null) {
		    	// Saved in static Utils fields for later screens; if no connection info is
		    	// returned, earlier values stay as they were.
		    	Utils.connectId = info.getNetworkId();
		    	Utils.connectSSID = info.getSSID();
		    } 
	   }catch(Exception e){
		   e.printStackTrace();
	   }
    	
	   try{
		       String currSSID = WiFiUtil.getConnectedSSID(context);
		       if(currSSID != null && !"".equals(currSSID)){
		    	   // Drops the quotes Android puts around an SSID: "\"CAM01\"" becomes "CAM01".
		    	   // Any exception in this block skips starting the thread, and then no message is
		    	   // ever posted.
		    	   currSSID = currSSID.substring(1,currSSID.length()-1);
		       }
               // Passing false sends run() into the else branch. The Runnable's run() executes on
               // the new Thread that wraps it.
               new Thread(new fileDownloadThead(false,currSSID)).start();
	   }catch(Exception e){
		   e.printStackTrace();
	   } 
    	
    };
	
	class fileDownloadThead extends Thread {
		String ssid;
		/**
		 * True means the camera is already known to be connected; false means it must first be
		 * identified.
		 */
		boolean onLineFlag = false;
		public fileDownloadThead(boolean flag, String ssid) {
			this.onLineFlag = flag;
			this.ssid  = ssid;
		}

		@Override
		public void run() {
			String oneKeyFile = null; 
			String FileList = null;
			if(onLineFlag){
				// In this branch the device is marked connected before any reply is checked.
				Utils.isDeviceConnect = true;
				String result  = HttpUtils.submitGetData(HttpUtils.fileConnectDownload);
				Log.i("StartActivity","---get:"+HttpUtils.fileConnectDownload + "------result:" + result);
	  			ParseXml parseXmlService = new ParseXml();
	  			int value = parseXmlService.readStringXmlOut(result);
	  			Log.i("StartActivity","---value:"+value);
	  			if(value > 0){
	  				String result1 = HttpUtils.submitGetData(HttpUtils.isOnRecord);
					ParseXml ps = new ParseXml();
					int value1 = ps.readStringXmlOut(result1);
					Log.i("StartActivity","---value1\u95bf\u71bb\ue757\u9351\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u5cf0\u7d8d\u8930\ufffd:" + value1);
					// The lists are fetched only when isOnRecord parses to 2. Otherwise the
					// download thread is started without lists.
					if(value1 == 2){
						// Stop recording while the file lists are fetched, then restart it
						HttpUtils.submitGetData( HttpUtils.RecordStop);
						oneKeyFile = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
						FileList = HttpUtils.submitGetData(HttpUtils.FileList);
						HttpUtils.submitGetData( HttpUtils.RecordStart);
						new Thread(new OneKeyDownloadThread(context,false,oneKeyFile,FileList)).start();
					}else{
						new Thread(new OneKeyDownloadThread(context,false)).start();
					}
				}
			}else{
				int i = 0;
				// The loop runs exactly once, for i = 0.
				for(;i<1;i++){
						String result  = HttpUtils.submitGetData(HttpUtils.GetDeviceInvilible);
						ParseXml parseXmlService = new ParseXml();
						String value  = parseXmlService.readStringXmlOutString(result);
						Log.i("StartActivity","\u95bf\u71b8\u67bb\u93b7\u75af\u7609\u95bf\u71bb\ue757\u9351\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u9420\u70c7\u62f7" + value);
						// Only when the reply is found in Utils.deviceFlag is anything stored.
						// Otherwise the thread goes straight to the pause.
						if(Utils.deviceFlag.contains(value)){
							String result1 = HttpUtils.submitGetData(HttpUtils.fileConnectDownload);
							ParseXml ps = new ParseXml();
		  					int value1 = ps.readStringXmlOut(result1);
		  					Log.i("StartActivity","\u95bf\u71b8\u67bb\u93b7\u75af\u7609\u95bf\u71bb\ue757\u9351\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u8702\u7af4\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u6e1a\u30e7\u300b\u93b7\ufffd:" + value1);
		  					if(value1 > 0){
								String result2 = HttpUtils.submitGetData(HttpUtils.isOnRecord);
								ParseXml ps2 = new ParseXml();
								int value2 = ps2.readStringXmlOut(result2);
								Log.i("StartActivity","\u95bf\u71b8\u67bb\u93b7\u75af\u7609\u95bf\u71bb\ue757\u9351\u3086\u5af9\u95bf\u71b8\u67bb\u93b7\u5cf0\u7d8d\u8930\ufffd:" + value2);
								if(value2 == 2){
									// Stop recording while the file lists are fetched, then restart it
									HttpUtils.submitGetData( HttpUtils.RecordStop);
									oneKeyFile = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
									FileList = HttpUtils.submitGetData(HttpUtils.FileList);
									HttpUtils.submitGetData( HttpUtils.RecordStart);
									new Thread(new OneKeyDownloadThread(context,false,oneKeyFile,FileList)).start();
								}else{
									new Thread(new OneKeyDownloadThread(context,false)).start();
								}
		  					}
							// The SSID is saved even when the fileConnectDownload reply is 0 or
							// less. Deleting by ssid before inserting keeps a single row per
							// network, with an empty password and zero files.
							Log.i("StartActivity", "\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71b7\ufffd\u71b7\ue62c\u95bf\u71b8\u67bb\u93b7\u950b\u4f05:" + ssid);
							TableDeviceInfoUtil  dbutil = new TableDeviceInfoUtil(context);
							DeviceListViewEntity deviceEntity = new DeviceListViewEntity();
							deviceEntity.setDeviceName(ssid);
							deviceEntity.setOnline(true);
							deviceEntity.setSSID(ssid);
							deviceEntity.setPassWord("");
							deviceEntity.setFileNums(0);
							dbutil.delete("ssid", ssid);
							dbutil.insert(deviceEntity);	
							Utils.isDeviceConnect=true;
						}
				}
			}
			// One-second pause before control goes back to the UI; an interrupt is only printed
			// and does not stop the flow.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 // Reached on every path, so the splash always moves on after the probe, whether or not
		 // the device was recognised.
		 handler.sendEmptyMessage(1);
		}
	}
	    class UiHandler extends Handler {

			public UiHandler() {
				super();
			}

			public UiHandler(Looper looper) {
				super(looper);
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Message 1 starts the role request on its own thread, which keeps network work
				// off the main thread.
				case 1:
					new Thread(new getActiveRole()).start();
					break;
				case 2:
					Intent mainIntent = new Intent(SplashScreen.this,
							MainActivity.class);
					startActivity(mainIntent);
					// finish() removes the splash from the back stack, so Back from MainActivity
					// does not return to it.
					finish();
				default  :
					break;
                }
			}
		}
		class getActiveRole implements Runnable {
			@Override
			public void run() {
				// The reply is ignored. The 900 ms wait that follows only delays message 2.
				HttpUtils.submitGetData( HttpUtils.getActiveRole);
				try {
					Thread.sleep(900);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
			}

		}
}
