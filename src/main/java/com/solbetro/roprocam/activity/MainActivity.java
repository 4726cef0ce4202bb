/*
 * Hosts the app's bottom tabs (devices, gallery, settings) and the settings sub-pages as
 * fragments, and passes socket-service broadcasts and network changes on to the UI. onCreate
 * builds the views and shows tab 0. It then starts SocketService and registers SocketReceiver and
 * NetworkConnectChangedReceiver. Both receivers and the worker threads post Messages to the single
 * UiHandler, whose what codes drive fragment switches, action-bar updates, HTTP control threads
 * and dialogs. currFragmentIndex holds the chosen fragment and currentPage holds the menu mode
 * that onCreateOptionsMenu reads. The static flags isHidden, isConnected and stop on SocketService
 * are written here and shared with that service.
 */
package com.solbetro.roprocam.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.fragment.Fragment1;
import com.solbetro.roprocam.fragment.Fragment2;
import com.solbetro.roprocam.fragment.Fragment3;
import com.solbetro.roprocam.fragment.Fragment4;
import com.solbetro.roprocam.fragment.Fragment6;
import com.solbetro.roprocam.service.ServiceOperationThread;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LoadingDialogUtil;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.SynDateAndTimeThread;
import com.solbetro.roprocam.util.SysApplication;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Xml.ParseXml;

public class MainActivity extends FragmentActivity implements View.OnClickListener  {
	
	private ImageView course_image, found_image, settings_image;
	private TextView course_text, found_text, settings_text;
	private RelativeLayout course_layout, found_layout, settings_layout;
	private FrameLayout flayout;
	/**
	 * ARGB color painted behind each bottom tab by clearChioce.
	 */
	private int whirt = 0xffFFFFFF;
	private int gray = 0xff7597b3;
	/**
	 * ARGB color for the selected tab's label text, applied in setChioceItem.
	 */
	private int blue = 0xff0ab2fb;
	private Context context;	
	/**
	 * Menu mode read by onCreateOptionsMenu and assigned only inside updateActionBarMenu. Values
	 * 1, 2, 3 and 4 come from fragment indexes, while 21 and 22 are the gallery's select and
	 * cancel modes. It starts at 1, the device-list menu.
	 */
	private int currentPage = 1;
	FragmentManager fManager;
	// Fragment对象
	private Fragment1 fg1;
	private Fragment2 fg2;
	private Fragment3 fg3;
	private Fragment4 fg4;
	private Fragment6 fg6;
	/**
	 * onActivityResult acts only when requestCode equals REQUEST_CODE and resultCode equals this
	 * value; any other pair is logged and ignored.
	 */
	final int RESULT_CODE = 10439581;
	final int REQUEST_CODE = 1;
	// Socket通知intent值
	public final static String SOCKER_ACTION = "com.jia.Socket.Control";
	public final static String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
	public   String TAG = MainActivity.class.getSimpleName();
	SocketReceiver socketReceiver;
	/**
	 * Spinner shown for socket result -106 and dismissed on -107 or when the one-minute timer
	 * fires.
	 */
	private ProgressDialog repaieDialog;
	private Timer repaireTimer;
	/**
	 * Set true by initDeviceList when a stored SSID matches the connected Wi-Fi, and by the
	 * socket-result branches 3 and 6; nothing here sets it back to false.
	 */
	public boolean isOnline = false;
	/**
	 * Back-press latch: it stays true for two seconds after the first press, so a second press
	 * inside that window exits the process.
	 */
	private Boolean isExit =false;
	/**
	 * Index last passed to setChioceItem; when it is 3, 4 or 5, Back and the up arrow return to
	 * the settings tab instead of exiting.
	 */
	private int currFragmentIndex;
	NetworkConnectChangedReceiver mNetworkChangeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		Log.i("MainActivity", "-------------onCreate---------------");
		context = this;
		SysApplication.getInstance().addActivity(this);
		//初始化转圈圈dialog
		repaieDialog = LoadingDialogUtil.getFileRecovDialog(this);
		// The bar shows only a title; updateActionBar later changes the title and the up arrow for
		// each fragment.
		actionBar = this.getActionBar();
		Resources res = getResources();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(res.getDrawable(R.drawable.actionBarColor));
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// 绑定布局资源
		handler = new UiHandler();
		fManager = getSupportFragmentManager();
		// 初始化组件
		initViews();
		// 设置底部导航第一项为默认显示
		setChioceItem(0);
		//打开wifi
		WiFiUtil.OpenWifi(this);
		// The device list is assigned to fg1 again here; the adapter is null-checked because it
		// may not be created yet.
		TableDeviceInfoUtil util = new TableDeviceInfoUtil(this);
		ArrayList<DeviceListViewEntity> list =  util.query();
		fg1.dataList = initDeviceList(list);
		if(fg1.adapter!=null){
			fg1.adapter.notifyDataSetChanged();
		}
		Intent socketIntent = new Intent();
		socketIntent.setClass(this, SocketService.class);
		// Service is started before the receivers are registered; its later broadcasts arrive in
		// SocketReceiver.
		startService(socketIntent);
		
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Requests a fresh scan; initDeviceList reads getScanResults, which may still hold an
		// earlier scan until this one completes.
		wifiManager.startScan();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();

