/*
 * About screen: it shows the installed version name and offers two tappable rows. One opens the
 * dialer with the service number and the other opens WebActivity on the official site address;
 * both values come from string resources.
 */
package com.veltania.yasi.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.veltania.yasi.R;
import com.veltania.yasi.common.BaseActivity;
import com.hy.frame.util.HyUtil;

public class AboutActivity extends BaseActivity {

	private TextView txtVersion;

	@Override
	protected void initView() {
		customAct(R.layout.act_about);

		initHeaderBack(R.string.personal_about, 0);
		txtVersion = getView(R.id.about_txtVersion);
		getViewAndClick(R.id.about_txtService);
		getViewAndClick(R.id.about_txtOfficial);
	}

	@Override
	protected void initData() {
		PackageInfo pi = HyUtil.getAppVersion(context);
		// getAppVersion can return null, and then the version text keeps its layout default.
		if (pi != null) {
			txtVersion.setText(pi.versionName);
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		//客服热线
		case R.id.about_txtService:
			toCall(getString(R.string.about_service_val));
			break;
		//官方网站
		case R.id.about_txtOfficial:
			toWeb("网站地址",getString(R.string.about_official_val));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 拨打电话 
	 * @param phone
	 */
	private void toCall(String phone) {
		if (!HyUtil.isEmpty(phone)) {
			Intent i = new Intent(Intent.ACTION_DIAL);
			// Adds the tel: scheme only when it is missing, so both 12345 and tel:12345 become
			// tel:12345; ACTION_DIAL opens the dialer without placing the call.
			Uri data = Uri.parse(phone.startsWith("tel:") ? phone
					: "tel:" + phone);
			i.setData(data);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	/**
	 * 打开网页 
	 * 
	 */
	private void toWeb(String title,String url){
		if(!HyUtil.isEmpty(title)&&!HyUtil.isEmpty(url)){
			Intent intent=new Intent(context,WebActivity.class);
			// WebActivity gets the title under FLAG and the URL under FLAG2; nothing starts if
			// either is empty.
			intent.putExtra("FLAG", title);
			intent.putExtra("FLAG2", url);
			startActivity(intent);
		}
	}

}
