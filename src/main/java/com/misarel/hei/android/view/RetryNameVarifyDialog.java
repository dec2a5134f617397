/*
 * Shows a fixed prompt with a confirm button and a close button, each forwarding its click to an
 * optional listener supplied by the caller. The dialog cannot be cancelled by touching outside it
 * and never dismisses itself, so closing it is left to those listeners.
 */
package com.misarel.hei.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misarel.hei.core.R;

public class RetryNameVarifyDialog extends Dialog {

	private TextView submit;
	private ImageButton close;
	private onCancelClickListener noOnclickListener;
	private onConfrimClickListener yesOnclickListener;
	private final Activity context;
	private static final String TAG = "[RetryDialog]  ";

	public void setOnCancelClickListener(onCancelClickListener listener) {
		this.noOnclickListener = listener;
	}

	public void setOnConfirmclickListener(onConfrimClickListener listener) {
		this.yesOnclickListener = listener;
	}

	public RetryNameVarifyDialog(Activity paramContext) {
		super(paramContext, R.style.HeDialog);
		this.context = paramContext;
	}

	// onCreate
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.he_nameverify_retry);
		setCanceledOnTouchOutside(false);
		initView();
		// initView must run first so that the click handlers attach to the views it finds.
		initEvent();
	}

	private void initEvent() {
		// 去实名制
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, the click has no effect.
				if (yesOnclickListener != null) {
					yesOnclickListener.onConfrimClick();
				}

			}
		});

		// 关闭
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noOnclickListener != null) {
					noOnclickListener.onCloseClick();
				}
			}
		});

	}

	private void initView() {
		submit = (TextView) this.findViewById(R.id.he_retry_btn_confirm); // 去实名制
		close = (ImageButton) this.findViewById(R.id.he_retry_btn_close); // 关闭

	}

	/**
	 * Listeners are read at click time, so they can be set before or after the dialog is shown.
	 */
	public interface onCancelClickListener {
		void onCloseClick();
	}

	public interface onConfrimClickListener {
		public void onConfrimClick();
	}
}
