// Stand-in for the Umeng feedback SDK (not served by any registry): the feedback service is not there, and says so.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

/**
 * 友盟用户反馈。反馈要交给友盟的服务器，这里没有，所以打开反馈只提示服务不可用。
 */
public class FeedbackAgent {

	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(mContext, "反馈服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
