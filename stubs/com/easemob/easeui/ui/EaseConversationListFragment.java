// Stand-in for EaseUI (Easemob's UI library, not served by any registry): the conversation list screen.
package com.easemob.easeui.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表：顶上一行“通讯录”，下面是当前用户有消息的会话（最近的在前），
 * 每行显示对方昵称、最后一条消息和未读数
 */
public class EaseConversationListFragment extends Fragment {

	/**
	 * onContentItemClicked and the header row it serves belong to this stub. EaseUI's interface
	 * has only onListItemClicked.
	 */
	public interface EaseConversationListItemClickListener {
		/**
		 * 点击了一个会话
		 */
		void onListItemClicked(EMConversation conversation);

		/**
		 * 点击了顶上的“通讯录”
		 */
		void onContentItemClicked();
	}

	private final List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private final ConversationAdapter adapter = new ConversationAdapter();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private EaseConversationListItemClickListener listItemClickListener;

	public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
		listItemClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		final ListView listView = new ListView(context);
		TextView contentItem = new TextView(context);
		contentItem.setText("通讯录");
		contentItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		contentItem.setTextColor(Color.BLACK);
		contentItem.setPadding(dp(context, 12), dp(context, 14), dp(context, 12), dp(context, 14));
		listView.addHeaderView(contentItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < listView.getHeaderViewsCount()) {
					listItemClickListener.onContentItemClicked();
				} else {
					listItemClickListener.onListItemClicked((EMConversation) parent.getItemAtPosition(position));
				}
			}
		});
		loadConversationList();
		adapter.notifyDataSetChanged();
		return listView;
	}

	/**
	 * 重新读取会话列表（可以在任何线程调用，在主线程里刷新）
	 */
	public void refresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadConversationList();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadConversationList() {
		conversationList.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getLastMessage() != null) {
				conversationList.add(conversation);
			}
		}
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
	}

	private static int dp(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	private static class ViewHolder {
		TextView name;
		TextView message;
		TextView unread;
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				Context context = parent.getContext();
				LinearLayout row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(dp(context, 12), dp(context, 10), dp(context, 12), dp(context, 10));

				LinearLayout texts = new LinearLayout(context);
				texts.setOrientation(LinearLayout.VERTICAL);
				holder = new ViewHolder();
				holder.name = new TextView(context);
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder.name.setTextColor(Color.BLACK);
				holder.name.setSingleLine(true);
				holder.message = new TextView(context);
				holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				holder.message.setTextColor(Color.GRAY);
				holder.message.setSingleLine(true);
				holder.message.setEllipsize(TextUtils.TruncateAt.END);
				texts.addView(holder.name);
				texts.addView(holder.message);
				row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

				holder.unread = new TextView(context);
				holder.unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				holder.unread.setTextColor(Color.WHITE);
				holder.unread.setBackgroundColor(Color.RED);
				holder.unread.setPadding(dp(context, 6), 0, dp(context, 6), 0);
				row.addView(holder.unread);

				row.setTag(holder);
				convertView = row;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EMConversation conversation = getItem(position);
			holder.name.setText(EaseCommonUtils.getUserNick(conversation.getUserName()));
			holder.message.setText(EaseCommonUtils.getMessageDigest(conversation.getLastMessage()));
			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				holder.unread.setText(String.valueOf(unread));
				holder.unread.setVisibility(View.VISIBLE);
			} else {
				holder.unread.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
