/*
 * Feeds a banner of party entries. Each row shows the entry's picture at full display width and a
 * fixed height with center crop, plus its appointment time and address under fixed labels. The
 * list comes from the constructor and is shared with the caller, and setData fills it only while
 * it is empty.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.PartyObjInfo;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.Utils;

import java.util.ArrayList;

public class PartyBannerAdapter extends BaseAdapter {
	private ArrayList<PartyObjInfo> partyObjInfos;
	private Context context;

	public PartyBannerAdapter(Context applicationContext,ArrayList<PartyObjInfo> partyObjInfos) {
		this.context = applicationContext;
		this.partyObjInfos = partyObjInfos;
	}

	/**
	 * The list is filled only while it exists and is empty; a non-empty list is kept as it is and
	 * only a redraw is requested.
	 */
	public void setData(ArrayList<PartyObjInfo> partyList) {
	     if(null!=partyObjInfos&&partyObjInfos.size() == 0){
	    	 partyObjInfos.clear();
	    	 partyObjInfos.addAll(partyList);
	     }
	     notifyDataSetChanged();

	}
	@Override
	public int getCount() {
		// Reads the list without a null check, so the constructor must be given a list.
		return partyObjInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return partyObjInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderview;
		if (convertView == null) {
			holderview = new HolderView();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.buzhai_item_party_banner, null);
			holderview.img = (ImageView)convertView.findViewById(R.id.iv_banner);
			holderview.time = (TextView)convertView.findViewById(R.id.party_time);
			holderview.address = (TextView)convertView.findViewById(R.id.party_address);
			convertView.setTag(holderview);
		}else {
			holderview = (HolderView) convertView.getTag();
		}
		// The size is reapplied on every bind: the width is the display width from
		// Utils.getDisplayWidth and the height is 220 passed through Utils.dipToPixels.
		android.view.ViewGroup.LayoutParams pp = holderview.img.getLayoutParams();
		pp.width = Utils.getDisplayWidth(context);
		pp.height = Utils.dipToPixels(context, 220);

		holderview.img.setLayoutParams(pp);
		String picUrl = partyObjInfos.get(position).getPictureUrls();
		TextHelp.addBannerImage(picUrl, holderview.img, context);
		holderview.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The appointment time is turned into a string before DateUtils.getHuoDongtime formats it.
		holderview.time.setText("时间："+DateUtils.getHuoDongtime(partyObjInfos.get(position).getAppointmentTime()+""));
		holderview.address.setText("地址："+partyObjInfos.get(position).getCantingAddress());
		return convertView;
	}
	
	static class HolderView{
		private ImageView img;
		private TextView time;
		private TextView address;
	}

}
