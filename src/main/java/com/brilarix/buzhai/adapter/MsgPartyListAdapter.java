/*
 * Feeds a list widget with rows built from MsgPartyObj entries, each showing the sender's head
 * photo, name, age with degree, and a formatted time. update replaces the whole backing list and
 * asks the list to redraw. getView then inflates or reuses a row, records the row's current
 * position in its holder, and fills the views from the entry at that position. The photo's touch
 * listener is attached once per inflated row and reads the position from the holder at touch time,
 * so a reused row acts on whichever entry it shows now.
 */
package com.brilarix.buzhai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.entity.MsgPartyObj;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;

import java.util.ArrayList;

public class MsgPartyListAdapter extends BaseAdapter {

	/**
	 * Backing list owned by the adapter; update copies the caller's entries into it, so later
	 * additions or removals in the caller's list show only after another update call.
	 */
	private final ArrayList<MsgPartyObj> mPingList = new ArrayList<MsgPartyObj>();
	private final Activity mContext;

	/**
	 * Child views of one inflated row, kept in the row's tag so findViewById runs only when a row
	 * is inflated, not on each bind.
	 */
	private static class ViewHolder {
		TextView nameTv, ageTv, timeTv;
		ImageView headPhotoIv;
		// 当前绑定的列表位置，视图复用时随之更新
		int position;
	}

	public MsgPartyListAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * Clears before adding, so an empty list empties the view; a null list throws in addAll after
	 * the old entries are already cleared.
	 */
	public void update(ArrayList<MsgPartyObj> list) {
		mPingList.clear();
		mPingList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgPartyObj mParty = mPingList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.buzhai_item_msg_party, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time);
			holder.ageTv = (TextView) convertView.findViewById(R.id.age_degree);
			holder.headPhotoIv = (ImageView) convertView.findViewById(R.id.photo);
			// Final alias so the anonymous listener can reach the holder; it is the same object
			// that later binds update, so the position written on each bind is what the listener
			// sees.
			final ViewHolder touchHolder = holder;
			holder.headPhotoIv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_UP does anything, but every action returns true so the photo
					// consumes the whole gesture; consuming ACTION_DOWN is what lets the later
					// ACTION_UP arrive here.
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP :

							String currentCompany = SettingUtils.getInstance().getCompany();
							// The stored business value is used as an index into
							// Constants.businessArray, so a value outside its bounds throws on
							// tap.
							String currentBusiness = Constants.businessArray[SettingUtils
									.getInstance().getBusiness()];

							String currentSchool = SettingUtils.getInstance().getSchool();

							// When DialogUtils.isNull returns true for the viewer's own company,
							// school and business, the edit dialog opens with company and school
							// filled in instead of the profile.
							if (DialogUtils.isNull(currentCompany, currentSchool, currentBusiness)) {
								DialogUtils.show2EditDialog(mContext, false, currentCompany,
										currentSchool);

							} else {
								// Uses the holder's current position rather than one captured at
								// inflation, because the row may have been recycled for another
								// entry since.
								MsgPartyObj msgPartyObj = mPingList.get(touchHolder.position);
								long userId = msgPartyObj.getUserId();

								UserInfoActivity.startMe(mContext, userId);
							}
							break;
						default :
							break;
					}
					return true;
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must run on every bind, both fresh and recycled, or a reused row would open the profile
		// of the entry it showed before.
		holder.position = position;
		
		TextHelp.setImageHead(mParty.getUeserHeadPhotoUrl(), SettingUtils.getInstance().getMyrawHeaderUrl(), mParty.getGender(), holder.headPhotoIv, mContext);

		holder.nameTv.setText(mParty.getUserName());
		// A degree above 4 shows a fixed label with no age; otherwise degree indexes
		// Constants.degrees, e.g. age 25 and degree 2 give "25岁   " followed by degrees[2]; a
		// negative degree would throw.
		if (mParty.getDegree() > 4) {
			holder.ageTv.setText("博士后");
		} else {
			holder.ageTv.setText(mParty.getUserAge()
					+ "岁   " + Constants.degrees[mParty.getDegree()]);
		}
		// The stored time string is parsed to milliseconds and then reformatted for display with
		// formatDateTime5.
		holder.timeTv.setText(DateUtils.formatDateTime5(DateUtils.readableTimeToMills(mParty.getTime())));

		return convertView;
	}

	@Override
	public int getCount() {
		return mPingList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is simply the position, so ids change whenever update reorders entries.
		return position;
	}

}
