/*
 * Logs the user in with a phone number and an SMS code, then loads the user profile before
 * entering the main screen. getCode and submit validate the phone through ComUtil, add a sign
 * computed from the other params and post with the shared client. A successful login hands the
 * token to loginSuccess, which checks the user with a second client carrying the Authorization
 * header. Only when that check returns a profile does getInfoSuccess store the user info, login
 * flag and header token in the app and replace this screen with MainActivity.
 */
package com.veltania.yasi.ui;

import android.view.View;
import android.widget.EditText;

import com.veltania.yasi.R;
import com.veltania.yasi.bean.LoginToken;
import com.veltania.yasi.bean.UserInfo;
import com.veltania.yasi.common.BaseActivity;
import com.veltania.yasi.common.MyHttpClient;
import com.veltania.yasi.util.ComUtil;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyToast;
import com.hy.frame.view.TimerButton;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

public class LoginActivity extends BaseActivity implements IMyHttpListener {

    private EditText editPhone;//手机号输入框
    private EditText editCode;//验证码输入框
    private TimerButton tbGetCode;//获取验证码按钮

    @Override
    protected void initView() {
        setContentView(R.layout.act_login);
        editPhone = getView(R.id.login_editName);
        editCode = getView(R.id.login_editCode);
        tbGetCode = getViewAndClick(R.id.login_tbGetCode);
        getViewAndClick(R.id.login_btnSubmit);
        getViewAndClick(R.id.login_imgHelp);
        getViewAndClick(R.id.login_txtAgreement);
        // An update-dialog button with status 6 closes the login screen; other statuses are
        // ignored.
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 6:
                        LoginActivity.this.finish();
                        break;
                }
            }
        });
    }

    private MyHttpClient client;

    @Override
    protected void initData() {
        client = new MyHttpClient(context, this);
        client.setShowDialog(true);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.login_imgHelp:
                // Tapping help also triggers a forced update check before the help dialog opens.
                UmengUpdateAgent.forceUpdate(this);
                new HelpDialog(context, "登录帮助", getString(R.string.help_login)).show();
                break;
            case R.id.login_tbGetCode:
                getCode();
                break;
            case R.id.login_btnSubmit:
                submit();
                break;
            case R.id.login_txtAgreement:
                new HelpDialog(context, "用户协议", getString(R.string.agreement_content)).show();
                break;
        }
    }

    private void getCode() {
        String phone = editPhone.getText().toString();
        if (ComUtil.checkPhone(context, phone)) {
            MyAjaxParams params = new MyAjaxParams();
            params.put("mobile", phone);
            params.put("loginType", 1);
            // The sign is computed from the params put so far, so it must be added last; the login
            // request does the same with the code included.
            params.put("sign", ComUtil.encryptParam(params));
            client.setShowDialog(true);
            client.post(R.string.API_USER_GETCODE, params, String.class);
        }
    }

    private void submit() {
        String phone = editPhone.getText().toString();
        if (ComUtil.checkPhone(context, phone)) {
            String code = editCode.getText().toString();
            if (HyUtil.isEmpty(code)) {
                MyToast.show(context, "验证码不能为空");
            } else {
                MyAjaxParams params = new MyAjaxParams();
                params.put("mobile", phone);
                params.put("code", code);
                params.put("loginType", 1);
                params.put("sign", ComUtil.encryptParam(params));
                client.setShowDialog(true);
                client.post(R.string.API_USER_LOGIN, params, LoginToken.class);
            }
        }
    }

    private void loginSuccess(LoginToken lt) {
        if (lt != null && HyUtil.isNoEmpty(lt.getToken())) {
            // The saved token gets the "Token " prefix, the form other screens send as their
            // Authorization header, while ComUtil.login below receives the bare token.
            token = "Token " + lt.getToken();
            // A separate client is used here because the field client was built without an
            // Authorization header.
            MyHttpClient client = new MyHttpClient(context, this);
            client.addHeader("Authorization", token);
            client.setShowDialog(true);
            client.get(R.string.API_USER_CHECK, UserInfo.class);
            ComUtil.login(context, lt.getToken());
        }
    }

    /**
     * Set by loginSuccess before the check request and read back in getInfoSuccess, so it holds
     * the token from the latest successful login.
     */
    private String token;

    private void getInfoSuccess(Object obj) {
        // A null profile leaves the user on this screen with nothing stored.
        if (obj != null) {
            getApp().putValue("USER_INFO", obj);
            getApp().putValue("USER_LOGIN", true);
            getApp().putValue("USER_TOKEN", token);
            startActExit(MainActivity.class);
        }
    }


    @Override
    public void onRequestSuccess(int requestCode, Object obj, String msg) {
        switch (requestCode) {
            case R.string.API_USER_CHECK:
                getInfoSuccess(obj);
                break;
            case R.string.API_USER_GETCODE:
                MyToast.show(context, "获取成功");
                // The timer button is started only after the code request succeeds.
                tbGetCode.start();
                break;
            case R.string.API_USER_LOGIN:
                MyToast.show(context, "登录成功");
                loginSuccess((LoginToken) obj);
                break;
        }
    }

    @Override
    public void onRequestError(int requestCode, int errorCode, String msg) {
        switch (requestCode) {
            case R.string.API_USER_CHECK:
            case R.string.API_USER_LOGIN:
                // Null, the literal text "null" and an empty message are all treated alike and
                // replaced by a default; login and the user check share the same message.
                MyToast.show(context, msg == null || msg.equals("null") || msg.equals("") ? "登录失败" : msg);
                break;
            case R.string.API_USER_GETCODE:
                MyToast.show(context, msg == null || msg.equals("null") || msg.equals("") ? "获取失败" : msg);
                break;
        }
    }
}