		Log.i("MainActivity","-------------isScreenOn---------------"+isScreenOn);
		// Only with the screen on: if the connected Wi-Fi is a stored device, toPlayerThread posts
		// code 9 after half a second to open PlayerActivity.
		if(isScreenOn){

			//查看当前连接的wifi是否已经添加，如果添加那么测试是否局域网内
			String currSSID = WiFiUtil.getConnectedSSID(context);
			if(currSSID!=null&&!"".equals(currSSID)){
				// Drops the first and last character, so a quoted name such as "Cam" becomes Cam
				// before it is compared with the stored SSIDs.
				currSSID = currSSID.substring(1, currSSID.length()-1);
			
				ArrayList<DeviceListViewEntity> deviceList =  util.query();
				for (DeviceListViewEntity device : deviceList) {
					if(currSSID.equals(device.getSSID())){
						// break ensures at most one player launch is scheduled, even if the table
						// holds several rows with the same SSID.
						new Thread(new toPlayerThread()).start();
						break;
					}
				}
			}
		}
		
		
		//注册监听器
		socketReceiver = new SocketReceiver();
		IntentFilter socketIntentFilter = new IntentFilter();
		socketIntentFilter.addAction(SOCKER_RCV);
		Log.i("MainActivity",
				"--------------开启ddd-----------------");
		// Registered with SocketService.PERMISSION, so only senders holding that permission reach
		// SocketReceiver; onDestroy unregisters it.
		registerReceiver(socketReceiver, socketIntentFilter, SocketService.PERMISSION, null);
		
