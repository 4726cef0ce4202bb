/*
 * Lists the files on a connected camera's SD card in three tabs (video, image, locked) and lets
 * the user select them for download. onCreate sets up the action bar and pager, then starts
 * initfileList on a worker thread. That thread fetches and parses the file XML into the four lists
 * and posts to downLoadHandler, which installs the pager adapter on the UI thread. The fragments,
 * checked and currPageIndex form shared selection state that the tab listener and the select-all
 * menu item keep consistent. A SocketService broadcast receiver turns device messages into result
 * codes, and doAction closes the screen, forces an app exit or shows a recovery dialog.
 */
package com.solbetro.roprocam.activity;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.fragment.DownLoadImageFrag;
import com.solbetro.roprocam.fragment.DownLoadLockedFrag;
import com.solbetro.roprocam.fragment.DownLoadPreviewFrag;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.DownloadManager4;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LoadingDialogUtil;
import com.solbetro.roprocam.util.SysApplication;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.PagerSlidingTabStrip;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Xml.ParseXml;

public class DownLoadFileActivity extends FragmentActivity{
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ArrayList<SDCardFileEntity> imageList=new ArrayList<SDCardFileEntity>();
	private ArrayList<SDCardFileEntity> videoList=new ArrayList<SDCardFileEntity>();
	private ArrayList<SDCardFileEntity> lockedList=new ArrayList<SDCardFileEntity>();
	private ArrayList<SDCardFileEntity> videoViewList = new ArrayList<SDCardFileEntity>();
	/**
	 * Index of the tab last reported by onPageSelected; select-all acts only on this tab.
	 */
	public int currPageIndex=0;
	private Context context;
	public downLoadHandler handler;
	/**
	 * True while the current tab is in select-all mode; it picks the menu icon and is reset
	 * whenever another tab is selected.
	 */
	public boolean checked=false;
	public ProgressDialog dialog;
	private SocketReceiver receiver;
	private boolean isRecord;
	private static final String SOCKER_RCV="com.jia.Socket.ReceiveStr";
	private DownLoadVideoFrag videoFragment;
	private DownLoadImageFrag imageFragment;
	private DownLoadLockedFrag lockedFragment;
	private DownLoadPreviewFrag previewFragment;
	private String currssid;
	private ProgressDialog repaieDialog;
	private Timer repaireTimer;
	/**
	 * Shared with other screens; onResume hands any entries to the image fragment so it can drop
	 * them from its view.
	 */
	public static ArrayList<String> deleteImageList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		context = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
		Resources res = getResources();
		SysApplication.getInstance().addActivity(this);
		repaieDialog=LoadingDialogUtil.getFileRecovDialog(this);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(res
				.getDrawable(R.drawable.actionBarColor));
		actionBar.setTitle(context.getResources().getString(R.string.file_download));
		setContentView(R.layout.download_activity);
		// Built here with the no-argument constructor, so it binds to the main looper and
		// handleMessage runs on the UI thread even when the worker thread posts to it.
		handler=new downLoadHandler();
        // get the tabs we just added in the XML
        dm = getResources().getDisplayMetrics();
        pager = (ViewPager) findViewById(R.id.pager);
        // With three tabs, a limit of 3 has the pager instantiate every page as soon as the
        // adapter is set. That is why onPageSelected can reach the image, video and locked
        // fragments without null checks.
        pager.setOffscreenPageLimit(3);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setOnPageChangeListener(new pageChangeListener());
        // The network fetch runs off the UI thread; the adapter is only attached when the result
        // message arrives.
        new Thread(new initfileList()).start();
        Intent intent=this.getIntent();
        isRecord=intent.getBooleanExtra("isRecord", false);
        // Remembered so onResume can close this screen if the phone has since joined a different
        // Wi-Fi network.
        currssid=intent.getStringExtra("currSSIDddd");
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SOCKER_RCV);
		receiver = new SocketReceiver();
		// Passing SocketService.PERMISSION limits delivery to senders holding that permission; the
		// receiver is released in onDestroy.
		registerReceiver(receiver, intentFilter, SocketService.PERMISSION, null);
	}

	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#45c01a"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#45c01a"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Three titles make getCount return 3, so the pager asks getItem only for positions 0 to
		 * 2.
		 */
		private final String[] titles = { context.getResources().getString(R.string.video_file),
										  context.getResources().getString(R.string.image_file),
										  context.getResources().getString(R.string.lock_file),
										  };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is created once and cached in the activity field, so later calls reuse
			// it with the list it was first given.
			Fragment fragment=null;
			switch(position){
			case 0:
				if(videoFragment==null){
					videoFragment=new DownLoadVideoFrag(videoList);
				}
				fragment=videoFragment;
				break;
			case 1:
				if(imageFragment==null)
					imageFragment=new DownLoadImageFrag(imageList);
				fragment=imageFragment;
				break;
			case 2:
				if(lockedFragment==null)
					lockedFragment=new DownLoadLockedFrag(lockedList);
				fragment=lockedFragment;
				break;
			case 3:
				if(previewFragment==null)
					previewFragment=new DownLoadPreviewFrag(videoViewList);
				fragment=previewFragment;
				break;
			}
			return fragment;
		}
	}

	class initfileList extends Thread{
		public void run() {
			// Message 2 is queued before the slow request, so the handler creates and shows the
			// progress dialog first. Message 1 is queued later on the same handler, so it finds
			// the dialog in place and can dismiss it.
			handler.sendEmptyMessage(2);
			String xml=HttpUtils.submitGetData(HttpUtils.getSDFiles);
			Log.i("DownLoadFile", "xml:"+xml);
            ParseXml parsexml=new ParseXml();
            Map<String, ArrayList<SDCardFileEntity>> map=parsexml.readDownLoadFileFromXml(xml);
            // These assignments replace the empty lists set at construction. The fragments are
            // built only after message 1, so they receive the parsed lists.
            imageList=map.get("imageList");
            videoList=map.get("videoList");
            lockedList=map.get("lockList");
            videoViewList=map.get("videoViewList");
            Log.i("DownLoadFile", "imageList:"+imageList.size());
            Log.i("DownLoadFile", "videoList:"+videoList.size());
            Log.i("DownLoadFile", "lockedList:"+lockedList.size());
            Log.i("DownLoadFile", "videoViewList:"+videoViewList.size());
            String enName,ddName;
            // Each video is linked to its preview by name. The part before the first dot is taken,
            // e.g. "clip01" from "clip01.mov", and the first preview entry whose name starts with
            // it, e.g. "clip01.jpg", supplies the pre-path. Later matches are ignored.
            for (SDCardFileEntity en : videoList) {
				enName = en.getName().substring(0,en.getName().indexOf("."));
				for (SDCardFileEntity dd : videoViewList) {
					ddName = dd.getName();
					if (ddName.startsWith(enName)) {
						en.setPrePath(dd.getPath());
						break;
					}
				}
			}
			
			// Locked files get their preview paths by the same prefix rule as videos.
			for (SDCardFileEntity en : lockedList) {
				enName = en.getName().substring(0,en.getName().indexOf("."));
				for (SDCardFileEntity dd : videoViewList) {
					ddName = dd.getName();
					if (ddName.startsWith(enName)) {
						en.setPrePath(dd.getPath());
						break;
					}
				}
			}
            // Sent only after all lists and preview paths are final, because the adapter built in
            // case 1 hands these lists to the fragments.
            Message me=new Message();
            me.what=1;
            handler.sendMessage(me);
		}
	}
	
	class downLoadHandler extends Handler{
		public downLoadHandler() {}
		
		public downLoadHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			Log.d("downLoadHandler", "handleMessage......:"+msg.what);
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				// The adapter and tab strip are attached only now, so no fragment exists before
				// the file lists are ready.
				pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
				tabs.setViewPager(pager);
				setTabsValue();
				dialog.dismiss();
				break;
			case 2:
				// A fresh dialog is built on each message 2 and stored in the shared field that
				// case 1 later dismisses.
				initDialog();
				dialog.setMessage(context.getResources().getString(R.string.getfileinformation));
				dialog.show();
				break;
			}
		}
	}

	public void initDialog() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	 class pageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Recorded first so that a later select-all targets the tab now showing.
			currPageIndex=position;
			switch(position){
			case 0:
				// Switching tabs while in select-all mode clears the selection on every other tab
				// and resets checked, so the new tab starts with nothing selected. The preview
				// fragment is checked for null because the adapter may never have created it.
				if(checked){
					imageFragment.selectCancer();
					lockedFragment.selectCancer();
					if(previewFragment!=null)
						previewFragment.selectCancer();
					checked=false;
				}
				updateMenu();
				break;
			case 1:
				if(checked){
					videoFragment.selectCancer();
					lockedFragment.selectCancer();
					if(previewFragment!=null)
						previewFragment.selectCancer();
					checked=false;
				}
				updateMenu();
				break;
			case 2:
				if(checked){
					imageFragment.selectCancer();
					videoFragment.selectCancer();
					if(previewFragment!=null)
						previewFragment.selectCancer();
					checked=false;
				}
				updateMenu();
				break;
			case 3:
				if(checked){
					if(imageFragment!=null)
						imageFragment.selectCancer();
					lockedFragment.selectCancer();
					videoFragment.selectCancer();
					checked=false;
				}
				updateMenu();
				break;
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_selectall, menu);
		MenuItem download_selectall=menu.findItem(R.id.download_selectall);
		// The icon mirrors checked. updateMenu invalidates the options panel, which makes the
		// system call this method again with the new state.
		if(checked)
			download_selectall.setIcon(R.drawable.comm_img_actionbar_checkall_nor);
		else
			download_selectall.setIcon(R.drawable.comm_img_actionbar_checkall_not_nor);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Recording is restarted on the camera only if this screen was opened while recording
			// and none of the four download managers is still transferring. The request runs on
			// its own thread so finish is not delayed.
			if(isRecord&&!DownloadManager1.isDownloading&&!DownloadManager2.isDownloading&&!DownloadManager3.isDownloading&&!DownloadManager4.isDownloading){
				new Thread(new openRecordThread()).start();
			}
			finish();
		break;
		// Toggles select-all on the current tab only; checked is then flipped and the menu
		// redrawn. Until the file list has loaded there are no tabs to select in.
		case R.id.download_selectall:
			if(videoFragment==null)
				break;
			if(checked){
				if(currPageIndex==0){
					videoFragment.selectCancer();
				}else if(currPageIndex==1){
					imageFragment.selectCancer();
				}else if(currPageIndex==2){
					lockedFragment.selectCancer();
				}else if(currPageIndex==3){
					previewFragment.selectCancer();
				}
				checked=false;
			}else{
				if(currPageIndex==0){
					videoFragment.selectAll();
				}else if(currPageIndex==1){
					imageFragment.selectAll();
				}else if(currPageIndex==2){
					lockedFragment.selectAll();
				}else if(currPageIndex==3){
					previewFragment.selectAll();
				}
				checked=true;
				
			}
			updateMenu();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void updateMenu(){
		// Invalidating the panel forces onCreateOptionsMenu to run again, which redraws the
		// select-all icon from checked.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are reported as consumed (true); any other key gets the superclass result.
		boolean supRetVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back follows the same rule as the action-bar Up button: restart recording only when
			// no download is in progress, then close.
			if(isRecord&&!DownloadManager1.isDownloading&&!DownloadManager2.isDownloading&&!DownloadManager3.isDownloading&&!DownloadManager4.isDownloading){
				new Thread(new openRecordThread()).start();
			}
			finish();
			break;
		case KeyEvent.KEYCODE_HOME:
			Utils.reConnectBack(this);
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
		}
		return supRetVal;
	}

	class openRecordThread extends Thread {
		public void run() {
			HttpUtils.submitGetData(HttpUtils.RecordStart);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("info", "DownloadFileActivity onResume");
		String curr=WiFiUtil.getConnectedSSID(this);
		// If the Wi-Fi SSID differs from the one this screen was opened with, the camera
		// connection is assumed gone and the screen closes.
		if(!currssid.equals(curr))
			finish();
		if(deleteImageList.size()>0&&imageFragment!=null)
			imageFragment.deleteNotify(deleteImageList);
	}
	
	@Override
	protected void onDestroy() {
		Log.i("info", "DownloadFileActivity onDestroy");
		try{
			// Exceptions from unregistering are swallowed so that super.onDestroy still runs.
			unregisterReceiver(receiver);
		}catch (Exception e) {
			
		}
		super.onDestroy();
	}

	public class SocketReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SOCKER_RCV)) {
				String url = intent.getExtras().getString("action");
				// "RcvStr" carries XML whose parsed result code goes to doAction. A "HeartBeat"
				// action is treated as a lost device and mapped to code 6, the same as a
				// disconnect result.
				if (url.equals("RcvStr")) {
					String content=intent.getExtras().getString("content");
					Log.i("DownLoadFile", "SocketReceiver:"+content);
					ParseXml parser = new ParseXml();
					int resultCode = parser.readStringXmlOut(content);
					doAction(resultCode);
				}else if(url.equals("HeartBeat")){
					Log.i("DownLoadFile", "Device disConnect......");
					doAction(6);
				}
			}
		}
	}

	public void doAction(int result) {
		// Codes 3 and 6 return result code 11 with extra "result"="AA" to the caller, then close
		// this screen.
		if (result == 3||result == 6) {
			Intent intent = new Intent();
			intent.putExtra("result", "AA");
			setResult(11,intent);
			finish();
		} 
		else if (result == 7){
			View view=LayoutInflater.from(this).inflate(R.layout.notice_dialog, null);
			TextView title1=(TextView) view.findViewById(R.id.dialog_title1);
			TextView title2=(TextView) view.findViewById(R.id.dialog_title2);
			title1.setVisibility(View.GONE);
			title2.setVisibility(View.VISIBLE);
			title1.setText(getResources().getString(R.string.tips));
			title2.setText(getResources().getString(R.string.Gloal_force_disconnect));
			// Code 7 shows a dialog that cannot be cancelled by touch or Back, so the only way out
			// is its confirm button, which exits the whole app through SysApplication.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(null)
					.setView(view)
					.setNegativeButton(getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
								     @Override
											public void onClick(DialogInterface dialog,
													int which) {
										 SysApplication.getInstance().exit();
							         }
								  }).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}else if(result==-106){
			// Code -106 shows the recovery dialog and schedules it to close by itself after 60000
			// ms (one minute). The Timer is created as a daemon, so its thread does not keep the
			// process alive.
			repaieDialog.show();
			repaireTimer=new Timer(true);
			TimerTask task=new TimerTask(){
				public void run() {
					repaieDialog.dismiss();
				}
				
			};
			repaireTimer.schedule(task,60000);
		}else if(result==-107){
			// Code -107 ends recovery early: the pending one-minute dismissal is cancelled and the
			// dialog closed at once. The null check covers a -107 that arrives without a prior
			// -106.
			if(repaireTimer!=null){
				repaireTimer.cancel();
			}
			repaieDialog.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// When onStop finds a launcher on top, the user has gone to the home screen, so both the
		// player (if open) and this screen are finished.
		if (isHome()) {
			//如果按了home键，就结束掉自己
			if (PlayerActivity.instance != null) {
				PlayerActivity.instance.finish();
			}
			finish();
		}
		// If the screen is off when this activity stops, the player and this screen are also
		// closed, and SocketService.isHidden is set for the service to read.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
        	if (PlayerActivity.instance != null) {
				PlayerActivity.instance.finish();
			}
        	SocketService.isHidden=true;
			finish();
		}
	}
	
	/**
     * 获得属于桌面的应用的应用包名称
     * @return 返回包含所有包名的字符串列表
     */
    private List<String> getHomes() {
    	// Collects the package names of every activity that resolves ACTION_MAIN with
    	// CATEGORY_HOME as a default handler, meaning the installed launchers.
    	List<String> names = new ArrayList<String>();
    	PackageManager packageManager = this.getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	List<ResolveInfo> resolveInfo = packageManager.
    	queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
    	for (ResolveInfo ri : resolveInfo) {
    		names.add(ri.activityInfo.packageName);
    	}
    	return names;
    }
     
    /**
     * 判断当前界面是否是桌面
     */
    public boolean isHome() {
    	// Reads the top activity of the most recent task via getRunningTasks(1) and reports
    	// whether its package belongs to one of the launchers from getHomes. An empty launcher
    	// list yields false.
    	ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
    	List<String> strs = getHomes();
    	if (strs != null && strs.size() > 0) {
    		return strs.contains(rti.get(0).topActivity.getPackageName());
    	} else {
    		return false;
    	}
    }

}
