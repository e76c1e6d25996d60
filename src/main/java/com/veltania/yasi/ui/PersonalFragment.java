/*
 * Runs the personal tab. It shows the user's name, avatar and an unread-message badge read from
 * the shared count, and opens the message, QR code, feedback and about screens. The header's right
 * button asks for confirmation, then unregisters the push device, logs out and opens the login
 * screen. The avatar change runs as a chain of activity results. The picture dialog leads to the
 * camera or the gallery, and both write into cacheUri. The system cropper then writes a 256x256
 * square into imageUri, and that file is uploaded. Success clears the image cache and shows the
 * local file.
 */
package com.veltania.yasi.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.veltania.yasi.R;
import com.veltania.yasi.bean.UserInfo;
import com.veltania.yasi.common.BaseFragment;
import com.veltania.yasi.common.MyHttpClient;
import com.veltania.yasi.util.ComUtil;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.util.MyLog;
import com.hy.frame.util.MyShare;
import com.hy.frame.util.MyToast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import net.tsz.afinal.FinalBitmap;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment implements PictrueDialog.ConfirmDlgListener, IMyHttpListener {
    // 拍照
    private static final int TAKE_PICTURE = 10;
    // 选择图片
    private static final int CHOOICE_IMAGE = 12;
    // 图片裁剪
    private static final int IMAGE_CUT = 13;

    private ImageView cimgUserHead;
    private TextView txtUserName, txtNum;

    private PictrueDialog headDlg;

    // 头像Uri
    private Uri imageUri;
    // 头像取得的缓存Uri
    private Uri cacheUri;

    private UserInfo user;

    @Override
    protected void initView() {
        customAct(R.layout.act_personal);
        initHeaderTxt(0, R.string.tab_personal, R.string.exit);
        getHeadLayout().setBackgroundResource(R.color.transparent);
        getMainView().setBackgroundResource(R.color.transparent);
        getView().setBackgroundResource(R.drawable.bg_personal);

        cimgUserHead = getViewAndClick(R.id.personal_cimgUserHead);
        txtUserName = getView(R.id.personal_txtUserName);
        txtNum = getView(R.id.personal_txtNum);
        getViewAndClick(R.id.personal_txtMessage);
        getViewAndClick(R.id.personal_txtQrcode);
        getViewAndClick(R.id.personal_txtFeedback);
        getViewAndClick(R.id.personal_txtAbout);
    }

    @Override
    protected void initData() {
        // With no login, user stays null and the screen stays blank.
        if (isNoLogin()) {
            return;
        }
        user = (UserInfo) getApp().getValue("USER_INFO");
        if (user != null) {
            // 头像地址
            String url = MessageFormat.format(getString(R.string.API_USER_HEAD_SMALL), user.getGuid());
            txtUserName.setText(user.getUserName());
            ComUtil.displayHead(context, cimgUserHead, url);

            int count = MyShare.get(context).getInt("MESSAGE_COUNT");
            // Counts over 99 are capped, e.g. 150 shows "99+" and 5 shows "5". Zero or less hides
            // the badge.
            if (count > 0) {
                txtNum.setVisibility(View.VISIBLE);
                txtNum.setText((count > 99 ? "99+" : (count + "")));
            } else {
                txtNum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStartData() {
        // Re-reads the shared count so the badge reflects changes made while the tab was not
        // shown, such as the reset done when the message list is opened.
        int count = MyShare.get(context).getInt("MESSAGE_COUNT");
        if (count > 0) {
            txtNum.setVisibility(View.VISIBLE);
            txtNum.setText((count > 99 ? "99+" : (count + "")));
        } else {
            txtNum.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRightClick() {
        ConfirmDialog dlg = new ConfirmDialog(context);
        dlg.init("确认退出登录？", new ConfirmDialog.ConfirmDlgListener() {
            @Override
            public void onDlgConfirmClick(ConfirmDialog dlg) {
                // Runs before getApp().clear() because it reads USER_TOKEN from the app store for
                // its Authorization header.
                unregistDevice();
                ComUtil.loginOut(context);
                getApp().clear();
                startAct(LoginActivity.class);
                getActivity().finish();
            }

            @Override
            public void onDlgCancelClick(ConfirmDialog dlg) {

            }
        });
        dlg.show();
    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.personal_cimgUserHead: // 用户头像
                // The dialog is created once and reused, and this fragment receives its button
                // callbacks.
                if (headDlg == null) {
                    headDlg = new PictrueDialog(context);
                    headDlg.init(this);
                }
                headDlg.show();
                break;
            case R.id.personal_txtMessage: // 我的消息
                // Zeroing the shared count before opening the list means the badge is hidden the
                // next time it is re-read.
                MyShare.get(context).putInt("MESSAGE_COUNT", 0);
                startAct(MessageActivity.class);
                break;
            case R.id.personal_txtQrcode: // 我的二维码
                startAct(MyQrcodeActivity.class);
                break;
            case R.id.personal_txtFeedback: // 意见反馈
                startAct(FeedbackActivity.class);
                break;
            case R.id.personal_txtAbout: // 关于
                startAct(AboutActivity.class);
                break;
        }
    }

    /**
     * 初始化照片数据
     */
    private void initPhotoData() {
        // A null cache directory shows a toast and returns, leaving both URIs as they were.
        String dir = ComUtil.getCachePathCrop();
        if (dir == null) {
            MyToast.show(context, "没有SD卡，不能拍照");
            return;
        }
        // 删除所有文件
        ComUtil.delAllFile(dir);
        // One timestamp names both files, e.g. time 1000 gives pic1000.jpg and cache1000.cac.
        long time = System.currentTimeMillis();
        // 照片路径
        String path1 = dir + File.separator + "pic" + time + ".jpg";
        // 照片缓存路径
        String path2 = dir + File.separator + "cache" + time + ".cac";

        imageUri = Uri.parse("file://" + path1);
        // 缓存到本地
        cacheUri = Uri.parse("file://" + path2);
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        // A separate client is built for this upload with the API host, a fixed user-agent string
        // and the user's token.
        MyHttpClient client = new MyHttpClient(context, this, getString(R.string.API_HOST), null,
                "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.A.B.C Safari/525.13",
                null);
        client.addHeader("Authorization", getApp().getValue("USER_TOKEN").toString());
        MyAjaxParams params = new MyAjaxParams();
        try {
            // The cropped file at imageUri is sent as the "avatar" field. A missing file shows a
            // failure toast and no request is sent.
            params.put("avatar", new File(imageUri.getPath()));
            client.updateLoadingMsg("头像上传中");
            client.post(R.string.API_USER_HEAD_UPD, params, String.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            MyToast.show(context, "头像更新失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK moves the avatar flow forward. Any other result, such as a cancelled
        // camera or cropper, is only logged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == TAKE_PICTURE) { // 拍照
                    // The camera has written its photo to cacheUri, which is now cropped into
                    // imageUri.
                    cropImageUri(cacheUri, imageUri, 256, 256, IMAGE_CUT);
                } else if (requestCode == CHOOICE_IMAGE) { // 选图片
                    MyLog.i("data = " + data);
                    if (data != null) {
                        // 得到图片的全路径
                        Uri uri = data.getData();
                        if (uri != null && HyUtil.isNoEmpty(uri.getPath())) {
                            // 获取图片的内容解析器
                            ContentResolver cr = getActivity().getContentResolver();
                            try {
                                // 获取图片的Bitmap
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
                                if (bitmap != null) {
                                    saveBitmap(bitmap, cacheUri.getPath(), true);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                MyToast.show(context, "头像更新失败");
                            } catch (IOException e) {
                                e.printStackTrace();
                                MyToast.show(context, "头像更新失败");
                            }
                        }
                    }
                } else if (requestCode == IMAGE_CUT) { // 图片裁切
                    // The cropper has written imageUri, so the upload can start.
                    uploadImage();
                }
                break;
            default:
                MyLog.i("requestCode = " + requestCode);
                MyLog.i("resultCode = " + resultCode);
                MyLog.i("data = " + data);
                break;
        }
    }

    /**
     * 保存文件
     * 
     * @param bitmap
     * @param filepath
     * @param iscrot
     */
    private synchronized void saveBitmap(Bitmap bitmap, String filepath, boolean iscrot) {
        File f = new File(filepath);
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();
            if (iscrot) {
                cropImageUri(cacheUri, imageUri, 256, 256, IMAGE_CUT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies sFile into tFile through a 5120-byte buffer until read returns -1. Both streams are
     * closed in the finally block even when a read or write throws.
     */
    public void copyFile(File sFile, File tFile) throws IOException {
        BufferedInputStream sBuff = null;
        BufferedOutputStream tBuff = null;
        try {
            sBuff = new BufferedInputStream(new FileInputStream(sFile));
            tBuff = new BufferedOutputStream(new FileOutputStream(tFile));
            byte b[] = new byte[1024 * 5];
            int len;
            while ((len = sBuff.read(b)) != -1) {
                tBuff.write(b, 0, len);
            }
            tBuff.flush();
        } finally {
            if (sBuff != null)
                sBuff.close();
            if (tBuff != null)
                tBuff.close();
        }

    }

    /**
     * 调用系统的裁剪功能
     * 
     * @param resultUri
     * @param outputUri
     * @param outputX
     * @param outputY
     * @param requestCode
     */
    private void cropImageUri(Uri resultUri, Uri outputUri, int outputX, int outputY,
            int requestCode) {

        // Uses the system crop intent with a 1:1 aspect ratio. Because "return-data" is false, the
        // result comes back as the file at outputUri and not in the intent. A null URI only logs
        // and starts nothing.
        if (resultUri != null && outputUri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            MyLog.i("剪切" + outputUri);
            intent.setDataAndType(resultUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, requestCode);
        } else {
            MyLog.i("地址为空");
        }

    }

    @Override
    public void onDlgCameraClick(PictrueDialog dlg) {
        initPhotoData();

        // The camera writes the full photo into cacheUri and then returns with TAKE_PICTURE.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cacheUri);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    public void onDlgPhotoClick(PictrueDialog dlg) {
        initPhotoData();
        // With no SD card there is no cache file to save the picked image to.
        if (cacheUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOICE_IMAGE);
    }

    @Override
    public void onDlgCancelClick(PictrueDialog dlg) {

    }

    /**
     * Sends the same device fields as the registration in MainActivity, but to the unregister
     * endpoint with a new client. The callbacks below handle only the avatar upload, so this
     * request's outcome is not acted on.
     */
    private void unregistDevice() {
        String deviceid = JPushInterface.getUdid(context);
        String registid = JPushInterface.getRegistrationID(context);
        if (HyUtil.isNoEmpty(deviceid) && HyUtil.isNoEmpty(registid)) {
            MyAjaxParams params = new MyAjaxParams();
            // 设置设备ID
            params.put("deviceId", JPushInterface.getUdid(context));
            // 设置设备类型
            params.put("deviceType", 2);
            // 设置极光推送的ID
            params.put("RegisterId", JPushInterface.getRegistrationID(context));
            MyHttpClient client = new MyHttpClient(context, this);
            client.addHeader("Authorization", getApp().getValue("USER_TOKEN").toString());
            client.post(R.string.API_PUSH_UNREGIST, params, String.class);
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, Object obj, String msg) {
        // Request codes are the string resource ids of the API paths.
        switch (requestCode) {
            case R.string.API_USER_HEAD_UPD: // 头像修改成功
                MyToast.show(context, "头像更新成功");
                // Clearing the FinalBitmap cache makes later loads of the avatar URL fetch the new
                // image. The header shows the local cropped file right away.
                FinalBitmap fb = FinalBitmap.create(context);
                fb.clearCache();
                cimgUserHead.setImageURI(imageUri);
                break;
        }
    }

    @Override
    public void onRequestError(int requestCode, int errorCode, String msg) {
        switch (requestCode) {
            case R.string.API_USER_HEAD_UPD: // 头像上传失败
                // Shows the server's message, or a default text when it is empty.
                MyToast.show(context, HyUtil.isEmpty(msg) ? "头像更新失败" : msg);
                break;
        }
    }

}
