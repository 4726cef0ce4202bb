/*
 * Lets the user set a new device password, entered twice, for the device named in the "devicename"
 * extra. On save the inputs are validated, a spinner is shown and a worker thread sends the
 * password to the device over HTTP. The worker parses the XML reply and posts what=1 for a zero
 * result or what=2 otherwise to the main-thread handler. Here the follow-up work runs in the
 * handler's success branch on a new thread: a Wi-Fi reconnect request, a local database update
 * keyed by the device name, then setResult and finish.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.view.xToast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x1.Studio.Xml.ParseXml;

public class DeviceSettingPwdActivity  extends BaseActivity{
	private Context context;
	/**
	 * Passed to setResult only after a successful password change.
	 */
	final int RESULT_CODE = 10439582;//发送结果
	private String oldName;
	private EditText newpwd,confirmPwd;//新密码、确认密码输入框
	private String newpwdStr,confirmpwdStr;//输入的密码
	private Button saveBtn;//密码保存按钮
	ProgressDialog  dialog;
	updatePwdHandler handler;
	/**
	 * Written just before the worker starts and read later by the handler's success thread, which
	 * stores it in the database.
	 */
	private String password;//新密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		ActionBar mActionBar = getActionBar();
		 Resources res = getResources();
			 
		 mActionBar.setDisplayShowTitleEnabled(true);
		 mActionBar.setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标 
		 mActionBar.setDisplayShowHomeEnabled(false);
		 mActionBar.setBackgroundDrawable(res.getDrawable(R.drawable.actionBarColor));
		 context=this;
		 mActionBar.setTitle(context.getResources().getString(R.string.setting_lable_device_password));
		 
		setContentView(R.layout.device_setting_devicepwd);
		
		Intent intent=getIntent();
		// Used only as the key for the local password update after success.
		oldName=intent.getExtras().getString("devicename");
		 		
		newpwd= (EditText) findViewById(R.id.edit_new_password);
		confirmPwd=(EditText) findViewById(R.id.edit_confire_password);
		saveBtn=(Button) findViewById(R.id.saveDevicepwd);
		handler=new updatePwdHandler();
		 		
		saveBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				newpwdStr=newpwd.getText().toString();				
				confirmpwdStr=confirmPwd.getText().toString();				
				 // 检验用户密码合法性
	            String regEx = "[a-zA-Z_0-9]+";  
	            Pattern pattern = Pattern.compile(regEx);  
	            // Only the confirmation field is pattern-checked; the new password is covered
	            // because it must equal the confirmation before anything is sent.
	            Matcher matcher = pattern.matcher(confirmpwdStr);  
	            if (!matcher.matches()) {
		        	xToast.makeText(context,context.getResources().getString(R.string.WiFiPasswordConfig_invalid_password)).show();			        	
				}else if(!"".equals(newpwdStr)&&(newpwdStr.length()>=8)&&(newpwdStr.length()<=16)){
					 if(!newpwdStr.equals(confirmpwdStr)){
						 xToast.makeText(context,context.getResources().getString(R.string.update_password_error1)).show(); 
					 }else {
						    password=newpwdStr;
							initDialog();
							dialog.setMessage(context.getResources().getString(R.string.updateing));
							dialog.show();
							// The spinner stays up until the handler receives what=1 or what=2
							// from this thread.
							new Thread(new updatePwdThread(password)).start(); //修改密码							
					}					
			}else{
				xToast.makeText(context,context.getResources().getString(R.string.update_password_error2)).show();  							 				
			}
			}	
		});	
		
		newpwd.setFocusable(true);
		newpwd.setFocusableInTouchMode(true);
		newpwd.requestFocus();
		// Shows the keyboard for the new-password field once, 300 ms after creation, on the
		// timer's thread, then cancels the timer.
		final Timer timer = new Timer();   
		timer.schedule(new TimerTask() {   
		       @Override  
		    public void run() {   
		           InputMethodManager inputManager =   
		                   (InputMethodManager)newpwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
		           	inputManager.showSoftInput(newpwd, 0); 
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
	class updatePwdHandler extends Handler{
		public updatePwdHandler() {
			}
		public updatePwdHandler(Looper looper) {
			super(looper);
			}
		public void handleMessage(Message msg) {
		Log.d("updatePwdHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);
			switch(msg.what)
			{
			// The toast and dismiss happen on the main thread before the network and database
			// work, which goes to a separate thread so the UI thread does not block on the
			// reconnect request.
			case 1:
				xToast.makeText(context,context.getResources().getString(R.string.updatesuccess)).show();
				dialog.dismiss();	
				new Thread(){
					public void run(){
					//重新连接wifi		    	
					HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
					//修改本地数据库存储的密码
					TableDeviceInfoUtil dbutil=new TableDeviceInfoUtil(context);
			   		// Arguments are device name then password, the reverse of the order the rename
			   		// screen passes to updateName.
			   		dbutil.updatePwd( oldName, password);
					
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
	
	// 设置密码
	class updatePwdThread extends Thread{
		private String pwd;
		public updatePwdThread(String pwd){
			this.pwd=pwd;	
		}
		public void run(){
			// Gives this worker thread its own Looper; the request below runs synchronously on
			// this thread.
			Looper.prepare();

		// The password is appended directly to the SetPassword request URL.
		String xml=HttpUtils.submitGetData(HttpUtils.SetPassword+pwd);

            ParseXml sp=new ParseXml();
            int value=sp.readStringXmlOut(xml);
            Log.i("updatePWD", value+"");
            Message me=new Message();
            // Only a parsed value of 0 counts as success; any other value, including one from a
            // failed request, leads to the failure toast.
            if(value==0){
             	me.what=1;
             }else{
              	me.what=2;
            }
            // Sends the outcome to the main-thread handler, which owns all follow-up work for both
            // results.
            handler.sendMessage(me);
	}
	}
	
	
}
