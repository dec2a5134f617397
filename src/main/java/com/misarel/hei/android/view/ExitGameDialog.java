package com.misarel.hei.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misarel.hei.core.R;

/**
 * "Exit the game?" with confirm and cancel buttons. Neither button dismisses the dialog; the
 * caller does that in its listener.
 */
public class ExitGameDialog extends Dialog {

	private TextView confirm;
	private TextView cancel;
	private onCancelClickListener noOnclickListener;
	private onConfrimClickListener yesOnclickListener;

	public void setOnCancelClickListener(onCancelClickListener listener) {
		this.noOnclickListener = listener;
	}

	public void setOnConfirmclickListener(onConfrimClickListener listener) {
		this.yesOnclickListener = listener;
	}

	public ExitGameDialog(Activity paramContext) {
		super(paramContext, R.style.HeDialog);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.he_exit_dialog);
		// Back and outside taps are ignored, so the listener always hears a choice.
		setCancelable(false);
		confirm = (TextView) findViewById(R.id.he_exit_btn_confirm);
		cancel = (TextView) findViewById(R.id.he_exit_btn_cancel);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yesOnclickListener != null) {
					yesOnclickListener.onConfrimClick();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noOnclickListener != null) {
					noOnclickListener.onCancelClick();
				}
			}
		});
	}

	public interface onCancelClickListener {
		void onCancelClick();
	}

	public interface onConfrimClickListener {
		void onConfrimClick();
	}
}
