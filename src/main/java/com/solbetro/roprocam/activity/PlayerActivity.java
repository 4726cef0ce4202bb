/*
 * Shows a camera's live video on a SurfaceView through NVTKitModel and sends the device HTTP
 * commands through HttpUtils for recording, audio, snapshots, resolution and event locking.
 * Network calls run on short worker threads, which parse each reply with ParseXml and post a
 * Message to UiHandler; UiHandler changes icons, toasts and dialogs on the main thread. Device
 * notifications come in through a broadcast receiver that is registered in onResume and removed in
 * onPause, and they feed the same handler under code 3. Most commands stop the live view first and
 * restart it afterwards through startPlayer. Flags such as isRecordVideo, time, isLock and
 * isSyncTime are shared between the UI thread and these workers.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;
import com.ntk.nvtkit.NVTKitModel;
import com.ntk.util.Util;
import com.solbetro.roprocam.adapter.LeftBarListAdapter;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.CheckOneKeyFile;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.DownloadManager4;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.GestureUtils;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LoadingDialogUtil;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.SysApplication;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.GraphicItem;
import com.solbetro.roprocam.vo.LeftBarItemInfo;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.VideoInterface;

import x1.Studio.Xml.ParseXml;

public class PlayerActivity extends Activity implements VideoInterface {
	/**
	 * Holds the most recently created instance; onCreate assigns it.
	 */
	public static PlayerActivity instance = null;
	SocketReceiver socketReceiver;

	private int Width;
	private int Height;

	public final static String TAG = "DEBUG/VideoPlayerActivity";
	public final static String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
	private Context context;

	private LinearLayout fenbianlv_list_layout;
	private TextView record_flag_time2;
	private RelativeLayout record_flag_2;
	private int mSarDen;
	private int mSarNum;
	private SurfaceView mSurface;
	private int currentVolume;
	private int maxVolume;
	private AudioManager audiomanage;
	private List<GraphicItem> recordResolutiondatalist;
	private ProgressBar loadingPb;
	private LeftBarListAdapter leftBar4Adapter;
	private LinearLayout menu_file;
	private LinearLayout menu_fenbian;
	private LinearLayout menu_setting;
	private LinearLayout menu_luyin;
	private ListView fenbianlv_list;

	private ListView leftBar_4_list;
	private ListView leftBar_5_list;
	private ImageView menu_luyin_image;
	private ImageView menu_file_image;
	private ImageView player_luxiang;
	private TextView player_luxiang_time;
	private ImageView player_back;
	private ImageView player_battery;

	private TextView player_time;

	private RelativeLayout menuLayout;
	private ImageView player_icon;

	/**
	 * When true, onResume sends a stop-record request through RecordThread instead of querying
	 * status and starting the live view.
	 */
	private boolean isAutoStopRecord = false;//返回后是否关闭录像
	/**
	 * Volatile because RecordThread, SetTimeThread and the delayed thread started by message 311
	 * write it, while the RecodtimeUpdate loop reads it.
	 */
	private volatile boolean isRecordVideo = false;
	private boolean isRecordAudio = false;
	private boolean isShowBrightnessSeekBar = false;
	private boolean isShowVoiceSeekBar = false;
	private boolean isConnect = false;

	private List<LeftBarItemInfo> list_4 = new ArrayList<LeftBarItemInfo>();
	private List<LeftBarItemInfo> list_5 = new ArrayList<LeftBarItemInfo>();

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	private boolean showMenu = false;
	/**
	 * Loop condition for localtimeUpdate and RecodtimeUpdate; the back icon, the back key,
	 * exitBy2Click and onDestroy clear it.
	 */
	private volatile boolean isSyncTime = true;
	private boolean isShowFenbianlist = false;

	public int Ontached = 1;
	private Timer timer;

	private ProgressDialog loadingDialog;

	private ProgressDialog repaieDialog;
	private Timer repaireTimer;

	/**
	 * Cycle length fetched by RecordTimeDevideThread on each onResume. RecodtimeUpdate wraps its
	 * per-second counter back to 1 once it passes this value; 0 disables the wrap.
	 */
	private int RecodTimeDevide = 0;

	private Dialog oneKey_dialog;
	/**
	 * Set by record() before a RecordThread starts and cleared at the end of RecordThread.run, so
	 * record taps are ignored while a start or stop request is in flight.
	 */
	private boolean isLock = false;
	private Object object = new Object();

	/**
	 * Elapsed-recording counter behind the 1023 clock. isRecord() sets it, getRecordTime
	 * overwrites it with the device's value, and RecodtimeUpdate increments it.
	 */
	private int time = 0;

	private boolean isRecordIng = false;

	private boolean isFontActivity = false;
	private boolean isDeal9 = false;
	private int mode = 1;
	// 视频开始播放后置为true
	private boolean Video_Flag = false;

	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Passed to NVTKitModel.videoPlayForLiveView. Message 1 marks playback as started, and
	 * onKeyDown only acts on the back key after that.
	 */
	private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!Video_Flag) {
					Video_Flag = true;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread. Codes: 0 and 5 record state, 1 audio/resolution/lock state, 2 command results, 3
	 * device notifications, 4 and 1022 menu hiding, 1023 recording clock, 1024 local clock, 1025
	 * battery, 311 and 312 one-key steps.
	 */
	Handler UiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// arg1 of -1 means not recording; 0 or more is the elapsed count the device
				// reported, which isRecord copies into time.
				if (msg.arg1 == -1) {
					noRecord();
				} else if (msg.arg1 > -1) {
					isRecord(msg.arg1);
				}
				break;
			case 1:
				if (msg.arg1 == 0) {
					noAudio();
				} else if (msg.arg1 > 0) {
					isAudio();
				}

				// arg2 is used as an index into recordResolutiondatalist, so it must be between 0
				// and size-1 or get throws. All items are cleared first so exactly one stays
				// selected.
				int curr = msg.arg2;

				for (int i = 0; i < recordResolutiondatalist.size(); i++) {
					recordResolutiondatalist.get(i).setSelect(false);
				}

				GraphicItem selectItem = recordResolutiondatalist.get(curr);
				selectItem.setSelect(true);

				leftBar4Adapter.notifyDataSetChanged();

				// Message.getData creates an empty Bundle when none was set, so data is not null
				// here. A reply without the lock key gives getInt's default 0, which shows the
				// unlocked icon.
				Bundle data = msg.getData();
				if (data != null) {
					int lockRecord = data.getInt("lockRecord");
					if (lockRecord == 1) {
						menu_file_image.setImageResource(R.drawable.live_lock_press);
					} else {
						menu_file_image.setImageResource(R.drawable.live_lock);
					}
				}

				break;
			case 2:
				// Dismisses the spinner that the caller showed after initDialog, then picks a
				// toast from the result code.
				loadingDialog.dismiss();
				// 0 is success; -26, -11, -36 and -37 select the card messages; 10 asks to stop
				// recording first; any other code shows the generic failure text.
				if (msg.arg1 == 0) {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_success)).show();
				} else if (msg.arg1 == -26) {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.no_sd_card)).show();
				} else if (msg.arg1 == -11) {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_full)).show();
				} else if (msg.arg1 == -36) {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error)).show();
				} else if (msg.arg1 == -37) {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error_format)).show();
				} else if (msg.arg1 == 10) {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
				} else {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_fail)).show();
				}
				break;
			case 3:
				// arg1 is the code SocketReceiver parsed from a device notification, or 6 for a
				// heartbeat broadcast.
				int result = msg.arg1;
				Log.d(TAG, "result:" + result);
				// Code 1: isRecord(0) zeros the counter at once, and getRecordTime overwrites it
				// when the device answers; the live view is then restarted.
				if (result == 1) {
					getRecordTime();
					isRecord(0);
					stopPlayer();
					startPlayer();
				} else if (result == 2) {
					noRecord();
					stopPlayer();
					startPlayer();
				} else if (result == 3) {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.disconnect)).show();
					exitBy2Click();
				} else if (result == 6) {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.disconnect)).show();
					exitBy2Click();
				} else if (result == -25) {
					new Thread(new batteryLevelThread()).start();
				} else if (result == -11) {
					if (isRecordVideo) {
						new RecordThread(!isRecordVideo, false, true, false).start();
					}

					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.sdcardfull)).show();
				} else if (result == -30) {
					isRecordIng = isRecordVideo;
					oneKey_dialog = new Dialog(context, R.style.LodingDialog);
					oneKey_dialog.setContentView(R.layout.dialog_empty);
					oneKey_dialog.setCanceledOnTouchOutside(false);
					oneKey_dialog.setCancelable(false);
					oneKey_dialog.show();

					noRecord();

					stopPlayer();
				} else if (result == -31) {
					// Code -31 restarts the live view and, 500 ms later from a helper thread,
					// posts 311 to mark recording again.
					startPlayer();
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
								UiHandler.sendEmptyMessage(311);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				} else if (result == -32 || result == -33) {
					// Codes -32 and -33 end the one-key sequence: the one-key images are
					// downloaded, -33 also sends a record request, the live view restarts, and the
					// dialog from -30 or -34 is cancelled.
					noRecord();
					new Thread(new FileCompareThread()).start();
					if (result == -33) {
						new RecordThread(!isRecordVideo, false, true, false).start();
					}
					stopPlayer();
					startPlayer();
					oneKey_dialog.cancel();
				} else if (result == -34) {
					// Code -34 while recording shows the blocking dialog and sends a stop request;
					// when not recording it only downloads the one-key images.
					if (isRecordVideo) {

						oneKey_dialog = new Dialog(context, R.style.LodingDialog);
						oneKey_dialog.setContentView(R.layout.dialog_empty);
						oneKey_dialog.setCanceledOnTouchOutside(false);
						oneKey_dialog.setCancelable(false);
						oneKey_dialog.show();

						new RecordThread(!isRecordVideo, false, true, true).start();
					} else {
						new Thread(new FileCompareThread()).start();
					}
				} else if (result == -9) {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.VideoManager_slowCardTip)).show();
				} else if (result == 4) {
					isAudio();
				} else if (result == 5) {
					noAudio();
				} else if (result == -102 || result == -103) {

				} else if (result == -104) {

					menu_file_image.setImageResource(R.drawable.live_lock_press);

				} else if (result == -105) {

					menu_file_image.setImageResource(R.drawable.live_lock);

				} else if (result == -36 || result == -8) {

					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error)).show();

				} else if (result == 7) {
					// Code 7 is a forced disconnect: isOut keeps startPlayer from restarting
					// playback, and the only way out of the dialog is the confirm button, which
					// exits the whole app through SysApplication.
					isOut = true;
					stopPlayer();
					LayoutInflater factory  = LayoutInflater.from(context);
					final View view = factory.inflate(R.layout.notice_dialog,  null);
					TextView t1 = (TextView)view.findViewById(R.id.dialog_title1);
					TextView t2 = (TextView)view.findViewById(R.id.dialog_title2);
					t1.setVisibility(View.GONE);
					t2.setVisibility(View.VISIBLE);
					t1.setText(context.getResources().getString(R.string.tips));
					t2.setText(context.getResources().getString(R.string.Gloal_force_disconnect));
					
					AlertDialog dialog = new AlertDialog.Builder(context).setTitle(null).setView(view).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SysApplication.getInstance().exit();
						}
					}).create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
				} else if (result == -106) {
					// Code -106 shows the file-repair dialog and arms a daemon Timer that
					// dismisses it after 60 s; code -107 cancels that timer and dismisses the
					// dialog at once.
					repaieDialog.show();
					repaireTimer = new Timer(true);
					TimerTask task = new TimerTask() {
						public void run() {
							repaieDialog.dismiss();
						}
					};
					repaireTimer.schedule(task, 60 * 1000);
				} else if (result == -107) {
					if (repaireTimer != null) {
						repaireTimer.cancel();
					}
					repaieDialog.dismiss();
				}

				break;
			case 4:
				// Posted by the 10-second timer from onTouchStart: hides the menu, brings the
				// recording badge back, and closes the resolution list if it is open.
				menuLayout.setVisibility(View.GONE);
				if (isRecordVideo) {
					record_flag_2.setVisibility(View.VISIBLE);
				}
				showMenu = false;
				timer.cancel();
				if (isShowFenbianlist) {
					fenbianlv_list_layout.setVisibility(View.GONE);
					isShowFenbianlist = false;
				}
				break;
			case 5:
				// Reply from getRecordStatus2, handled like code 0, followed by a restart of the
				// live view and clearing isDeal9.
				if (msg.arg1 == -1) {
					noRecord();
				} else if (msg.arg1 > -1) {
					isRecord(msg.arg1);
				}
				startPlayer();
				isDeal9 = false;
				break;
			case 311:
				// Marks recording with the counter at 1. The helper thread then clears
				// isRecordVideo after 2 s and queries the device 1 s later, so the message 0 reply
				// sets the final state.
				isRecord(1);
				new Thread() {
					public void run() {
						try {
							Thread.sleep(2000);
							isRecordVideo = false;
							Thread.sleep(1000);
							getRecordStatus();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
				break;
			case 312:
				oneKey_dialog.cancel();
				break;
			case 1022:
				menuLayout.setVisibility(View.GONE);
				showMenu = false;
				break;
			case 1023:
				// arg1 is the elapsed count in seconds, e.g. 3725 is shown as 01:02:05 on both
				// labels.
				int time = msg.arg1;
				String nowTime = gettimeStr(time);
				player_luxiang_time.setText(nowTime);
				record_flag_time2.setText(nowTime);
				player_icon.setImageResource(R.drawable.top_icon_red);
				break;
			case 1024:

				// arg1 is the hour and minute as one number; e.g. 930 is padded to "0930" and
				// shown as 09:30. The label is only set when the text changes.
				String temp = String.valueOf(msg.arg1);
				int length = 4 - temp.length();
				for (int i = 0; i < length; i++) {
					temp = "0" + temp;
				}

				String timeStr = temp.substring(0, 2) + ":" + temp.substring(2);

				if (!player_time.getText().toString().equals(timeStr)) {
					player_time.setText(timeStr);
				}
				break;
			case 1025:
				int level = msg.arg1;
				// The device level maps in reverse to the drawables: 0 shows battery_4 and 4 shows
				// battery_0, while 5 shows battery_empty. Any other value leaves the icon as it
				// was.
				if (level == 0) {
					player_battery.setImageResource(R.drawable.battery_4);
				} else if (level == 1) {
					player_battery.setImageResource(R.drawable.battery_3);
				} else if (level == 2) {
					player_battery.setImageResource(R.drawable.battery_2);
				} else if (level == 3) {
					player_battery.setImageResource(R.drawable.battery_1);
				} else if (level == 4) {
					player_battery.setImageResource(R.drawable.battery_0);
				} else if (level == 5) {
					player_battery.setImageResource(R.drawable.battery_empty);
				}
				break;

			}
			super.handleMessage(msg);
		}

	};

	private SurfaceHolder holder;

	private int mUiVisibility = -1;
	boolean IsLandScape = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		case 11:
			finish();
			break;
		case 22:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		context = this;
		instance = this;
		SysApplication.getInstance().addActivity(this);
		repaieDialog = LoadingDialogUtil.getFileRecovDialog(this);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main_surface);

		WindowManager wm = getWindowManager();
		// The display size captured here is what setSize later applies to the surface, whatever
		// size the video reports.
		mVideoWidth = wm.getDefaultDisplay().getWidth();
		mVideoHeight = wm.getDefaultDisplay().getHeight();
		setupView();

		// After Commend.init the adapter, the item click listener and message 1 all work on this
		// one shared list object, so a change through any of them shows up in the others.
		Commend.init();
		recordResolutiondatalist = Commend.recordResolutiondatalist;
		leftBar4Adapter = new LeftBarListAdapter(this, recordResolutiondatalist);
		fenbianlv_list.setAdapter(leftBar4Adapter);

		new Thread(new localtimeUpdate()).start();
		new Thread(new batteryLevelThread()).start();
		screen = GestureUtils.getScreenPix(this);
		mSurface = (SurfaceView) findViewById(R.id.surface);
		// onTouchStart runs for every motion event delivered to the surface, not only the first
		// touch. Returning false leaves the event unconsumed.
		mSurface.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				onTouchStart();
				return false;
			}
		});
		
		// 恢复上次保存的亮度
		String  playerScreenBrightness = Utils.getValueFromPrefrence(context, "playerScreenBrightness");
		// The stored value is the string that the brightness gesture saved; it is parsed back to a
		// float for this window only.
		if(playerScreenBrightness != null && !"".equals(playerScreenBrightness) ){
			WindowManager.LayoutParams lp = getWindow().getAttributes();	    	
			lp.screenBrightness = Float.valueOf(playerScreenBrightness); 
			getWindow().setAttributes(lp);
		}
		
		// These background loops stop once isSyncTime is cleared, at the latest in onDestroy.
		new Thread(new RecodtimeUpdate()).start();
	}

	/**
	 * 开启视频
	 */
	public void startPlayer() {
		Log.d(TAG, "----startPlayer---start--");
		// After a forced disconnect (code 7) isOut is set and the live view is not restarted.
		if(!isOut){
			onResumeTask();
		}
		Log.d(TAG, "----startPlayer---end----");
	}

	/**
	 * 停止视频
	 */
	public void stopPlayer() {
		Log.d(TAG, "----stopPlayer----start--");
		NVTKitModel.videoStop();
		Log.d(TAG, "----stopPlayer----end--");
	}

	/**
	 * Reads the display metrics, keeps the screen on, reads the media volume, finds the views and
	 * attaches their click listeners.
	 */
	private void setupView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;

		// 让窗口和背光一直保持
		Window Win = getWindow();
		Win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 拿到当前手机媒体音乐的音量最大值，一般为15
		currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前音量

		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
		record_flag_2 = (RelativeLayout) findViewById(R.id.record_flag_2);
		record_flag_time2 = (TextView) findViewById(R.id.record_flag_time2);
		player_icon = (ImageView) findViewById(R.id.player_icon);

		menuLayout = (RelativeLayout) findViewById(R.id.player_menu_layout);
		menu_luyin_image = (ImageView) findViewById(R.id.menu_luyin_image);
		player_luxiang = (ImageView) findViewById(R.id.player_luxiang);
		player_luxiang_time = (TextView) findViewById(R.id.player_luxiang_time);
		player_time = (TextView) findViewById(R.id.player_time);
		player_battery = (ImageView) findViewById(R.id.player_battery);
		player_back = (ImageView) findViewById(R.id.player_back);
		player_back.setOnClickListener(new View.OnClickListener() {
			// Clears isSyncTime first so both clock loops end, then stops the live view before
			// finishing.
			public void onClick(View v) {
				isSyncTime = false;
				stopPlayer();
				finish();
			}
		});

		menu_file = (LinearLayout) findViewById(R.id.menu_file);
		menu_fenbian = (LinearLayout) findViewById(R.id.menu_fenbian);
		menu_setting = (LinearLayout) findViewById(R.id.menu_setting);
		menu_luyin = (LinearLayout) findViewById(R.id.menu_luyin);
		menu_file_image = (ImageView) findViewById(R.id.menu_file_image);

		menu_file.setOnClickListener(new View.OnClickListener() {
			// The alarmRecord thread posts message 2, which dismisses the spinner shown here.
			public void onClick(View v) {

				initDialog();
				loadingDialog.show();
				new Thread(new alarmRecord()).start();
			}
		});

		menu_setting.setOnClickListener(new View.OnClickListener() {
			// Settings only open while not recording; the live view is stopped first and the
			// activity result comes back through onActivityResult with request code 2.
			public void onClick(View v) {
				setFenbianmenu();
				if (!isRecordVideo) {
					stopPlayer();

					Intent intent = new Intent(context, DeviceSettingActivity.class);
					Bundle bundle = new Bundle();

					String currWifi = WiFiUtil.getConnectedSSID(context);
					// Drops the first and last characters of the SSID, e.g. Cam in quotation marks
					// becomes Cam; a value shorter than two characters makes substring throw.
					bundle.putString("divicename", currWifi.substring(1, currWifi.length() - 1));
					intent.putExtras(bundle);
					
					startActivityForResult(intent, 2);

				} else {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
				}

			}
		});

		fenbianlv_list_layout = (LinearLayout) findViewById(R.id.fenbianlv_list_layout);
		fenbianlv_list = (ListView) findViewById(R.id.fenbianlv_list);

		menu_fenbian.setOnClickListener(new View.OnClickListener() {
			// Toggles the resolution list, keeping isShowFenbianlist in step with its visibility.
			public void onClick(View v) {
				if (!isShowFenbianlist) {
					fenbianlv_list_layout.setVisibility(View.VISIBLE);
					isShowFenbianlist = true;
				} else {
					fenbianlv_list_layout.setVisibility(View.GONE);
					isShowFenbianlist = false;
				}
			}
		});

		fenbianlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The resolution can only change while not recording; the tapped row is marked at
				// once and its position is sent to the device as the size value.
				if (!isRecordVideo) {
					for (int i = 0; i < recordResolutiondatalist.size(); i++) {
						recordResolutiondatalist.get(i).setSelect(false);
					}
					recordResolutiondatalist.get(position).setSelect(true);
					leftBar4Adapter.notifyDataSetChanged();
					new Thread(new updateStatus(position)).start();
				} else {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
				}

			}
		});

		// The detector only sees events that reach the activity's onTouchEvent.
		gestureDetector = new GestureDetector(this, onGestureListener);
		screen = GestureUtils.getScreenPix(this);
	}

	private GestureUtils.Screen screen;

	/**
	 * 滑屏后处理亮度值
	 */
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		// distanceY is the previous minus the current position, so a positive value means the
		// finger moved up and brightens the screen.
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 水平移动小于1个像素，且垂直移动超过1个像素时调节亮度
			if (distanceX > -1 && distanceX < 1) {
				if (distanceY > 1) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// -1f is the window's "no override" value, so the first swipe starts from 0.5.
					// Otherwise each step adds 0.04, e.g. 0.5 becomes 0.54, and a value above 0.98
					// is set to 0.98.
					if (lp.screenBrightness == -1f)
						lp.screenBrightness = 0.5f;
					else if (lp.screenBrightness > 0.98)
						lp.screenBrightness = 0.98f;
					else
						lp.screenBrightness += 0.04;
					getWindow().setAttributes(lp);
					
					// Saved on each step so onCreate can restore it next time.
					Utils.setValueToPrefrence(context, "playerScreenBrightness", String.valueOf(lp.screenBrightness));
				} else if (distanceY < -1) {

					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// Same as above but downward: the first swipe starts from 0.5, and values
					// below 0.02 are set to 0.02.
					if (lp.screenBrightness == -1f)
						lp.screenBrightness = 0.5f;
					else if (lp.screenBrightness < 0.02)
						lp.screenBrightness = 0.02f;
					else
						lp.screenBrightness -= 0.04;
					getWindow().setAttributes(lp);
					Utils.setValueToPrefrence(context, "playerScreenBrightness", String.valueOf(lp.screenBrightness));

				}

			}

			return super.onScroll(e1, e2, distanceX, distanceY);

		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};

	private GestureDetector gestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Passes every event to the gesture detector and returns whatever it reports as consumed.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Closes the resolution list if it is open; called before opening other screens or starting
	 * commands.
	 */
	public void setFenbianmenu() {
		if (isShowFenbianlist) {
			fenbianlv_list_layout.setVisibility(View.GONE);
			isShowFenbianlist = false;
		}
	}

	/**
	 * Re-reads the loop cycle length, registers the notification receiver, then either sends the
	 * auto stop or queries the device state and starts the live view. Video_Flag is reset so the
	 * back key waits for the new playback.
	 */
	public void onResume() {

		new Thread(new RecordTimeDevideThread()).start();
		Video_Flag = false;
		socketReceiver = new SocketReceiver();
		IntentFilter socketIntentFilter = new IntentFilter();
		socketIntentFilter.addAction(SOCKER_RCV);
		// Only broadcasts from senders that hold SocketService.PERMISSION are delivered.
		registerReceiver(socketReceiver, socketIntentFilter, SocketService.PERMISSION, null);
		isFontActivity = true;

		Log.d(TAG, "onResume");
		if (isAutoStopRecord) {
			new RecordThread(true, false, true, false).start();
		} else {
			playInitVideo();
			startPlayer();
		}
		
		super.onResume();
	}

	/**
	 * 获取录像状态 获取音频状态 设置手机时间
	 */
	private void playInitVideo() {

		try {
			Log.d(TAG, "playInitVideo.........mLibVLC before:");
			getRecordStatus();// //1获取录像状态
			getAudioStatus();// //2获取音频状态
			new SetTimeThread().start();// 3设置时间

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取系统亮度
	 * 
	 * @return
	 * 
	 *         1~255
	 */
	public int getScreenBrightness() {
		int nowBrightnessValue = 0;
		ContentResolver resolver = getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		isSyncTime = false;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		isFontActivity = false;
		Log.d(TAG, "onPause");
		stopPlayer();
		try {
			unregisterReceiver(socketReceiver);
		} catch (Exception e) {
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		Utils.reConnectBack(this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		Log.d(TAG, "onStop---" + isScreenOn);
		if (!isScreenOn) {
			SocketService.isHidden= true;
			finish();
		}
		super.onStop();
	}

	/**
	 * Formats milliseconds as h:mm:ss, or m:ss under an hour, with a leading minus for negative
	 * input; e.g. 3725000 gives 1:02:05 and -65000 gives -1:05.
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String time;
		DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		format.applyPattern("00");

		if (hours > 0) {
			time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}
		return time;
	}

	private Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here; the other keys get the default handling.
		boolean supRetVal = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (Video_Flag) {
				isSyncTime = false;
				if (isFontActivity) {
					stopPlayer();
				}

				if (!isRecordVideo) {
					new Thread(new CheckOneKeyFile(context)).start();
				}
				finish();
			}
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
			break;
		}

		return supRetVal;
	}

	/**
	 * 获取录像状态
	 */
	private void getRecordStatus() {
		new Thread() {
			public void run() {
				ParseXml p = new ParseXml();
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = -1;

				String xml = HttpUtils.submitGetData(HttpUtils.isOnRecord);
				Log.i("getRecordStatus", "getRecordStatus:" + xml);
				// A non-negative reply other than 2 leaves arg1 at -1, which message 0 turns into
				// the not-recording state.
				int v = p.readStringXmlOut(xml);
				if (v < 0) {
					Log.i("getRecordStatus", "getRecordStatus:" + v);
					// A negative reply starts the query again on a new thread; this attempt still
					// goes on to post its -1 message.
					getRecordStatus();
				} else if (v == 2) {
					Log.i("getRecordStatus", "获取录像时间:" + HttpUtils.GetRecordStatus);
					String timexml = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
					Log.i("getRecordStatus", "获取录像时间返回:" + timexml);
					int time = p.readStringXmlOut(timexml);
					msg.arg1 = time;
				}
				UiHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Only stores the device's elapsed count in time; it posts nothing, so the display picks the
	 * value up on the next RecodtimeUpdate tick.
	 */
	private void getRecordTime() {
		new Thread() {
			public void run() {
				ParseXml p = new ParseXml();
				String timexml = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
				time = p.readStringXmlOut(timexml);
			}
		}.start();
	}

	/**
	 * 获取当前录像时间
	 */
	private void getRecordStatus2() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ParseXml p = new ParseXml();
				Message msg = new Message();
				msg.what = 5;
				msg.arg1 = -1;

				String xml = HttpUtils.submitGetData(HttpUtils.isOnRecord);
				int v = p.readStringXmlOut(xml);
				if (v < 0) {
					Log.i("getRecordStatus", "getRecordStatus:" + v);
					getRecordStatus2();
				} else if (v == 2) {
					String timexml = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
					int time = p.readStringXmlOut(timexml);
					msg.arg1 = time;
				}
				UiHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 获取当前音频状态
	 */
	private void getAudioStatus() {
		new Thread() {

			public void run() {

				String xml = HttpUtils.submitGetData(HttpUtils.GetAudioStatus);
				Log.i("AudioStatus", xml);

				Map<Integer, Integer> map = ParseXml.parse(xml);
				Log.i("AudioStatus", map + "---");
				Integer v = map.get(2007);
				Integer v2 = map.get(2002);
				Integer lockRecord = map.get(8124);
				// If either required key is missing, no message is sent and the icons keep their
				// state.
				if (v == null || v2 == null)
					return;

				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = v;
				msg.arg2 = v2;

				Bundle data = new Bundle();
				if (lockRecord != null) {
					data.putInt("lockRecord", lockRecord);
				}
				Log.i("AudioStatus", "8124：" + lockRecord);
				msg.setData(data);

				UiHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 进入回放文件列表界面
	 * 
	 * @param v
	 */
	public void liveplayback(View v) {
		setFenbianmenu();
		if (!isRecordVideo) {
			stopPlayer();
			Intent intent = new Intent(context, DownLoadFileActivity.class);
			intent.putExtra("currSSIDddd", WiFiUtil.getConnectedSSID(context));
			startActivityForResult(intent, 1);
		} else {
			xToast.makeText(this, getResources().getString(R.string.tip_setting_needstop)).show();
		}
	}

	/**
	 * 录像
	 * 
	 * @param v
	 */
	public void record(View v) {
		if (!isLock) {
			if (!isRecordVideo) {

				if (DownloadManager1.isDownloading || DownloadManager2.isDownloading || DownloadManager3.isDownloading || DownloadManager4.isDownloading) {

					Utils.alertDownloadingDialog(this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (DownloadManager1.isDownloading) {
								DownloadManager1.shutDownAll = true;
							}
							if (DownloadManager2.isDownloading) {
								DownloadManager2.shutDownAll = true;
							}
							if (DownloadManager3.isDownloading) {
								DownloadManager3.shutDownAll = true;
							}
							if (DownloadManager4.isDownloading) {
								DownloadManager4.shutDownAll = true;
							}
							isLock = true;
							setFenbianmenu();
							initDialog();
							loadingDialog.show();
							new RecordThread(!isRecordVideo, true, true, false).start();

						}
					});

				} else {
					isLock = true;
					setFenbianmenu();
					initDialog();
					loadingDialog.show();
					new RecordThread(!isRecordVideo, true, true, false).start();
				}

			} else {
				isLock = true;
				setFenbianmenu();
				initDialog();
				loadingDialog.show();
				new RecordThread(!isRecordVideo, true, true, false).start();
			}

		}
	}

	/**
	 * 音频
	 * 
	 * @param v
	 */
	public void audio(View v) {
		setFenbianmenu();
		initDialog();
		loadingDialog.show();
		new AudioThread(!isRecordAudio, true).start();
	}

	/**
	 * 拍照
	 * 
	 * @param v
	 */
	public void capture(View v) {

		setFenbianmenu();
		initDialog();
		loadingDialog.show();
		if (isRecordVideo) {
			new CaptrueThread2().start();
		} else {
			new CaptrueThread().start();
		}
	}

	/**
	 * Shows the clicked view's id in a toast.
	 */
	public void leftSubOnclick(View v) {
		xToast.makeText(this, v.getId() + " Onclick").show();
	}

	/**
	 * Builds a new non-cancelable spinner on each call, replacing the field, so message 2
	 * dismisses the most recent one.
	 */
	public void initDialog() {
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(context.getResources().getString(R.string.operation_wait));
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 录像中
	 * 
	 * @param time
	 */
	private void isRecord(int time) {
		this.time = time;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				player_luxiang.setImageResource(R.drawable.luxiang_press);
				isRecordVideo = true;
				if (!showMenu) {
					record_flag_2.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * 非录像中
	 */
	private void noRecord() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				player_luxiang.setImageResource(R.drawable.luxiang_none);
				isRecordVideo = false;
				player_luxiang_time.setText("00:00:00");
				record_flag_time2.setText("00:00:00");
				player_icon.setImageResource(R.drawable.top_icon);
				record_flag_2.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 录音状态
	 */
	private void isAudio() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isRecordAudio = true;
				menu_luyin_image.setImageResource(R.drawable.menu_luyin_red);
			}
		});
	}

	/**
	 * 非录音状态
	 */
	private void noAudio() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isRecordAudio = false;
				menu_luyin_image.setImageResource(R.drawable.menu_luyin);
			}
		});

	}

	synchronized public void executeBroadcastReceiver(int result) {
	}

	/**
	 * 录像线程
	 */
	class RecordThread extends Thread {
		boolean isShowResult = true;
		boolean isRecord = true;
		boolean isPlay = true;
		boolean isDownloadFile = false;

		/**
		 * isRecord picks start or stop, isShowResult decides whether message 2 is posted, isPlay
		 * decides whether the live view restarts; isDownload is only stored.
		 */
		public RecordThread(boolean isRecord, boolean isShowResult, boolean isPlay, boolean isDownload) {
			this.isShowResult = isShowResult;
			this.isRecord = isRecord;
			this.isPlay = isPlay;
			this.isDownloadFile = isDownload;
		}

		@Override
		public void run() {
			try {
				// Waits 500 ms, then stops the live view before sending the request.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			stopPlayer();
			int v = -2;
			if (isRecord) {// 开始录像
				String result = HttpUtils.submitGetData(HttpUtils.RecordStart);
				Log.i("DDDDD", "run RecordThread......Start:" + result);
				ParseXml p = new ParseXml();
				v = p.readStringXmlOut(result);
				// UI state only changes when the device returns 0; on any other code the state
				// stays and only the result toast reports it.
				if (v == 0) {// 录像成功
					isRecord(0);
					isRecordVideo = true;
				}
			} else {
				Log.i("", "run RecordThread......Stop");
				String result = HttpUtils.submitGetData(HttpUtils.RecordStop);
				ParseXml p = new ParseXml();
				v = p.readStringXmlOut(result);
				if (v == 0) {
					isRecordVideo = false;// 停止录像成功
					noRecord();
				}
			}

			// Waits another 500 ms before restarting the live view, then posts the result.
			if (isPlay) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				startPlayer();
			}
			if (isShowResult) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = v;
				UiHandler.sendMessage(msg);
			}

			// Cleared even when the request failed, so the record button works again.
			isLock = false;
		}
	}

	/**
	 * 录像线程
	 */
	class RecordThread34 extends Thread {
		boolean isShowResult = true;
		boolean isRecord = true;
		boolean isPlay = true;

		public RecordThread34(boolean isRecord, boolean isShowResult, boolean isPlay) {
			this.isShowResult = isShowResult;
			this.isRecord = isRecord;
			this.isPlay = isPlay;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			stopPlayer();

			String result = "";
			if (isRecord) {
				Log.i("", "run RecordThread......Start");
				result = HttpUtils.submitGetData(HttpUtils.RecordStart);
				isRecord(0);
				isRecordVideo = true;
			} else {
				Log.i("", "run RecordThread......Stop");
				result = HttpUtils.submitGetData(HttpUtils.RecordStop);
				isRecordVideo = false;
				noRecord();
			}

			if (isShowResult) {
				ParseXml p = new ParseXml();
				int v = p.readStringXmlOut(result);
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = v;
				UiHandler.sendMessage(msg);
			}

			if (isPlay) {
				startPlayer();
			}

			isLock = false;

		}
	}

	/**
	 * 音频线程
	 */
	class AudioThread extends Thread {
		boolean isShowResult = true;
		boolean isRecord = true;

		public AudioThread(boolean isRecord, boolean isShowResult) {
			this.isShowResult = isShowResult;
			this.isRecord = isRecord;
		}

		@Override
		public void run() {

			String result = "";
			if (isRecord) {
				Log.i("", "run AudioThread......Start");
				result = HttpUtils.submitGetData(HttpUtils.AudioStop);
				isAudio();
			} else {
				Log.i("", "run AudioThread......Stop");
				result = HttpUtils.submitGetData(HttpUtils.AudioStart);
				noAudio();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (isShowResult) {
				ParseXml p = new ParseXml();
				int v = p.readStringXmlOut(result);
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = v;
				UiHandler.sendMessage(msg);

			}
		}
	}

	/**
	 * Stops any recording, then sends the phone's current date and time as two separate requests,
	 * the part before the space and the part after it of a "yyyy-MM-dd HH:mm:ss" string.
	 */
	class SetTimeThread extends Thread {

		@Override
		public void run() {
			if (isRecordVideo) {
				isRecordVideo = false;
				HttpUtils.submitGetData(HttpUtils.RecordStop);
			}

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = format.format(new Date());
			HttpUtils.submitGetData(HttpUtils.SetDate + time.split(" ")[0]);
			HttpUtils.submitGetData(HttpUtils.SetTime + time.split(" ")[1]);

		}
	}

	/**
	 * Stops the live view and sends a stop-record request, but only when isRecordVideo is set; it
	 * changes no flags.
	 */
	class StopRecordThread extends Thread {
		@Override
		public void run() {

			if (isRecordVideo) {
				stopPlayer();
				HttpUtils.submitGetData(HttpUtils.RecordStop);
			}
		}
	}

	/**
	 * Stops the live view and switches the device to capture mode; the reply to that switch
	 * decides the next step.
	 */
	class CaptrueThread extends Thread {
		@Override
		public void run() {

			stopPlayer();
			ParseXml p = new ParseXml();
			String checkvalue = HttpUtils.submitGetData(HttpUtils.ChangeModeCaptrue);
			int checkResult = p.readStringXmlOut(checkvalue);

			// The four card error codes abort: the live view restarts and the code is reported
			// through message 2.
			if (checkResult == -26 || checkResult == -11 || checkResult == -36 || checkResult == -37) {
				startPlayer();
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = checkResult;
				UiHandler.sendMessage(msg);

			} else {
				// Takes the picture, switches back to record mode, restarts the live view, and
				// reports the capture reply.
				String result = HttpUtils.submitGetData(HttpUtils.Captrue);
				int v = p.readStringXmlOut(result);
				//切换回录像模式
				HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
				Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				startPlayer();

				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = v;
				UiHandler.sendMessage(msg);

			}

		}
	}

	/**
	 * Capture while recording: one request, and its code goes straight to message 2.
	 */
	class CaptrueThread2 extends Thread {
		@Override
		public void run() {
			ParseXml p = new ParseXml();
			String checkvalue = HttpUtils.submitGetData(HttpUtils.capture_Picture);
			int checkResult = p.readStringXmlOut(checkvalue);
			Log.i("PlayerActivity", "-------CaptrueThread2\u951b\ufffd" + checkResult);
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = checkResult;
			UiHandler.sendMessage(msg);
		}
	}

	/**
	 * 下载一键抓拍的图片到本地
	 */
	class FileCompareThread extends Thread {
		private boolean isOpenVideo = false;

		public FileCompareThread() {
		}

		public FileCompareThread(boolean isOpenVideo) {
			this.isOpenVideo = isOpenVideo;
		}

		@Override
		public void run() {
			String result1 = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
			String result2 = HttpUtils.submitGetData(HttpUtils.FileList);
			ParseXml p = new ParseXml();
			// Image entries whose path contains this folder string are selected.
			String oneKeyPath = p.readStringXmlOutString(result1);
			ArrayList<SDCardFileEntity> downloadList = new ArrayList<SDCardFileEntity>();
			Map<String, ArrayList<SDCardFileEntity>> map = p.readDownLoadFileFromXml(result2);
			ArrayList<SDCardFileEntity> imageList = map.get("imageList");
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity entity = imageList.get(i);
				if (entity.getPath().contains(oneKeyPath)) {
					downloadList.add(entity);
				}
			}

			String rootPath = FileUtil.IMAGE_FILE_PATH;
			// Names already in the one-key table are skipped; the key is the file name joined with
			// its time.
			List<String> list = new TableDownloadFileInfoUtil(context).queryOneKey();
			for (int i = 0; i < downloadList.size(); i++) {
				SDCardFileEntity entity = downloadList.get(i);
				String name = entity.getName();
				String time = entity.getTime();
				// A key is added to the shared in-progress set before the table check, so a later
				// pass skips it even if it was already downloaded.
				if (OneKeyDownloadThread.ingFiles.contains(name + time)) {
					continue;
				}
				OneKeyDownloadThread.ingFiles.add(name + time);
				if (list.contains(name + time)) {
					continue;
				}

				String path = entity.getPath();
				// Drops the first three characters and turns backslashes into slashes, e.g.
				// A:\X\Y.JPG becomes X/Y.JPG, then puts that path into the download URL in place
				// of FileNameXXX.
				path = path.substring(3, path.length());
				path = path.replace("\\", "/");
				InputStream input = HttpUtils.getInptStream(HttpUtils.downLoadImageFile.replace("FileNameXXX", path));
				File rootFile = new File(rootPath);
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				}
				// Extension from the first '.', e.g. "a.b.jpg" gives ".b.jpg"; the local name is
				// the current second, the position and that extension.
				String ends = entity.getName().substring(entity.getName().indexOf("."));
				String localname = sdf.format(new Date()) + "_" + i + ends;
				File file = new File(rootPath + localname);
				OutputStream os = null;
				try {
					os = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int bytesRead;
					// Copies the stream in 8 KB blocks; the table row and the refresh flag are
					// only written after both streams close without an exception.
					while ((bytesRead = input.read(buffer, 0, 8192)) != -1) {
						os.write(buffer, 0, bytesRead);
					}
					os.close();
					input.close();
					TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
					util.insertOnKeyDownloadFile(entity.getName(), entity.getTime(), entity.getSize(), localname);
					Commend.fresh_Local_Image = true;
				} catch (Exception e) {
					// A partly written file is closed and removed so the table only lists complete
					// downloads.
					try {
						if (os != null)
							os.close();
						if (input != null)
							input.close();
					} catch (Exception e1) {
					}
					boolean dd = file.delete();
					Log.i("info", "Exception Cancer result:" + dd);
					e.printStackTrace();
				}
			}

			// With isOpenVideo, the recording is toggled after the downloads and the one-key
			// dialog is cancelled through message 312 1.8 s later.
			if (isOpenVideo) {
				new RecordThread(!isRecordVideo, false, true, false).start();
				try {
					Thread.sleep(1800);
					UiHandler.sendEmptyMessage(312);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取循环录像时长
	 */
	class RecordTimeDevideThread extends Thread {
		@Override
		public void run() {
			String result = HttpUtils.submitGetData(HttpUtils.cycleRecordTime);
			ParseXml p = new ParseXml();
			int v = p.readStringXmlOut(result);
			RecodTimeDevide = v;
		}
	}

	/**
	 * 切换模式
	 */
	class ModeThread extends Thread {
		private int mode = 0;

		public ModeThread(int mode) {
			this.mode = mode;
		}

		@Override
		public void run() {

			stopPlayer();
			if (mode == 1) {
				HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
			} else {
				HttpUtils.submitGetData(HttpUtils.ChangeModeCaptrue);
			}
		}
	}

	/**
	 * 将秒数转换为 时:分:秒
	 * @param time
	 * @return
	 */
	public String gettimeStr(int time) {
		int hour = 0, min = 0, second = 0;
		if (time > 59) {
			min = time / 60;
			second = time % 60;

			if (min > 59) {
				hour = min / 60;
				min = min % 60;
			}
		} else {
			second = time;
		}

		String hourStr = hour < 10 ? "0" + hour : hour + "";
		String minStr = min < 10 ? "0" + min : min + "";
		String s = second < 10 ? "0" + second : second + "";

		return hourStr + ":" + minStr + ":" + s;
	}

	/**
	 * While isSyncTime holds, adds one to time each second during recording and posts it as
	 * message 1023.
	 */
	class RecodtimeUpdate extends Thread {
		public void run() {
			while (isSyncTime) {
				if (isRecordVideo) {
					time++;
					// With a cycle of 60 the counter runs 1 to 60 and the next tick shows 1 again,
					// in step with the device's segments.
					if (RecodTimeDevide != 0 && time == (RecodTimeDevide + 1)) {
						time = 1;
					}
					Message msg = new Message();
					msg.what = 1023;
					msg.arg1 = time;
					UiHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * Toggles the menu: showing it hides the recording badge and arms a 10-second daemon timer
	 * that posts message 4; hiding it cancels that timer, brings the badge back and closes the
	 * resolution list.
	 */
	public void onTouchStart() {

		Log.i("info", "onTouchStart");

		if (!showMenu) {
			Log.i("info", "VISIBLE");
			menuLayout.setVisibility(View.VISIBLE);
			if (isRecordVideo) {
				record_flag_2.setVisibility(View.GONE);
			}

			showMenu = true;
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {

					Message message = new Message();
					message.what = 4;
					UiHandler.sendMessage(message);
				}
			};
			timer.schedule(task, 10 * 1000); // 10秒后自动隐藏菜单
		} else {
			Log.i("info", "GONE");
			menuLayout.setVisibility(View.GONE);
			if (isRecordVideo) {
				record_flag_2.setVisibility(View.VISIBLE);
			}
			showMenu = false;
			timer.cancel();
			if (isShowFenbianlist) {
				fenbianlv_list_layout.setVisibility(View.GONE);
				isShowFenbianlist = false;
			}

		}

		// These two steps leave Ontached at 2 after every call.
		Ontached = 1;
		Ontached += 1;
	}

	@Override
	public void setSize(int width, int height) {
		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
		lp.width = mVideoWidth;
		lp.height = mVideoHeight;
		mSurface.setLayoutParams(lp);
		mSurface.invalidate();
	}

	/**
	 * Once a second, posts the phone's hour and minute as message 1024 until isSyncTime is
	 * cleared; the value is read before the sleep, so it can be up to a second old.
	 */
	class localtimeUpdate extends Thread {
		@Override
		public void run() {
			while (true) {
				if (isSyncTime == false)
					break;
				// Characters 8 to 11 of the yyyyMMddHHmmss string are HHmm, e.g. 0930, which
				// parses to 930; message 1024 restores the leading zero.
				String time = sdf.format(new Date()).substring(8, 12);
				int hour = Integer.valueOf(time);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1024;
				msg.arg1 = hour;
				UiHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Sends the chosen list position to the device as the record size; no reply is read.
	 */
	class updateStatus extends Thread {
		int position;

		public updateStatus(int position) {
			this.position = position;
		}

		public void run() {
			HttpUtils.submitGetData(HttpUtils.SetRecordSize + position);

		}

	}

	public void recordExcute(boolean isRecord, boolean isShowResult, boolean isPlay) {
	}

	/**
	 * Reads the battery level once and posts it as message 1025; called at start-up and on
	 * notification -25.
	 */
	class batteryLevelThread extends Thread {
		@Override
		public void run() {
			String result = HttpUtils.submitGetData(HttpUtils.getBatteryLevel);
			ParseXml p = new ParseXml();
			int v = p.readStringXmlOut(result);
			Message msg = new Message();
			msg.what = 1025;
			msg.arg1 = v;
			UiHandler.sendMessage(msg);
		}
	}

	/**
	 * Sends the lock request; on 0 the lock icon turns on, and the code is then reported through
	 * message 2.
	 */
	class alarmRecord extends Thread {
		public alarmRecord() {

		}

		@Override
		public void run() {

			String xml = HttpUtils.submitGetData(HttpUtils.alarmRecord);
			ParseXml parse = new ParseXml();
			int value = parse.readStringXmlOut(xml);
			Log.d(TAG, "alarmRecord:" + value);
			if (value == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						menu_file_image.setImageResource(R.drawable.live_lock_press);
					}
				});
			}

			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = value;
			UiHandler.sendMessage(msg);
		}
	}

	/**
	 * 广播
	 */
	class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(SOCKER_RCV)) {
				String url = intent.getExtras().getString("action");
				if (url.equals("RcvStr")) {

					String strContent = intent.getExtras().getString("content");
					ParseXml p = new ParseXml();
					int v = p.readStringXmlOut(strContent);
					Message me = new Message();
					Log.i("SocketReceiver", "----------------:" + v);
					me.what = 3;
					me.arg1 = v;
					UiHandler.sendMessage(me);

				} else if (url.equals("HeartBeat")) {
					Message me = new Message();
					me.what = 3;
					me.arg1 = 6;
					UiHandler.sendMessage(me);
				}

			}
		}
	}

	/**
	 * Ends the clock loops, stops the live view only if the activity is in front, and finishes.
	 */
	private void exitBy2Click() {
		isSyncTime = false;
		if (isFontActivity)
			stopPlayer();
		finish();
	}

	/**
	 * Set by the forced-disconnect code 7; once true, startPlayer no longer restarts playback.
	 */
	private boolean isOut = false;

	/**
	 * If the device returns a live-view format with a movie link, both links are copied into
	 * Util's static URLs before the heartbeat is sent.
	 */
	private void checkDeviceStatus() {
		
		Map liveview = NVTKitModel.get_liveView_FMT();
		if(liveview != null && liveview.get("MovieLiveViewLink")!=null ){
			Util.movie_url = liveview.get("MovieLiveViewLink").toString();
			Util.photo_url = liveview.get("PhotoLiveViewLink").toString();
		}
		
		//发送心跳
		NVTKitModel.devHeartBeat();
	}
	/**
	 * Runs the device calls off the main thread, then starts playback on the UI thread with
	 * videoHandler, whose message 1 sets Video_Flag.
	 */
	private void onResumeTask() {
		new Thread(new Runnable() {
			public void run() {

				holder = mSurface.getHolder();
				mode = 1;
				checkDeviceStatus();//检测状态
				// Playback only starts when the switch to mode 1 returns a file name; a null
				// result is logged and the surface stays empty.
				final String mode_filename = NVTKitModel.changeMode(1);
				if (mode_filename == null) {
					Log.e(TAG, "mode_change fail");
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							NVTKitModel.videoPlayForLiveView(PlayerActivity.this, PlayerActivity.this, videoHandler, holder, mSurface);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
