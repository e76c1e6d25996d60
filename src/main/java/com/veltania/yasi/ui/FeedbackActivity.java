/*
 * Feedback screen: the submit button posts the typed text to the feedback API, with the stored
 * USER_TOKEN as the Authorization header. Empty text is rejected with a toast before any request
 * is sent. A successful response shows a thank-you toast and closes the screen, and an error shows
 * the server message or a default text.
 */
package com.veltania.yasi.ui;

import android.view.View;
import android.widget.EditText;

import com.veltania.yasi.R;
import com.veltania.yasi.common.BaseActivity;
import com.veltania.yasi.common.MyHttpClient;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyToast;

public class FeedbackActivity extends BaseActivity implements IMyHttpListener {

	private EditText editContent;
	private MyHttpClient client;

	@Override
	protected void initView() {
		customAct(R.layout.act_feedback);
		initHeaderBack(R.string.personal_feedback, 0);
		editContent = getView(R.id.feedback_editContent);
		getViewAndClick(R.id.feedback_btnSubmit);
	}

	@Override
	protected void initData() {
		client = new MyHttpClient(context, this);
		client.setShowDialog(true);
	}

	@Override
	protected void onViewClick(View v) {
		String content = editContent.getText().toString();
		//检查内容是否合法
		if (HyUtil.isEmpty(content)) {
			MyToast.show(context, "反馈内容不能为空");
		}else{
			MyHttpClient client = new MyHttpClient(context, this);
			client.addHeader("Authorization", getApp()
					.getValue("USER_TOKEN").toString());
			MyAjaxParams params=new MyAjaxParams();
			// The text is sent under the parameter name Content, and the response is parsed as a
			// String.
			params.put("Content", content);
			client.post(R.string.API_FEEDBACK,params,String.class);
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, Object obj, String msg) {
		MyToast.show(context, "反馈成功，谢谢");
		actFinish();
	}

	@Override
	public void onRequestError(int requestCode, int errorCode, String msg) {
		// Falls back to a fixed message when the server sends none.
		MyToast.show(context, HyUtil.isEmpty(msg)?"反馈错误":msg);
	}

}
