/*
 * Progress dialog that inflates R.layout.progress_dialog in its constructor, keeps its message
 * TextView and installs the view in onCreate; show() builds, labels and displays one in a single
 * call.
 */
package com.belberix.baby.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belberix.baby.R;

public class CustomProgressDialog extends Dialog {

	private View contentView;
	private TextView textView;

	public CustomProgressDialog(Context context) {
		this(context, R.style.CustomDialog);
	}

	public CustomProgressDialog(Context context, int style) {
		super(context, style);
		// Inflated here so setMessage works before show(), when onCreate has not yet run.
		contentView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		textView = contentView.findViewById(R.id.message);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(contentView);
		super.onCreate(savedInstanceState);
	}

	public static CustomProgressDialog show(Context context, CharSequence message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public void setMessage(CharSequence message) {
		// A null message leaves the previous text unchanged.
		if (message != null) {
			textView.setText(message);
		}
	}
}
