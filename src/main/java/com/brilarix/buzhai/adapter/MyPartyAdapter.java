/*
 * Renders the user's published parties, each row showing content, publish time, appointment time,
 * restaurant address and the companion preference. setData replaces the backing list and redraws.
 * getView inflates or reuses a row and fills it from the entry at that position, writing each
 * label with its value through TextHelp.setTextColor. Times arrive as strings and are converted to
 * milliseconds before formatting.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.PartyObjInfo;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.TextHelp;

import java.util.ArrayList;

/**
 * 发布聚会adapter
 * 
 */
public class MyPartyAdapter extends BaseAdapter {
	private ArrayList<PartyObjInfo> mPartyList = new ArrayList<PartyObjInfo>();
	private Context mContext;
	/**
	 * Stays -1 when built with the one-argument constructor; only the two-argument constructor
	 * sets it.
	 */
	private int mCategary = -1;
	private LayoutInflater mInflater;

	public MyPartyAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public MyPartyAdapter(Context context, int categary) {
		mContext = context;
		mCategary = categary;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Clears then copies the given entries, so an empty list shows no rows and a null list throws
	 * after clearing.
	 */
	public void setData(ArrayList<PartyObjInfo> list) {
		mPartyList.clear();
		mPartyList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPartyList == null ? 0 : mPartyList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPartyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent; the list assigns layout params when it adds the row.
			convertView = mInflater.inflate(R.layout.buzhai_item_party_my, null);
			holder = new ViewHolder();
			holder.yifabuhuodong = (LinearLayout) convertView.findViewById(R.id.yifabuhuodong);
			holder.mPartyPerson   = (TextView) convertView.findViewById(R.id.person);
			holder.mPublishTime = (TextView) convertView.findViewById(R.id.time);
			holder.mPartyTime = (TextView) convertView.findViewById(R.id.partyTime);
			holder.mPartyAddress = (TextView) convertView.findViewById(R.id.address);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PartyObjInfo partyObj = mPartyList.get(position);
		holder.content.setText(partyObj.getContent());//内容
		// Both publish and appointment times go string to milliseconds to formatDateTime4, each
		// after its own label.
		TextHelp.setTextColor(holder.mPublishTime, "发布时间：", DateUtils.formatDateTime4(DateUtils.readableTimeToMills(partyObj.getPublishTime())));
		TextHelp.setTextColor(holder.mPartyTime, "时间：", DateUtils.formatDateTime4(DateUtils.readableTimeToMills(partyObj.getAppointmentTime())));
		// The address text is passed through as stored, after its label.
		TextHelp.setTextColor(holder.mPartyAddress, "地址：", partyObj.getCantingAddress());
		
		// who 0 shows male, 1 shows female, and any other value, e.g. 2 or -1, falls to "不限" (no
		// restriction).
		if(partyObj.getWho() == 0){
			TextHelp.setTextColor(holder.mPartyPerson, "结伴：", "男宅");
		}else if(partyObj.getWho() == 1){
			TextHelp.setTextColor(holder.mPartyPerson, "结伴：", "女宅");
		}else{
			TextHelp.setTextColor(holder.mPartyPerson, "结伴：", "不限");
		}

		return convertView;
	}

	/**
	 * Child views of one row, stored in the row's tag so lookups run only on inflation.
	 */
	class ViewHolder {
		TextView content,mPartyAddress, mPublishTime,mPartyTime,mPartyPerson;//内容,地址，
		LinearLayout yifabuhuodong;

	}
}
