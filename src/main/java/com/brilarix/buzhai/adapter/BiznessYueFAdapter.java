/*
 * Lists restaurants to pick from for a meal invitation and lets the user mark at most one of them.
 * Selection state lives outside the adapter, in the static BuzhaiYueFChose.chooseList, a list of
 * "choose"/"unchoose" strings matched to rows by position. setData pads that list so each row has
 * an entry. getView paints each row's choose button from its entry, and the button's click handler
 * flips the entry and redraws. chooseNum counts the marks made here and enforces the limit of one.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.BuzhaiYueFChose;
import com.brilarix.buzhai.entity.BiznessInfoObj;
import com.brilarix.buzhai.utils.TextHelp;

import java.util.ArrayList;

//约饭时选择其他餐厅列表
public class BiznessYueFAdapter extends BaseAdapter {

    private Context			  mContext;
    private LayoutInflater	  mInflater;
    private PartyAdapter.PartyItemclickListener partyItemclicklister;
    private ArrayList<BiznessInfoObj> mBizness = new ArrayList<BiznessInfoObj>();
    private boolean mScrolling = false;
    public void setScrolling(boolean scrolling) {}
    /**
     * Starts at 0 and is changed only by the click handler, +1 on marking and -1 on unmarking; any
     * value above 0 blocks a further mark.
     */
    private int chooseNum = 0 ;//已选餐厅数
    class ViewHolder {
        TextView  nameTv;
        ImageView pictureIv;
        TextView  busines_choose;//选择餐厅
        TextView  businessAddress;
        TextView  businessposition;
    }

    public BiznessYueFAdapter(Context context) {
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
            convertView = mInflater.inflate(R.layout.buzhai_dianpin_yuef_biz_list, null);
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

        final BiznessInfoObj biz = mBizness.get(position);
        holder.nameTv.setText(biz.getBusinessName());
        if (!mScrolling) {
            BApplication.mApp.displayImage(biz.getBusinessPictureUrl(), (ImageView) holder.pictureIv);
        }
        holder.businessAddress.setText(biz.getBusinessAddress());
        // TextHelp.setLocation receives coordinates scaled to integer millionths of a degree,
        // truncated by the cast, e.g. latitude 31.2304 becomes 31230400.
        TextHelp.setLocation(holder.businessposition, (int)( biz.getLatitude()*1000000), (int)( biz.getLongitude()*1000000));
        // Painting is skipped for a row with no chooseList entry; setData pads the list up to the
        // row count, so after setData every row has one.
        if(BuzhaiYueFChose.chooseList.size()>position){
        	if("unchoose".equals(BuzhaiYueFChose.chooseList.get(position))){
        		holder.busines_choose.setBackgroundResource(R.drawable.buzhai_yuef_chooseno);
        	}else{
        		holder.busines_choose.setBackgroundResource(R.drawable.buzhai_yuef_chooseyes);
        	}
        }
        // A new listener is set on every bind so the click acts on this bind's position, not on
        // the position a recycled view showed before.
        holder.busines_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: with nothing chosen, tapping row 2 sets chooseList[2] to "choose" and
				// chooseNum to 1. Tapping row 4 then only shows the limit toast. Tapping row 2
				// again sets it back to "unchoose" and chooseNum to 0.
				if("unchoose".equals(BuzhaiYueFChose.chooseList.get(position))){
					if(chooseNum >0){
						Toast.makeText(mContext, "最多选1个餐厅",Toast.LENGTH_SHORT).show();
						return ;
					}else{
						// Removing then inserting at the same index replaces the entry in place,
						// so every other row's entry keeps its position.
						BuzhaiYueFChose.chooseList.remove(position);
		        		BuzhaiYueFChose.chooseList.add(position,"choose");
		        		chooseNum= chooseNum +1;
					}
	        	}else{
	        		BuzhaiYueFChose.chooseList.remove(position);
	        		BuzhaiYueFChose.chooseList.add(position,"unchoose");
	        		chooseNum=chooseNum -1;
	        		
	        	}
				// Redraws all rows so each button background matches the updated chooseList.
				notifyDataSetChanged();
			}
		});
        return convertView;
    }

    public synchronized void setData(ArrayList<BiznessInfoObj> bizs) {
        if (bizs != null) {
            mBizness.clear();
            mBizness.addAll(bizs);
          //默认未选
            for(int i =BuzhaiYueFChose.chooseList.size(); i < bizs.size() ;i++ ){
            	BuzhaiYueFChose.chooseList.add("unchoose");
            }
        }
        // Runs even when bizs is null, in which case the old rows are simply redrawn.
        notifyDataSetChanged();
    }

}
