/*
 * Shows comment notifications from MsgPingObj entries: the replier's head photo, name, the @-name,
 * the comment text and a time. update replaces the backing list and triggers a redraw. getView
 * inflates or reuses a row, then on every bind installs fresh click listeners that capture that
 * position's entry, so recycled rows act on what they display. Tapping the photo opens the
 * replier's profile unless the replier is the current user, and only after the viewer's own
 * company, school and business pass the DialogUtils.isNull check. Tapping the comment text or the
 * go icon opens either the party screen or the state screen, chosen by the entry's type.
 */
package com.brilarix.buzhai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.PartyActivity;
import com.brilarix.buzhai.activity.StateActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.entity.MsgPingObj;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.view.CircleImageView;

import java.util.ArrayList;

public class MsgPingListAdapter extends BaseAdapter {

	/**
	 * Inflater fetched once from the context's system service and reused for every row.
	 */
	private final LayoutInflater mInflater;
	private final ArrayList<MsgPingObj> mPingList = new ArrayList<MsgPingObj>();
	private final Activity mContext;

	/**
	 * Child views of one row, stored in the row's tag so lookups happen only on inflation.
	 */
	private class ViewHolder {
		CircleImageView headPhotoIv;
		TextView nameTv, atNameTv, content, timeTv;
		ImageView go;
	}

	public MsgPingListAdapter(Activity context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Clears then copies the given entries, so an empty list empties the view and a null list
	 * throws after clearing.
	 */
	public void update(ArrayList<MsgPingObj> list) {
		mPingList.clear();
		mPingList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null parent the row's root layout attributes are not turned into layout
			// params at inflation; the list supplies its own when it adds the row.
			convertView = mInflater.inflate(R.layout.buzhai_item_msg_ping, null);
			holder = new ViewHolder();
			holder.headPhotoIv = (CircleImageView) convertView
					.findViewById(R.id.photo);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.atNameTv = (TextView) convertView.findViewById(R.id.atName);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time);
			holder.go = (ImageView) convertView
					.findViewById(R.id.go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the listeners below capture this entry; because they are replaced on each bind,
		// a recycled row never keeps the previous entry's actions.
		final MsgPingObj msgPingObj = mPingList.get(position);
		holder.headPhotoIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the current user's own photo does nothing.
				if (msgPingObj.getReplyUserId() != BApi.sharedAPI().getUserId()) {

					String currentCompany = SettingUtils.getInstance().getCompany();
					// The stored business value indexes Constants.businessArray; a value outside
					// its bounds throws on tap.
					String currentBusiness = Constants.businessArray[SettingUtils
							.getInstance().getBusiness()];

					String currentSchool = SettingUtils.getInstance().getSchool();

					// If isNull returns true for the viewer's company, school and business, the
					// edit dialog opens with company and school filled in; otherwise the replier's
					// profile opens.
					if (DialogUtils.isNull(currentCompany, currentSchool, currentBusiness)) {
						DialogUtils
								.show2EditDialog(mContext, false, currentCompany, currentSchool);
					} else {
						UserInfoActivity.startMe(mContext,
								msgPingObj.getReplyUserId());
					}

				}

			}
		});
		
		holder.go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 0 opens PartyActivity and any other value, not just 1, opens StateActivity;
				// both pass stateId under the extra key "id", which the target screen reads.
				int type = msgPingObj.getType();
				String    stateId = msgPingObj.getStateId();
				if(type == 0){//聚会评论
					Intent intent = new Intent(mContext, PartyActivity.class);
					intent.putExtra("id", stateId);
					mContext.startActivity(intent);
				}else{//动态评论
					Intent intent = new Intent(mContext, StateActivity.class);
					intent.putExtra("id", stateId);
					mContext.startActivity(intent);
				}
				
			}
		});
		
		// Same navigation as the go icon, so tapping the text and the arrow behave alike; a change
		// to one branch should be made in both listeners.
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = msgPingObj.getType();
				String    stateId = msgPingObj.getStateId();
				if(type == 0){//聚会评论
					Intent intent = new Intent(mContext, PartyActivity.class);
					intent.putExtra("id", stateId);
					mContext.startActivity(intent);
				}else{//动态评论
					Intent intent = new Intent(mContext, StateActivity.class);
					intent.putExtra("id", stateId);
					mContext.startActivity(intent);
				}
				
			}
		});

		TextHelp.setImageHead(msgPingObj.getUeserHeadPhotoUrl(), SettingUtils.getInstance().getMyrawHeaderUrl(), msgPingObj.getGender(), holder.headPhotoIv, mContext);

		holder.nameTv.setText(msgPingObj.getUserName());
		holder.atNameTv.setText(msgPingObj.getAtName());
		holder.content.setText(msgPingObj.getContent());
		// The time string is parsed to milliseconds, then formatted with formatDateTime3, a
		// different format from the like and party message rows.
		holder.timeTv.setText(
				DateUtils.formatDateTime3(DateUtils.readableTimeToMills(msgPingObj.getTime())));
		return convertView;
	}

	@Override
	public int getCount() {
		// The count follows the backing list, so it is zero before the first update or after an
		// update with an empty list.
		return mPingList == null ? 0 : mPingList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
