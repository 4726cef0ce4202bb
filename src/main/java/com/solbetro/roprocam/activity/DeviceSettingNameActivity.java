/*
 * Lets the user rename a device while keeping the part of the old name up to and including its
 * first underscore fixed. The old name comes from the "devicename" extra and is split in onCreate.
 * The editable rest is checked on save, and then a worker thread sends the full new name to the
 * device over HTTP and parses the XML reply. On success the worker also asks the device to
 * reconnect Wi-Fi and updates the locally stored name. It then posts what=1 or what=2 to the
 * handler, which dismisses the spinner, shows a toast and, on success, sets the result code and
 * finishes.
 */
package com.solbetro.roprocam.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.view.xToast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x1.Studio.Xml.ParseXml;

public class DeviceSettingNameActivity  extends BaseActivity{
	private Context context;
	/**
	 * Passed to setResult only when the rename succeeds.
	 */
	final int RESULT_CODE = 10439581;//发送结果
	private String oldName;
	private EditText nameText;//设备名称输入框
	private String newname;//新设备名称
	private Button saveBtn;//名称保存按钮
	ProgressDialog  dialog;
	/**
	 * Created with the no-argument constructor in onCreate, so it binds to the main thread's
	 * looper and its handleMessage runs there even though the worker thread sends to it.
	 */
	updateNameHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden here and is shown 300 ms later by the timer below, once the
		// input field has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		 ActionBar mActionBar = getActionBar();
		 Resources res = getResources();
			 
		 mActionBar.setDisplayShowTitleEnabled(true);
		 mActionBar.setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标 
		 mActionBar.setDisplayShowHomeEnabled(false);
		 mActionBar.setBackgroundDrawable(res.getDrawable(R.drawable.actionBarColor));
		 context=this;	
		 mActionBar.setTitle(context.getResources().getString(R.string.setting_lable_device_name));	
		 
		setContentView(R.layout.device_setting_devicename);
		 handler=new updateNameHandler();		 
			nameText= (EditText) findViewById(R.id.edit_name);
			saveBtn=(Button) findViewById(R.id.saveDeviceName);
		 
			Intent intent=getIntent();   
			// Throws if the intent carries no extras, so callers must always supply "devicename".
			oldName=intent.getExtras().getString("devicename"); 
			// For "CAM_abc" the prefix is "CAM_" (indexOf gives 3, plus 1), the field shows "abc"
			// and the label shows "CAM_". With no underscore, indexOf gives -1, the prefix is
			// empty and the whole name is editable.
			final String str=oldName.substring(0,oldName.indexOf("_")+1);			
			nameText.setText(oldName.replace(str , ""));
			((TextView)findViewById(R.id.name_start)).setText(str);
			// Selecting the suffix lets the first keystroke replace it.
			Selection.selectAll(nameText.getText());
			saveBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {

					newname=nameText.getText().toString();
					// 检验设备名称  
		            String regEx = "[a-zA-Z_0-9]+";  
		            Pattern pattern = Pattern.compile(regEx);  
		            Matcher matcher = pattern.matcher(newname);  
		            // matches() requires the entire input to consist of letters, digits or
		            // underscores, and "+" means an empty input is also rejected here with the
		            // invalid-name toast.
		            if (!matcher.matches()) {
			        	xToast.makeText(context,context.getResources().getString(R.string.WiFiPasswordConfig_invalid_ssid)).show();			        	
		            } else {
						 if(!"".equals(newname)){
							 String nn=str+newname;
							 // The limit applies to prefix plus suffix: with prefix "CAM_" (4
							 // chars) a 28-char suffix gives 32 and is sent, while 29 chars gives
							 // 33 and is rejected.
							 if(nn.length()>32){
								 xToast.makeText(context,context.getResources().getString(R.string.wifi_max_length)).show();
							 }else {
								initDialog();
								dialog.setMessage(context.getResources().getString(R.string.updateing));
								// A new dialog is built on every save; the worker started next
								// reports back through the handler, which dismisses it.
								dialog.show();
								//修改设备名称
								new Thread(new updateNameThread(nn)).start();	
							}												 
						 }else{
							 xToast.makeText(context,context.getResources().getString(R.string.please_enter_name)).show();			  							 				 
					 }
						 				
					
				}								
		            }
				});		
			nameText.setFocusable(true);
			nameText.setFocusableInTouchMode(true);
			nameText.requestFocus();		
			
			// The TimerTask runs once on the timer's own thread after 300 ms, shows the keyboard
			// for the name field, then cancels the timer so its thread ends.
			final Timer timer = new Timer();   
			timer.schedule(new TimerTask() {   
			       @Override  
			    public void run() {   
			           InputMethodManager inputManager =   
			                   (InputMethodManager)nameText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
			           	inputManager.showSoftInput(nameText, 0); 
			           	timer.cancel();
			         }   
			               
			       },300);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        int id = item.getItemId();  
        switch (id) {  
        case android.R.id.home:  {           
            	finish();            
        		return super.onOptionsItemSelected(item);  
        }
       }
       
       return super.onOptionsItemSelected(item);  
    }	

	/****初始化dialog*******/
	public void initDialog(){
		// The Cancel button and back key only dismiss the spinner; the worker thread keeps running
		// and the handler still toasts its outcome.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
			}			
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	
                dialog.dismiss();        
            }});
	}	


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	//Handler
	class updateNameHandler extends Handler{
		public updateNameHandler() {
			}
		public updateNameHandler(Looper looper) {
			super(looper);
			}
		/**
		 * what=1 means the device accepted the name; what=2 means any other parsed value.
		 */
		public void handleMessage(Message msg) {
		Log.d("updateNameHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				dialog.dismiss();
				xToast.makeText(context,context.getResources().getString(R.string.updatesuccess)).show();
				new Thread(){
					public void run(){
					Intent returnIn = new Intent();	
					((Activity)context).setResult(RESULT_CODE, returnIn);
					((Activity)context).finish();
					}
				}.start();
					
				break;					
			case 2:
				xToast.makeText(context,context.getResources().getString(R.string.updatefaild)).show();
				dialog.dismiss();	
				break;
			  }
	   }
	}
	
	// 设置新名称
	class updateNameThread extends Thread{
		private String name;
		public updateNameThread(String name){
			this.name=name;
		}
		public void run(){
			Looper.prepare();

		    // The full name is appended directly to the SetSSID request URL, and a parsed value of
		    // 0 is the only one treated as success.
		    String xml=HttpUtils.submitGetData(HttpUtils.SetSSID+name);
		    ParseXml sp=new ParseXml();
		    int value=sp.readStringXmlOut(xml);
		    Log.i("updateSSID", value+"");
		    Message me=new Message();
		    if(value==0){
		    	me.what=1;
		    	//重新连接wifi
		    	HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
		    	//修改数据库中存储的名字		    	
		    	TableDeviceInfoUtil dbutil=new TableDeviceInfoUtil(context);
		   		// Updates the stored record from the old full name to the new one, so the stored
		   		// name matches what the device now reports.
		   		dbutil.updateName(name,oldName);
		   		try {		
					// Holds the success message back by 600 ms after the reconnect request and
					// database update.
					sleep(600);
				} catch (InterruptedException e) {			
					e.printStackTrace();
				}		    	
		    	}else{
		    	me.what=2;
		    	}
		    // Posting through the main-thread handler lets the dialog and toasts be touched from
		    // the UI thread.
		    handler.sendMessage(me);
	}
	}
}
