/*
 * Binds a list of BiznessInfoObj restaurant records to ListView rows. setData copies a new list in
 * and triggers a redraw. getView inflates or recycles a row and caches its child views in a
 * ViewHolder. It then fills the name, two images, average price, three labelled scores and address
 * from the record at that position. The adapter owns its list: callers' lists are copied into it,
 * not kept.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.entity.BiznessInfoObj;

import java.util.ArrayList;

public class BiznessAdapter extends BaseAdapter {

    private Context			  mContext;
    private LayoutInflater	  mInflater;
    /**
     * Created once and only refilled by setData, so it is never null; getItem and getView index it
     * directly, so positions must lie in 0 to size-1.
     */
    private ArrayList<BiznessInfoObj> mBizness = new ArrayList<BiznessInfoObj>();
    private boolean mScrolling = false;

    public void setScrolling(boolean scrolling) {
    }

    /**
     * Holds a row's child views so that a recycled row skips the findViewById lookups; it is
     * stored as the row view's tag.
     */
    class ViewHolder {
        TextView  nameTv;
        ImageView pictureIv;
        ImageView businessStar;
        TextView  avgPrice;
        TextView  productScore;
        TextView  decorationScore;
        TextView  serverScore;
        TextView  businessAddress;
    }

    public BiznessAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so an id refers to whatever record sits at that position
        // after the latest setData.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.buzhai_dianpin_biz_list, null);
            holder = new ViewHolder();

            holder.nameTv = (TextView) convertView.findViewById(R.id.businessName);
            holder.pictureIv = (ImageView) convertView.findViewById(R.id.businessImg);
            holder.businessStar = (ImageView) convertView.findViewById(R.id.businessStar);
            holder.avgPrice = (TextView) convertView.findViewById(R.id.avgPrice);
            holder.productScore = (TextView) convertView.findViewById(R.id.productScore);
            holder.decorationScore = (TextView) convertView.findViewById(R.id.decorationScore);
            holder.serverScore = (TextView) convertView.findViewById(R.id.serverScore);
            holder.businessAddress = (TextView) convertView.findViewById(R.id.businessAddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clears any tag left on the recycled picture view before the row is filled with
            // another record's images.
            holder.pictureIv.setTag(null);
        }

        BiznessInfoObj biz = mBizness.get(position);
        holder.nameTv.setText(biz.getBusinessName());
        // The shop picture is loaded only while mScrolling is false, whereas the rating-star image
        // below is loaded in both cases.
        if (!mScrolling) {
            BApplication.mApp.displayImage(biz.getBusinessPictureUrl(), (ImageView) holder.pictureIv);
        }
        BApplication.mApp.displayImage(biz.getBusinessRatingImgUrl(), holder.businessStar);
        holder.avgPrice.setText(biz.getBusinessAvgPrice());
        // Each score is shown after its label by string concatenation, e.g. a product score of
        // "8.5" displays as 口味8.5.
        holder.productScore.setText("口味" + biz.getBusinessProductScore());
        holder.decorationScore.setText("环境" + biz.getBusinessDecorationScore());
        holder.serverScore.setText("服务" + biz.getBusinessServerScore());
        holder.businessAddress.setText(biz.getBusinessAddress());
        return convertView;
    }

    /**
     * Replaces the contents with a copy of bizs and redraws; a null argument is ignored entirely,
     * so the old rows stay and no redraw happens.
     */
    public synchronized void setData(ArrayList<BiznessInfoObj> bizs) {
        if (bizs != null) {
            mBizness.clear();
            mBizness.addAll(bizs);
            notifyDataSetChanged();
        }
    }

}