		mNetworkChangeListener = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		// One receiver covers connectivity, Wi-Fi state and Wi-Fi network-state changes;
		// NetworkConnectChangedReceiver tells them apart by action.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mNetworkChangeListener, filter);
	}
	
	@Override
	protected void onResume() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		Log.d(TAG, "onStop---"+isScreenOn );
		// Screen on unhides the socket notices; the empty-table check below can set isHidden back
		// to true.
		if(isScreenOn){
			
			SocketService.isHidden = false;
		}
		super.onResume();
		Log.i("MainActivity","--------------onResume-----------------");
		TableDeviceInfoUtil util = new TableDeviceInfoUtil(this);
		ArrayList<DeviceListViewEntity> list =  util.query();
		if(list.size()==0){
			//不显示Socket信息
		    SocketService.isHidden = true;
		}
		// Contents are replaced in place, so any holder of this list reference sees the rebuilt
		// rows, with scanned devices first.
		fg1.dataList.clear();
		fg1.dataList.addAll(initDeviceList(list));
		fg1.adapter.notifyDataSetChanged();
		// With the gallery showing, the menu returns to its plain mode 2 and initSelct resets the
		// gallery's selection state.
		if(currFragmentIndex==1){
			updateActionBarMenu(1);
			fg2.initSelct();
		}
		
		// Commend.fresh_Local_Image is a one-shot flag: the gallery reloads once and the flag is
		// cleared so later resumes skip the reload.
		if(fg2!=null&&Commend.fresh_Local_Image){
			fg2.refreshImgeList();
			Commend.fresh_Local_Image=false;
		}
	}
	@Override
	protected void onPause() {
		Log.i("MainActivity", "--------------onPause-----------------");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.i("MainActivity","--------------onStop-----------------");
		super.onStop();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		// Notices are hidden only when the app is still in the foreground but the screen is off;
		// with the screen on, this branch just logs.
		if (Utils.isAppOnForeground(this)) {
			if (!isScreenOn) {
				SocketService.isHidden = true;
			}else{
				Log.i("MainActivity",
						"--------------取锟斤拷注锟斤拷Socket锟斤拷锟皆凤拷-----------------");
			}

		}
	}
	
	@Override
	protected void onDestroy() {
		Log.i("MainActivity","--------------onDestroy-----------------");
		// Each unregister is wrapped on its own, so a failure on the first still lets the second
		// run; unregisterReceiver throws when the receiver is not registered, and the exception is
		// ignored.
		try {
			unregisterReceiver(socketReceiver);
		} catch (Exception e) {

		}
		try {
			unregisterReceiver(mNetworkChangeListener);
		} catch (Exception e) {

		}

		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem device_add = menu.findItem(R.id.action_device_add);
		MenuItem photo_select = menu.findItem(R.id.action_photo_select);
		MenuItem photo_select_all = menu.findItem(R.id.action_select_all);
		MenuItem photo_select_cancer = menu.findItem(R.id.action_select_cancer);
		// Visibility by currentPage: 1 shows add-device; 2 and 22 show select; 21 shows select-all
		// and cancel; 3 and 4 hide all four. Any other value keeps the menu resource's defaults.
		// The method runs again whenever updateActionBarMenu invalidates the panel.
		if (currentPage == 1) {
			device_add.setVisible(true);
			photo_select.setVisible(false);
			photo_select_all.setVisible(false);
			photo_select_cancer.setVisible(false);
		} else if (currentPage == 2) {
			device_add.setVisible(false);
			photo_select.setVisible(true);
			photo_select_all.setVisible(false);
			photo_select_cancer.setVisible(false);
		} else if (currentPage == 3) {
			device_add.setVisible(false);
			photo_select.setVisible(false);
			photo_select_all.setVisible(false);
			photo_select_cancer.setVisible(false);
		} else if (currentPage == 21) {
			device_add.setVisible(false);
			photo_select.setVisible(false);
			photo_select_all.setVisible(true);
			photo_select_cancer.setVisible(true);
		} else if (currentPage == 22) {
			device_add.setVisible(false);
			photo_select.setVisible(true);
			photo_select_all.setVisible(false);
			photo_select_cancer.setVisible(false);
		}else if(currentPage == 4){
			device_add.setVisible(false);
			photo_select.setVisible(false);
			photo_select_all.setVisible(false);
			photo_select_cancer.setVisible(false);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
		case android.R.id.home:

			// The up arrow appears only on sub-pages 3 to 5, set by updateActionBar, and leads
			// back to the settings tab.
			if(currFragmentIndex==3||currFragmentIndex==4||currFragmentIndex==5){
				setChioceItem(2);
            }
			break;
		case R.id.action_device_add:

			// The spinner is shown before the thread starts; addDeviceThread ends by posting code
			// 8, whose handler branch dismisses it.
			showDialogAddBtn();
			new Thread(new addDeviceThread()).start();

			break;
		case R.id.action_photo_select:

			// Mode 21 swaps the menu to select-all and cancel while the gallery enters selection
			// mode.
			updateActionBarMenu(21);
			fg2.setSelect();

			break;
		case R.id.action_select_all:

			fg2.selectAll();

			break;
		case R.id.action_select_cancer:

			// Cancel moves to mode 22, which shows the select action again, and the gallery leaves
			// selection mode.
			updateActionBarMenu(22);
			fg2.setCancer();

			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		Log.i(TAG, "onActivityResult  requestCode="+requestCode+",resultCode="+resultCode);
		if(requestCode==REQUEST_CODE&&resultCode==RESULT_CODE){
			//连接过来的wifi
			TableDeviceInfoUtil dbutil = new TableDeviceInfoUtil(this);
			String SSID = data.getStringExtra("SSID");
			String PWD = data.getStringExtra("PWD");
			DeviceListViewEntity det = new DeviceListViewEntity();
			det.setDeviceName(SSID);
			det.setOnline(true);
			det.setSSID(SSID);
			det.setPassWord(PWD);
			det.setFileNums(0);
			// Delete-then-insert keyed on ssid keeps one row per SSID and replaces any earlier
			// password.
			dbutil.delete("ssid", SSID);
			dbutil.insert(det);
			
			// Rows are reloaded straight from the table, without initDeviceList's online/offline
			// ordering.
			fg1.dataList.clear();
			fg1.dataList.addAll(dbutil.query());
			Log.i(TAG, "dataList Size:"+fg1.dataList.size());
			fg1.adapter.notifyDataSetChanged();
			Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
			startActivity(intent);
			// Clock sync runs on its own thread after the player is started.
			new Thread(new SynDateAndTimeThread()).start();
		}
	}
	
	
	/**
	 * Add-device spinner created by showDialogAddBtn and dismissed by handler code 8, so code 8
	 * relies on this having been created first.
	 */
	private ProgressDialog dialog;
	

	/**
	 * 初始化组件
	 */
	@SuppressWarnings("deprecation")
	public void initViews() {

		// Must run after setContentView; clearChioce and setChioceItem use these views directly.
		course_image = (ImageView) findViewById(R.id.course_image);
		found_image = (ImageView) findViewById(R.id.found_image);
		settings_image = (ImageView) findViewById(R.id.setting_image);

		course_text = (TextView) findViewById(R.id.course_text);
		found_text = (TextView) findViewById(R.id.found_text);
		settings_text = (TextView) findViewById(R.id.setting_text);

		course_layout = (RelativeLayout) findViewById(R.id.course_layout);
		found_layout = (RelativeLayout) findViewById(R.id.found_layout);
		settings_layout = (RelativeLayout) findViewById(R.id.setting_layout);
		
		course_layout.setOnClickListener(this);
		found_layout.setOnClickListener(this);
		settings_layout.setOnClickListener(this);
		
		
		course_text.setText(context.getResources().getString(R.string.menu_device));
		found_text.setText(context.getResources().getString(R.string.menu_Gallery));
		settings_text.setText(context.getResources().getString(R.string.menu_Settings));
		

	}
	
	/**
	 * Returns the given devices with those whose SSID is in the current Wi-Fi scan placed first,
	 * and sets each entry's online flag in place. Example: stored A, B, C with only C in the scan
	 * gives C, A, B, with C online and A, B offline. When Wi-Fi is disabled, the loop is skipped
	 * and the returned list is empty even if the table has rows. A match with the connected SSID
	 * also sets isOnline and unhides socket notices.
	 */
	public ArrayList<DeviceListViewEntity> initDeviceList(ArrayList<DeviceListViewEntity> list){
		ArrayList<DeviceListViewEntity> allList = new ArrayList<DeviceListViewEntity>();
		ArrayList<DeviceListViewEntity> onlineList = new ArrayList<DeviceListViewEntity>();
		ArrayList<DeviceListViewEntity> offlineList = new ArrayList<DeviceListViewEntity>();
		String currSSID = WiFiUtil.getConnectedSSID(context);
		if(currSSID!=null&&!"".equals(currSSID)){
			// Same stripping of the first and last character as in onCreate, so the name compares
			// against stored SSIDs.
			currSSID = currSSID.substring(1, currSSID.length()-1);
		}
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		ArrayList<String> ssidlist = new ArrayList<String>();
		if (wifiManager.isWifiEnabled()) {
		   List<ScanResult> listScan = wifiManager.getScanResults();
		  for (int i = 0; i < listScan.size(); i++) {
			  ssidlist.add(listScan.get(i).SSID);
		   }
		  for (int i = 0; i < list.size(); i++) {
			  DeviceListViewEntity dve = list.get(i);
			  String ssid = dve.getSSID();
			  // Exact match against ScanResult.SSID, which holds the network name without
			  // surrounding quotes.
			  if (ssidlist.contains(ssid)) {
				  dve.setOnline(true);
				  onlineList.add(dve);
			  }else{
				  dve.setOnline(false);
				  offlineList.add(dve);
			  }
			  if(currSSID!=null&&currSSID.equals(ssid)){
				  isOnline=true;
				  SocketService.isHidden = false;
			  }
		  }
		}
		allList.addAll(onlineList);
		allList.addAll(offlineList);
		return allList;
	}


	

	@Override
	public void onClick(View v) {
		// Bottom tabs map to indexes 0, 1 and 2; sub-pages 3 and 5 are reached only through
		// handler codes 4 and 6.
		switch (v.getId()) {
		case R.id.course_layout:
			setChioceItem(0);
			break;
		case R.id.found_layout:
			setChioceItem(1);
			break;
		case R.id.setting_layout:
			setChioceItem(2);
			break;

		}
	}
	/**
	 * Maps an index to currentPage: 0 to 1, 1 to 2, 2 to 3, 3 to 5 to 4, while 21 and 22 are kept
	 * as they are. It then invalidates the options panel so onCreateOptionsMenu rebuilds the menu.
	 * An unknown index leaves the mode unchanged but still redraws.
	 */
	public void updateActionBarMenu(int index) {
		if (index == 0) {
			currentPage = 1;
		} else if (index == 1) {
			currentPage = 2;
		} else if (index == 2) {
			currentPage = 3;
		} else if (index == 21) {
			currentPage = 21;
		} else if (index == 22) {
			currentPage = 22;
		}else if(index == 3 || index == 4 || index == 5){
			currentPage = 4;
		}
		this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}
	/**
	 * Indexes 0 to 2 hide the up arrow, and sub-pages 3 to 5 show it; onOptionsItemSelected routes
	 * its click to tab 2. Other indexes leave the bar as it was.
	 */
	public void updateActionBar(int index) {
		switch (index) {
		case 0:
			this.getActionBar().setTitle(context.getResources().getString(R.string.title_devicelist)); //设备列表
			this.getActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 1:
			this.getActionBar().setTitle(context.getResources().getString(R.string.title_Gallery)); //多媒体文件
			this.getActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 2:
			this.getActionBar().setTitle(context.getResources().getString(R.string.title_Setting)); //设置
			this.getActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 3:
			this.getActionBar().setTitle(context.getResources().getString(R.string.title_cuncu));
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			break;
			
		case 4:
			this.getActionBar().setTitle(context.getResources().getString(R.string.title_commSetting)); //通用设置
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			break;
		case 5:
			this.getActionBar().setTitle(context.getResources().getString(R.string.title_language)); //通用设置 - 切换语言
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			break;	
		default:
			break;
		}
	}

	/**
	 * 设置点击选项卡的事件处理
	 */
	public void setChioceItem(int index) {
		// Index and both bars are updated first; then one transaction hides or removes every
		// fragment and adds or shows the chosen one.
		currFragmentIndex = index;
		updateActionBar(index);
		updateActionBarMenu(index);
		FragmentTransaction transaction = fManager.beginTransaction();
		// 重置按钮
		clearChioce();
		// 隐藏所有Fragment
		hideFragments(transaction);
		// Tabs 0 and 2 and the sub-pages get a fresh fragment on every visit, with the old
		// instance removed, while the gallery fg2 is created once and only shown again, so it
		// keeps its state.
		switch (index) {
		case 0:
			course_image.setImageResource(R.drawable.footicon1_press);
			course_text.setTextColor(blue);
			if (fg1 == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				fg1 = new Fragment1(handler);
				transaction.add(R.id.content, fg1);
			} else {
				// 否则移除旧的并重新创建
				transaction.remove(fg1);
				fg1 = new Fragment1(handler);
				transaction.add(R.id.content, fg1);
			}
			TableDeviceInfoUtil util = new TableDeviceInfoUtil(this);
			ArrayList<DeviceListViewEntity> list =  util.query();
			// The new fg1 instance receives the device list right away; its adapter is notified
			// only if it already exists.
			fg1.dataList = initDeviceList(list);
			if(fg1.adapter!=null){
				fg1.adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			found_image.setImageResource(R.drawable.footicon2_press);
			found_text.setTextColor(blue);
			Log.i("MainActivity", "fg2:"+fg2);
			if (fg2 == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				fg2 = new Fragment2(handler);
				transaction.add(R.id.content, fg2);
			} else {
				// 如果Fragment不为空，则直接将它显示出来
				transaction.show(fg2);
			}
			// Any pending gallery reload runs before initSelct resets the selection mode.
			if(Commend.fresh_Local_Image){
				fg2.refreshImgeList();
				Commend.fresh_Local_Image=false;
			}
			fg2.initSelct();
			break;
		case 2:
			settings_image.setImageResource(R.drawable.footicon3_press);
			settings_text.setTextColor(blue);
			if (fg3 == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				fg3 = new Fragment3(handler);
				transaction.add(R.id.content, fg3);
			} else {
				// 否则移除旧的并重新创建
				transaction.remove(fg3);
				fg3 = new Fragment3(handler);
				transaction.add(R.id.content, fg3);
			}
			break;
		case 3:
			// Sub-pages highlight the settings tab, since they are reached from it.
			settings_image.setImageResource(R.drawable.footicon3_press);
			settings_text.setTextColor(blue);
			if (fg4 == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				fg4 = new Fragment4();
				transaction.add(R.id.content, fg4);
			} else {
				// 否则移除旧的并重新创建
				transaction.remove(fg4);
				fg4 = new Fragment4();
				transaction.add(R.id.content, fg4);
			}
			break;
		
		case 5:
			settings_image.setImageResource(R.drawable.footicon3_press);
			settings_text.setTextColor(blue);
			if (fg6 == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				fg6 = new Fragment6(handler);
				transaction.add(R.id.content, fg6);
			} else {
				// 否则移除旧的并重新创建
				transaction.remove(fg6);
				fg6 = new Fragment6(handler);
				transaction.add(R.id.content, fg6);
			}
			break;
		}
		// A single commit applies all the hide, remove, add and show steps together.
		transaction.commit();
	}

	/**
	 * Every fragment except fg2 is both hidden and removed, so the gallery is the only one kept
	 * across switches.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (fg1 != null) {
			transaction.hide(fg1);
			transaction.remove(fg1);
		}
		if (fg2 != null) {
			transaction.hide(fg2);
		}
		if (fg3 != null) {
			transaction.hide(fg3);
			transaction.remove(fg3);
		}
		if (fg4 != null) {
			transaction.hide(fg4);
			transaction.remove(fg4);
		}
		if (fg6 != null) {
			transaction.hide(fg6);
			transaction.remove(fg6);
		}
	}

	/**
	 * Resets all three tabs to the plain icon, whirt background and grayTextColor text before
	 * setChioceItem highlights one.
	 */
	public void clearChioce() {
		course_image.setImageResource(R.drawable.footicon1);
		course_layout.setBackgroundColor(whirt);
		course_text.setTextColor(getResources().getColor(R.drawable.grayTextColor));

		found_image.setImageResource(R.drawable.footicon2);
		found_layout.setBackgroundColor(whirt);
		found_text.setTextColor(getResources().getColor(R.drawable.grayTextColor));

		
		settings_image.setImageResource(R.drawable.footicon3);
		settings_layout.setBackgroundColor(whirt);
		settings_text.setTextColor(getResources().getColor(R.drawable.grayTextColor));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed here, returning true, and handled by exitBy2Click; other keys go to the
		// default handling.
		boolean supRetVal = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			exitBy2Click();
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
		}

		return supRetVal;
	}
	
	private void exitBy2Click() {
		// On a settings sub-page, Back returns to the settings tab and does not count toward
		// exiting.
		if(currFragmentIndex==3||currFragmentIndex==4||currFragmentIndex==5){
			setChioceItem(2);
            return;
        }
		if (!isExit) {
			isExit = true;
			xToast.makeText(this, getResources().getString(R.string.exit)).show();
			// A timer thread clears isExit after 2000 ms; a second Back before then takes the else
			// branch and exits.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			// The stop flag is set before stopService, and then the process is ended outright.
			SocketService.stop = true;
			Intent socketIntent = new Intent();
			socketIntent.setClass(this, SocketService.class);
			stopService(socketIntent);
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	/**
	 * Built with the no-argument constructor in onCreate, so it uses the main thread's looper;
	 * workers and receivers post here to reach views and fragments. Codes: 1 gallery bar, 2 socket
	 * result in arg1, 4 and 6 open sub-pages 3 and 5, 7 language, 8 add-device result, 9 player,
	 * 10 SSID online.
	 */
	class UiHandler extends Handler {
		public UiHandler() {
			super();
		}

		public UiHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("UiHandler", "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				updateActionBar(1);
				updateActionBarMenu(1);
				break;
			case 2:
				//SocketMessage
				int res = msg.arg1;
				Log.d("info", "handleMessage......:" + msg.arg1);
				// Results 1 and 2 send RecordStart and RecordStop through ServiceOperationThread
				// on a worker thread, which keeps network calls off the main thread.
				if(res==1){
					new Thread(new ServiceOperationThread(HttpUtils.RecordStart)).start();
				}else if(res==2){
					new Thread(new ServiceOperationThread(HttpUtils.RecordStop)).start();
				}else if(res==3){
					//WiFi断开连接
					WiFiUtil.disconnect(context);
					
					// After the Wi-Fi disconnect, isOnline is set true and fg1 rebuilds its device
					// list.
					isOnline=true;
					fg1.refreshDeivceList();
				}else if(res==6){
					//WiFi断开连接
					WiFiUtil.disconnect(context);
					isOnline=true;
					fg1.refreshDeivceList();
				}else if(res==-11){
				}else if(res==-32||res==-33){
					// -32 does nothing further; only -33 sends RecordStart, on a new thread, and
					// prints any exception.
					if(res==-33){
							new Thread(){
								@Override
								public void run() {
									try{
										HttpUtils.submitGetData(HttpUtils.RecordStart);
									}catch(Exception e){
										e.printStackTrace();
									}
									
								}
							}.start();
						
					}
				}else if(res==-34){
					// onkeyPictureThread queries the record status and then starts a download
					// thread.
					new Thread(new onkeyPictureThread()).start();
				}else if(res==7){
					// Dialog with only the second title visible; it cannot be cancelled by Back or
					// an outside touch, so the user can only leave through the confirm button,
					// which calls SysApplication.exit.
					LayoutInflater factory = LayoutInflater.from(context);
					View view = factory.inflate(R.layout.notice_dialog, null);
					TextView t1 = (TextView)view.findViewById(R.id.dialog_title1);
					TextView t2 = (TextView)view.findViewById(R.id.dialog_title2);
					t1.setVisibility(View.GONE);
					t2.setVisibility(View.VISIBLE);
					t1.setText(context.getResources().getString(R.string.tips));
					t2.setText(context.getResources().getString(R.string.Gloal_force_disconnect));
					AlertDialog dialog = new AlertDialog.Builder(context).setTitle(null).setView(view).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SysApplication.getInstance().exit();
						}
					}).create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
				}
				else if(res==-106){
					//显示提示
					repaieDialog.show();
					// Daemon timer dismisses the spinner after 1000*60*1 = 60000 ms if -107 has
					// not arrived first.
					repaireTimer = new Timer(true);
					TimerTask task = new TimerTask(){
						public void run(){
							repaieDialog.dismiss();
						}
					};
					repaireTimer.schedule(task,1000*60*1);
				}else if(res==-107){
					//消失提示
					if(repaireTimer!=null){
						repaireTimer.cancel();
					}
					repaieDialog.dismiss();
				}
				break;
			case 4:
				// Handler codes 4 and 6 open fragment indexes 3 and 5; the what codes differ from
				// the indexes.
				setChioceItem(3);
				break;
			case 6:
				setChioceItem(5);
				break;
			case 7:
				// arg1 0 picks Chinese and any other value English. The base context's
				// configuration is updated, then the launch intent restarts the app with CLEAR_TOP
				// and this activity finishes, so the views are rebuilt with the new strings.
				if(msg.arg1==0){//中文
					Locale.setDefault(Locale.CHINESE);
					Configuration config = getBaseContext().getResources().getConfiguration();
					config.locale = Locale.CHINESE;
					getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
				}else{
					Locale.setDefault(Locale.ENGLISH);
					Configuration config = getBaseContext().getResources().getConfiguration();
					config.locale = Locale.ENGLISH;
					getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
				}
				// 重新启动界面以应用语言
				Intent intent = getPackageManager().getLaunchIntentForPackage(MainActivity.this.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
				
				break;
			case 8:
				// Result of addDeviceThread: the list is rebuilt from the table and the add
				// spinner is dismissed. arg1 1 means the device was saved and also opens the
				// player after half a second; 2 only refreshes.
				int arg1 = msg.arg1;
				TableDeviceInfoUtil util = new TableDeviceInfoUtil(context);
				ArrayList<DeviceListViewEntity> list =  util.query();
				fg1.dataList.clear();
				fg1.dataList.addAll(initDeviceList(list));
				fg1.nofityData();
				dialog.dismiss();
				if(arg1==1){
					new Thread(new toPlayerThread()).start();
				}
				break;
			case 9:
				Intent playerIntent = new Intent(context, PlayerActivity.class);
				startActivity(playerIntent);
				break;
			case 10:
				// Sent by NetworkConnectChangedReceiver with the active network's extra info as
				// ssid; the value is passed on unchanged.
				String ssid = msg.getData().getString("ssid");
				if(fg1!=null){
					fg1.ssidOnline(ssid);
				}
				break;

			default:
				break;
			}

		}
	}
	/**
	 * Assigned in onCreate before any fragment, receiver or thread can post to it.
	 */
	private UiHandler handler;
	
	/**
	 * Registered in onCreate for three distinct actions; each if below tests one action, so a
	 * broadcast runs at most one block.
	 */
	class NetworkConnectChangedReceiver extends BroadcastReceiver {
	    private static final String TAG = "NetworkConnectChangedReceiver";

	    public static final String TAG1 = "NetworkConnectChangedReceiver";
	    @Override
	    public void onReceive(Context context, Intent intent) {
	         
	        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
	            // The Wi-Fi on/off state is only logged here.
	            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
	            Log.e(TAG1, "wifiState"+wifiState);
	            switch (wifiState) {
	                default:
	                    break;
	            }
	        }
	        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
	            Parcelable parcelableExtra = intent
	                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	            if (null != parcelableExtra) {
	                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
	                NetworkInfo.State state = networkInfo.getState();
	                boolean isConnected = state == NetworkInfo.State.CONNECTED;
	                Log.e(TAG1, "isConnected"+isConnected);
	                // Any state other than CONNECTED clears SocketService.isConnected; this
	                // receiver never sets it back to true.
	                if (!isConnected) {
	                	SocketService.isConnected = false;  
	                }
	            }
	        }
	        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
	            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            Log.i(TAG1, "CONNECTIVITY_ACTION");
	            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
	            String ssid = null;
	            if (null != activeNetwork) { // 网络可用
	                if (activeNetwork.isConnected()) {
	                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
	                        Log.e(TAG1, "当前WiFi连接可用 ");
	                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
	                        Log.e(TAG1, "当前移动网络连接可用 ");
	                    }
	                } else {
	                    
	                    Log.e(TAG1, "当前没有网络连接，请确保你已经打开网络 ");
	                }
	                 
	                Log.e(TAG1, "info.getTypeName()" + activeNetwork.getTypeName());
	                Log.e(TAG1, "getSubtypeName()" + activeNetwork.getSubtypeName());
	                Log.e(TAG1, "getState()" + activeNetwork.getState());
	                Log.e(TAG1, "getDetailedState()"
	                        + activeNetwork.getDetailedState().name());
	                Log.e(TAG1, "getDetailedState()"
	                        + activeNetwork.getExtraInfo());
	                Log.e(TAG1, "getType()" + activeNetwork.getType());
	                // For a non-empty extra info, code 10 is posted so the UI thread can mark that
	                // name online in fg1; a null or empty value sends nothing.
	                ssid = activeNetwork.getExtraInfo();
	                if(ssid!=null&&!"".equals(ssid)){
	                	
	                	Log.e(TAG1, "sendMessage: "+ssid);
	                	
		                Message msg = new Message();
		                msg.what=10;
		                Bundle data = new Bundle();
		                data.putString("ssid", ssid);
		                msg.setData(data);
		                handler.sendMessage(msg);
	                }
	                 
	            } else {
	                 
	                Log.e(TAG1, "当前没有网络连接，请确保你已经打开网络 ");
	            }
	        }
	    }
	}
	
	/**
	 * Socket响应处理
	 */
	public class SocketReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				// Only the RcvStr action leads to a message: the content XML is parsed into one
				// int and posted as code 2 with that value in arg1.
				if (intent.getAction().equals(SOCKER_RCV)) {
					String url = intent.getExtras().getString("action");
					if (url.equals("RcvStr")) {
						String content = intent.getExtras().getString("content");
						
						ParseXml p = new ParseXml();
						int v = p.readStringXmlOut(content);
						Log.i("MainActivity", "-------------SocketReceiver---:"+v);
						Message me = new Message();
						me.what = 2;
						me.arg1 = v;
						MainActivity.this.handler.sendMessage(me);
					} else if (url.equals("WIFIConnect")) {
						String wifiName = intent.getExtras().getString("wifiName");
					}
				}
			}

	}
	
	/**
	 * Runs a blocking HTTP status query, so it is started on its own thread; a parsed value above
	 * 0 passes true to OneKeyDownloadThread, otherwise false.
	 */
	class onkeyPictureThread extends Thread {
		public void run() {
			//上次文件状态
			String recordStatus = null;
				recordStatus = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
				ParseXml p1 = new ParseXml();
				int v1=p1.readStringXmlOut(recordStatus);
				if(v1>0){
					new Thread(
							new OneKeyDownloadThread(
									MainActivity.this, true)
							).start();
				}else{
					new Thread(
							new OneKeyDownloadThread(
									MainActivity.this, false)
							).start();
				}
		}
	}
	
	/**
	 * Checks that the connected Wi-Fi is a supported device; if so, it saves the device and may
	 * pull files. Every branch ends by posting code 8 so the UI dismisses the spinner: arg1 1
	 * means saved, and 2 means no connected SSID or an unrecognized device type.
	 */
	class addDeviceThread extends Thread {
		public void run() {
			String ssid = WiFiUtil.getConnectedSSID(context);
			if(ssid!=null&&!"".equals(ssid)){
				ssid = ssid.substring(1, ssid.length()-1);

				String xml = HttpUtils.submitGetData(HttpUtils.GetDeviceInvilible);
				ParseXml p = new ParseXml();
				String v = p.readStringXmlOutString(xml);
				
				
				// The type string parsed from the device's reply must be contained in
				// Utils.deviceFlag; otherwise nothing is saved.
				if(Utils.deviceFlag.contains(v)){
					String xml2 = HttpUtils.submitGetData(HttpUtils.fileConnectDownload);
					ParseXml p2 = new ParseXml();
					int v2 = p2.readStringXmlOut(xml2);
					//传送文件过来
					
					if(v2>0){
						
						// A record state that parses to 2 selects the branch that stops recording
						// before reading the lists; any other value lets OneKeyDownloadThread
						// fetch them itself.
						String xml1 = HttpUtils.submitGetData(HttpUtils.isOnRecord);
						ParseXml p1 = new ParseXml();
						int v1=p1.readStringXmlOut(xml1);
						// Order matters: recording stops, the one-key file and file list are read,
						// recording restarts, and only then does the download thread start with
						// both responses.
						if(v1==2){
							//先停止记录
							HttpUtils.submitGetData(HttpUtils.RecordStop);
							
							String result1 = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
							String result2 = HttpUtils.submitGetData(HttpUtils.FileList);
								
							HttpUtils.submitGetData(HttpUtils.RecordStart);
							new Thread(new OneKeyDownloadThread(
											MainActivity.this, false,result1,result2)
									).start();
						}else{
							new Thread(
									new OneKeyDownloadThread(
											MainActivity.this, false)
									).start();
						}
						
					}
					
					
					
					//保存到数据库
					TableDeviceInfoUtil dbutil = new TableDeviceInfoUtil(context);
					DeviceListViewEntity det = new DeviceListViewEntity();
					det.setDeviceName(ssid);
					det.setOnline(true);
					det.setSSID(ssid);
					det.setPassWord("");
					det.setFileNums(0);
					// Same delete-then-insert as in onActivityResult, keeping one row per SSID,
					// here with an empty password.
					dbutil.delete("ssid", ssid);
					dbutil.insert(det);
					// Utils.isDeviceConnect is set before code 8 is posted, so the flag is already
					// true when the UI refreshes.
					Utils.isDeviceConnect = true;
					Message msg = new Message();
					msg.what=8;
					msg.arg1=1;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what=8;
					msg.arg1=2;
					handler.sendMessage(msg);
				}
			}else{
				Message msg = new Message();
				msg.what=8;
				msg.arg1=2;
				handler.sendMessage(msg);
			}
		}
	}
	
	class toPlayerThread extends Thread {
		public void run() {
			try {
				// A 500 ms delay before posting code 9, which opens PlayerActivity on the UI
				// thread; if interrupted, no message is sent.
				Thread.sleep(500);
				handler.sendEmptyMessage(9);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void showDialogAddBtn() {
		// Replaces the dialog field on each call, and handler code 8 dismisses whichever instance
		// is current. It is not cancelable, so it stays up until code 8 arrives.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);// 设置点击窗口外部不消失
		dialog.setMessage(getResources().getString(R.string.refresh_ing));

		dialog.show();

	}
	
	private void setRecordStop(){
		new Thread(){
			public void run(){
				// Queries the record status on a worker thread and sends RecordStop only when the
				// status parses to 1.
				String xml = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
				ParseXml p = new ParseXml();
				int v = p.readStringXmlOut(xml);
				if(v==1){
					HttpUtils.submitGetData(HttpUtils.RecordStop);
				}
			}
		}.start();
	}
	/**
	 * Configured in onCreate for the initial bar settings; updateActionBar calls getActionBar()
	 * directly.
	 */
	private ActionBar actionBar;
	ActionBar mActionbar;
}
