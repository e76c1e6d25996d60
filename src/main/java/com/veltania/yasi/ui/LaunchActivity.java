/*
 * Splash screen that decides where the user goes next. Without a saved token it waits two seconds
 * and routes through run. With a token it prefixes "Token " to it and runs the update check; when
 * the check finishes, it calls the user-check API and stores the user, the login flag and the
 * token in the app store before run opens MainActivity. A broadcast receiver, active between
 * onResume and onPause, repeats the update check after a network change if the last request failed
 * with the network-failure code.
 */
package com.veltania.yasi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.veltania.yasi.R;
import com.veltania.yasi.bean.UserInfo;
import com.veltania.yasi.common.BaseActivity;
import com.veltania.yasi.common.MyHttpClient;
import com.veltania.yasi.util.ComUtil;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyLog;
import com.hy.frame.util.MyToast;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class LaunchActivity extends BaseActivity implements Runnable,IMyHttpListener {

	private ImageView imgLaunch;
	private long curTime;
	private IntentFilter filter;
	private String token;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            MyLog.d(getClass(), "action:"+action);
            if(TextUtils.equals(action, "com.hy.frame.ACTION_NET_CHANGE")){
            	// errorCode starts at 0 and is only set by onRequestError, so the retry fires only
            	// after a network failure and never when no token was found.
            	if(HyUtil.isNoEmpty(token)&&errorCode==R.string.API_FLAG_NET_FAIL){
            		checkUpdate();
            	}
            }
        };
    };

	@Override
	protected void initView() {
		setContentView(R.layout.act_launch);
	}
	
	//检查版本更新
	private void checkUpdate(){
		// The listener is set before forceUpdate, so that the check result reaches it. Status 0
		// shows the update dialog. Status 1 and any other status (no Wi-Fi, timeout) go on to the
		// user check.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(LaunchActivity.this, updateInfo);
					break;
				case 1://当前已是最新
					requestData();
					break;
				default:requestData();break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(this);
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				// Dialog button status 6 closes the splash screen; other statuses leave it open.
				case 6:
					finish();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void initData() {
		curTime = System.currentTimeMillis();
		//读取保存的用户令牌
		token=ComUtil.getUserToken(context);
		if (HyUtil.isEmpty(token)) {
			new Handler().postDelayed(this, 2000);
		}else{
			token="Token "+token;
			checkUpdate();
		}
		filter=new IntentFilter();
		filter.addAction("com.hy.frame.ACTION_NET_CHANGE");
		filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY); 
	}
	private void requestData(){
		MyHttpClient client = new MyHttpClient(context, this);
		client.addHeader("Authorization",token);
		client.get(R.string.API_USER_CHECK, UserInfo.class);
	}

	@Override
	public void run() {
		// run is reached after a successful user check or directly on the no-token path; extras
		// from the launching intent are passed on to MainActivity.
		if (isLogin()) {
			if (getIntent().getExtras() != null) {
				Intent intent = new Intent();
				intent.putExtras(getIntent().getExtras());
				startActExit(intent,MainActivity.class);
			} else {
				startActExit(MainActivity.class);
			}
		} else {
			startActExit(LoginActivity.class);
		}
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// Back is ignored for the first two seconds after initData; for example, a press at 1500
		// ms does nothing and one at 2500 ms leaves.
		if (System.currentTimeMillis() - curTime > 2 * 1000) {
			super.onBackPressed();
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, filter);//注册监听网络变化事件的广播。
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
    
    private int errorCode;

	@Override
	public void onRequestSuccess(int requestCode, Object obj,
			String msg) {
		// A null body is ignored, and the screen stays in place.
		if(obj!=null) {
			getApp().putValue("USER_INFO", obj);
			getApp().putValue("USER_LOGIN", true);
			getApp().putValue("USER_TOKEN", token);
			long elapsed = System.currentTimeMillis() - curTime;
			// Keeps the splash visible for at least two seconds: after 1200 ms the next run is
			// posted 800 ms later, and after 2500 ms it runs at once.
			if (elapsed >= 2 * 1000) {
				run();
			} else {
				new Handler().postDelayed(this, 2000 - elapsed);
			}
		}
	}
	
	@Override
	public void onRequestError(int requestCode, int errorCode,
			String msg) {
		this.errorCode=errorCode;
		// Code 401 sends the user to LoginActivity with an expired-token toast; other codes only
		// show a toast and stay, and the receiver may retry.
		if(errorCode==401){
	        MyToast.show(context, "用户令牌过期，请重新登录");
			startActExit(LoginActivity.class);
		}else
			MyToast.show(context, HyUtil.isEmpty(msg)?"网络连接不可用，请稍后再试":msg);
	}
}
