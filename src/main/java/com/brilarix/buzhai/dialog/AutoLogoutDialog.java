package com.brilarix.buzhai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.buzhai.R;

/**
 * 自动登录失败时在登录界面弹出的提示，点"确定"关闭后重新登录。
 */
public class AutoLogoutDialog extends Dialog {
	private Context mContext;

	public AutoLogoutDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (20 * mContext.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(mContext);
		message.setText("自动登录失败，请重新登录");
		message.setTextColor(Color.BLACK);
		message.setTextSize(16);
		message.setGravity(Gravity.CENTER);
		layout.addView(message);

		Button ok = new Button(mContext);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		layout.addView(ok, params);

		setContentView(layout);
	}
}
