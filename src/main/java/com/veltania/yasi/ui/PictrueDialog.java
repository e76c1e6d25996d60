/*
 * Shows a dialog fixed to the bottom of the screen, full width and as tall as its content, with
 * camera, gallery and cancel buttons. init must supply the listener, and each button closes the
 * dialog and then reports to that listener. With no listener a tap only closes it.
 */
package com.veltania.yasi.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.veltania.yasi.R;

public class PictrueDialog extends Dialog implements View.OnClickListener {
	//窗体对象
	private Window window;
	
	private Button btnCamera, btnPhoto, btnCancel;
	private ConfirmDlgListener listener;

	public PictrueDialog(Context context) {
		super(context, R.style.DialogTheme);
	}
	
	public void init(ConfirmDlgListener listener){
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_pictrue);
		window = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		window.setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);
		
		initViews(); //初始化界面控件
	}
	

	/**
     * 查找View
     */
	@SuppressWarnings("unchecked")
    private <T> T getView(int viewId){
        return (T)this.findViewById(viewId);
    }
	
	//初始化界面控件
	private void initViews() {
		btnCamera = getView(R.id.pictrue_btnCamera);
		btnPhoto = getView(R.id.pictrue_btnPhoto);
		btnCancel = getView(R.id.pictrue_btnCancel);
		
		btnCamera.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
		// Dismisses first, so the dialog is already closed when the listener starts the camera or
		// gallery activity.
		dismiss();
		switch (v.getId()) {
		case R.id.pictrue_btnCamera:
			if (listener != null) {
				listener.onDlgCameraClick(this);
			}
			break;
		case R.id.pictrue_btnPhoto:
			if (listener != null) {
				listener.onDlgPhotoClick(this);
			}
			break;
		case R.id.pictrue_btnCancel:
			if (listener != null) {
				listener.onDlgCancelClick(this);
			}
			break;
		}
		
    }
    
	/**
	 * 对话框监听器
	 */
	public interface ConfirmDlgListener {
	    /**
	     * Each callback receives the dialog that fired it.
	     */
	    public void onDlgCameraClick(PictrueDialog dlg);
	    public void onDlgPhotoClick(PictrueDialog dlg);
	    public void onDlgCancelClick(PictrueDialog dlg);
	}
}
