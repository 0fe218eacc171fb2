/*
 * Lets the user report another account, whose id arrives in the "userId" intent extra. Five rows
 * work as a single-choice category picker: tapping a row shows its marker TextView and hides the
 * other four, or hides it again if it was already shown. On submit, onClick takes the label of the
 * first visible marker. If no marker is visible it falls back to the free text in et_report, which
 * a TextWatcher caps at 50 characters, and sends the text with the id through BApi.reportOther.
 * The response callback field then shows a toast with the outcome and closes the screen on
 * success.
 */
package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	private EditText et_report;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	private RelativeLayout rl5;
	/**
	 * Stays 0 when the intent lacks the extra; onClick treats 0 as having no target and refuses to
	 * submit.
	 */
	private long userId;
	private TextView msgBtn;
	private TextView report_sr;
	private TextView report_sq;
	private TextView report_zl;
	private TextView report_dy;
	private TextView report_lj;
	private TextView report_num;
	private RelativeLayout report_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		// The default of 0 given to getLongExtra is the same value onClick checks for, so a
		// missing id and a zero id both block the report.
		if (getIntent().hasExtra("userId")) {
			userId = getIntent().getLongExtra("userId", 0);
		}

		initView();
	}

	private void initView() {
		report_sr = (TextView) findViewById(R.id.report_sr);
		report_sq = (TextView) findViewById(R.id.report_sq);
		report_zl = (TextView) findViewById(R.id.report_zl);
		report_dy = (TextView) findViewById(R.id.report_dy);
		report_lj = (TextView) findViewById(R.id.report_lj);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);

		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl4 = (RelativeLayout) findViewById(R.id.rl4);
		rl5 = (RelativeLayout) findViewById(R.id.rl5);

		msgBtn = (TextView) findViewById(R.id.msgBtn);

		report_num = (TextView) findViewById(R.id.report_num);

		back = (Button) findViewById(R.id.back);
		et_report = (EditText) findViewById(R.id.et_report);

		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);

		back.setOnClickListener(this);
		msgBtn.setOnClickListener(this);

		// 设置et的变化监听
		et_report.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field rather than s. When the text is longer than 50 characters it is
				// cut back, and the setText call fires this watcher again, which then lands in the
				// exactly-50 branch. For example, pasting up to 53 characters trims the text to 50
				// and shows the full message, while 30 characters shows 20 remaining.
				String report = et_report.getText().toString();
				if (report.length() > 50) {
					report = report.substring(0, 50);
					et_report.setText(report);
					report_num.setText("字数已满");
				} else if (report.length() == 50) {
					report_num.setText("字数已满");
				} else {
					report_num.setText("还剩" + (50 - report.length()) + "个字");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.report_activity:
			finish();
			break;
		case R.id.msgBtn:
			String contect = null;
			String report_other = et_report.getText().toString();
			// The first visible marker wins, checked in order from tv1 to tv5. Typed text is used
			// only when no category is selected, so choosing a category means the typed text is
			// not sent.
			if (tv1.getVisibility() == View.VISIBLE) {
				contect = "骚扰信息";
			} else if (tv2.getVisibility() == View.VISIBLE) {
				contect = "色情相关";
			} else if (tv3.getVisibility() == View.VISIBLE) {
				contect = "资料不当";
			} else if (tv4.getVisibility() == View.VISIBLE) {
				contect = "盗用他人资料";
			} else if (tv5.getVisibility() == View.VISIBLE) {
				contect = "垃圾广告";
			} else if (report_other != null && !"".equals(report_other)) {
				// 没有选择举报类型时使用输入的举报内容
				contect = report_other;
			}
			// Neither a category nor non-empty text was given, so the user is warned and the
			// switch is left without calling the API.
			if (contect == null) {
				Toast.makeText(ReportActivity.this, "请填写举报内容", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// A zero id means the intent carried no usable target, so the user is told the
			// reported account does not exist and no request is made.
			if (userId != 0) {
				BApi.sharedAPI().reportOther(this, userId, contect, response);
			} else {
				Toast.makeText(ReportActivity.this, "举报用户不存在", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Tapping the selected row deselects it; tapping any other row selects it and clears the
		// other four. The rl2 to rl5 cases repeat this pattern for their own markers.
		case R.id.rl1:
			if (tv1.getVisibility() == View.VISIBLE) {
				tv1.setVisibility(View.GONE);
			} else {
				tv1.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.GONE);
				tv3.setVisibility(View.GONE);
				tv4.setVisibility(View.GONE);
				tv5.setVisibility(View.GONE);
			}
			break;
		case R.id.rl2:
			if (tv2.getVisibility() == View.VISIBLE) {
				tv2.setVisibility(View.GONE);
			} else {
				tv1.setVisibility(View.GONE);
				tv2.setVisibility(View.VISIBLE);
				tv3.setVisibility(View.GONE);
				tv4.setVisibility(View.GONE);
				tv5.setVisibility(View.GONE);
			}
			break;
		case R.id.rl3:
			if (tv3.getVisibility() == View.VISIBLE) {
				tv3.setVisibility(View.GONE);
			} else {
				tv1.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
				tv3.setVisibility(View.VISIBLE);
				tv4.setVisibility(View.GONE);
				tv5.setVisibility(View.GONE);
			}
			break;
		case R.id.rl4:
			if (tv4.getVisibility() == View.VISIBLE) {
				tv4.setVisibility(View.GONE);
			} else {
				tv1.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
				tv3.setVisibility(View.GONE);
				tv4.setVisibility(View.VISIBLE);
				tv5.setVisibility(View.GONE);
			}
			break;
		case R.id.rl5:
			if (tv5.getVisibility() == View.VISIBLE) {
				tv5.setVisibility(View.GONE);
			} else {
				tv1.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
				tv3.setVisibility(View.GONE);
				tv4.setVisibility(View.GONE);
				tv5.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Callback passed to reportOther on submit. Every failure path ends in the same failure toast
	 * and leaves the screen open so the user can try again.
	 */
	BApi.BApiResponse response = new BApi.BApiResponse() {

		@Override
		public void onResponseSuccess(String jsonReply) {
			LogUtil.i("==- ::jsonReply" + jsonReply);
			// Only ret 200 closes the screen, and 1013 means this user was already reported. Any
			// other ret inside a reply that has "ret" shows nothing at all, while a reply without
			// "ret", or one that fails to parse, shows the failure toast.
			try {
				JSONObject response = new JSONObject(jsonReply);
				if (response.has("ret")) {
					int ret = response.getInt("ret");
					if (ret == 200) {
						Toast.makeText(ReportActivity.this, "举报成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}else if (ret == 1013) {
						Toast.makeText(ReportActivity.this, "你已经举报过了此人",
								Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(ReportActivity.this, "举报失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ReportActivity.this, "举报失败",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onResponseFail(String jsonReply, int ret, String errorMessage) {
			Toast.makeText(ReportActivity.this, "举报失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onRequestFailed(String jsonReply) {
			Toast.makeText(ReportActivity.this, "举报失败",
					Toast.LENGTH_SHORT).show();

		}

		// Left empty, so this callback has no effect on this screen.
		@Override
		public void onHit(String jsonReply) {
		}
	};

}
