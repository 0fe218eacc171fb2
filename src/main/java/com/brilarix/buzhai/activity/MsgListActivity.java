/*
 * Shows one message list chosen by the int "category" extra: 1 likes, 2 comments, 3 party
 * sign-ups. The choice also sets the title text, and the same category is passed to the fragment
 * as its argument.
 */
package com.brilarix.buzhai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.fragment.MsgPartyFragment;
import com.brilarix.buzhai.fragment.MsgPingFragment;
import com.brilarix.buzhai.fragment.MsgZanFragment;

public class MsgListActivity extends BaseFragmentActivity{
	private TextView mTitleName;
	private Fragment mFragment;
	private FragmentManager mFm;
	private int mCategory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_msg_list);
		mTitleName = (TextView) findViewById(R.id.titleName);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFm = getSupportFragmentManager();
		// getExtras() returns null when the intent carries no extras, so callers must supply the
		// "category" extra.
		mCategory = getIntent().getExtras().getInt("category");
		updateResultFragment();
	}
	
	private void updateResultFragment() {
		Bundle args = new Bundle();
		args.putInt("category", mCategory);
		switch (mCategory) {
		case 1:// 赞
			mFragment = new MsgZanFragment();
			mTitleName.setText("赞");
			break;
		case 2:// 评论
			mFragment = new MsgPingFragment();
			mTitleName.setText("评论");
			break;
		case 3:// 邀约报名
			mFragment = new MsgPartyFragment();
			mTitleName.setText("邀约报名");
			break;
		default:
			break;
		}
		// The fragment receives the same category value it was chosen by.
		mFragment.setArguments(args);
		FragmentTransaction ft = mFm.beginTransaction();
		// The replacement is kept off the back stack; back closes the activity instead of undoing
		// it.
		ft.disallowAddToBackStack();
		ft.replace(R.id.msg_fragment, mFragment);
		ft.commit();
	}
	/**
	 * 按键退出activity的方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity before the key is also passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
