/*
 * Shows a list of meal invitations with a choose button per row. Each row has its restaurant name,
 * the initiator's username when present, a picture, an address and a location. Like
 * BiznessYueFAdapter, it paints the button from the static BuzhaiYueFChose.chooseList by position,
 * using the men variants of the drawables. It only reads that list, though: a tap is passed to the
 * registered PartyItemclickListener with the row's business id. Any change to the selection is
 * left to the listener.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.BuzhaiYueFChose;
import com.brilarix.buzhai.bean.MenYuefInfo;
import com.brilarix.buzhai.utils.TextHelp;

import java.util.ArrayList;

//约饭时选择其他餐厅列表
public class BiznessYueFMenAdapter extends BaseAdapter {

    private Context			  mContext;
    private LayoutInflater	  mInflater;
    /**
     * Receives every choose-button tap; it must be set through setPartyItemclickListener before
     * any row's button can be tapped.
     */
    private PartyAdapter.PartyItemclickListener partyItemclicklister;
    private ArrayList<MenYuefInfo> mBizness = new ArrayList<MenYuefInfo>();
    private boolean mScrolling = false;
    public void setScrolling(boolean scrolling) {}
    class ViewHolder {
        TextView  nameTv;
        ImageView pictureIv;
        TextView  busines_choose;//选择男生
        TextView  businessAddress;
        TextView  businessposition;
    }

    public BiznessYueFMenAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	public void setPartyItemclickListener(PartyAdapter.PartyItemclickListener partyItemclicklister){
		this.partyItemclicklister = partyItemclicklister;
	}

    @Override
    public int getCount() {
        return mBizness == null ? 0 : mBizness.size();
    }

    @Override
    public Object getItem(int position) {
        return mBizness.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.buzhai_dianpin_yuefmen_biz_list, null);
            holder = new ViewHolder();

            holder.nameTv = (TextView) convertView.findViewById(R.id.businessName);
            holder.busines_choose = (TextView) convertView.findViewById(R.id.busines_choose);
            holder.pictureIv = (ImageView) convertView.findViewById(R.id.businessImg);
            holder.businessAddress = (TextView) convertView.findViewById(R.id.businessAddress);
            holder.businessposition = (TextView) convertView.findViewById(R.id.businessposition);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.pictureIv.setTag(null);
        }

        final MenYuefInfo biz = mBizness.get(position);
        // A null or empty username selects the markup with the restaurant name alone.
        if(biz.getUsername() ==null|| "".equals(biz.getUsername())){
        	holder.nameTv.setText(Html.fromHtml("<font color=\"#787878\">"+biz.getCantingName()+"</font>"));
        }else{
        	// The username is HTML-escaped before it goes into the markup, so characters such as <
        	// or & in it display as text instead of being parsed as tags.
        	holder.nameTv.setText(Html.fromHtml("<font color=\"#787878\">"+biz.getCantingName()+"</font><font color=\"#d8d8d8\">（发起人："+TextUtils.htmlEncode(biz.getUsername())+")</font>"));
        }
        // The canting name is shown in grey, followed by the initiator's username in lighter grey
        // when there is one. Html.fromHtml parses the combined markup.
        if (!mScrolling) {
            BApplication.mApp.displayImage(biz.getCantingPictureUrl(), (ImageView) holder.pictureIv);
        }
        holder.businessAddress.setText(biz.getCantingAddress());
        // Only rows that have a chooseList entry are painted; rows beyond its size keep the
        // background the inflated or recycled view already had, since this adapter never pads the
        // list.
        if(BuzhaiYueFChose.chooseList.size()>position){
        	if("unchoose".equals(BuzhaiYueFChose.chooseList.get(position))){
        		holder.busines_choose.setBackgroundResource(R.drawable.buzhai_yuef_choosenomen);
        	}else{
        		holder.busines_choose.setBackgroundResource(R.drawable.buzhai_yuef_chooseyesmen);
        	}
        }
        // The info object already supplies integer millionths of a degree, so no scaling happens
        // here.
        TextHelp.setLocation(holder.businessposition, biz.getLat1E6(), biz.getLon1E6());
        holder.busines_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the position, the button's view id, the business id and null; what the
				// tap changes is decided by the listener.
				partyItemclicklister.onPartyItemclick(position, R.id.busines_choose,biz.getBusinessId(),null);
			}
		});
        return convertView;
    }

    /**
     * Replaces the rows with a copy of bizs; a null argument keeps the old rows but still redraws,
     * and chooseList is not touched.
     */
    public synchronized void setData(ArrayList<MenYuefInfo> bizs) {
        if (bizs != null) {
            mBizness.clear();
            mBizness.addAll(bizs);
        }
        notifyDataSetChanged();
    }

}
