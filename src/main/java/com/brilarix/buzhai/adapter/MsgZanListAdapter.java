/*
 * Lists like notifications from MsgZanObj entries: the liker's head photo, name, age with degree,
 * time, and a preview of the liked post. update replaces the backing list and triggers a redraw.
 * getView inflates or reuses a row, sets a photo click listener bound to this bind's entry, and
 * picks the preview by the message's prefix: an image for "living_", a fixed voice label for
 * "voice_", or the message text otherwise. The photo tap opens the liker's profile unless the
 * liker is the current user, and only once the viewer's own company, school and business pass the
 * DialogUtils.isNull check.
 */
package com.brilarix.buzhai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.entity.MsgZanObj;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.view.CircleImageView;

import java.util.ArrayList;

public class MsgZanListAdapter extends BaseAdapter {

    private boolean bShowLoginTime = true;
    private final boolean bScrolling = false;
    /**
     * Backing list owned by the adapter; replaced wholesale by update.
     */
    private final ArrayList<MsgZanObj> mZansList = new ArrayList<MsgZanObj>();
    private final Activity mContext;

    private class ViewHolder {
        CircleImageView headPhotoIv;
        TextView nameTv, ageTv, timeTv, stateText;
        ImageView stateImage;
    }

    /**
     * The Activity is kept for inflating rows, loading head photos and launching profile screens
     * from clicks.
     */
    public MsgZanListAdapter(Activity context) {
        mContext = context;
    }

    /**
     * 设置是否显示登录时间
     *
     * @param b 是否显示
     */
    public void showLoginTime(boolean b) {
        bShowLoginTime = b;
    }

    /**
     * Clears then copies the given entries, so an empty list empties the view and a null list
     * throws after clearing.
     */
    public void update(ArrayList<MsgZanObj> list) {
        mZansList.clear();
        mZansList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the list supplies layout params when it adds the
            // row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.buzhai_item_msg_zan, null);
            holder = new ViewHolder();
            holder.headPhotoIv = (CircleImageView) convertView.findViewById(R.id.photo);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.ageTv = (TextView) convertView.findViewById(R.id.age_degree);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.state_photo);
            holder.stateText = (TextView) convertView.findViewById(R.id.state_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener captures this entry; the listener is replaced on each bind,
        // so a recycled row acts on the entry it now shows.
        final MsgZanObj msgZanObj = mZansList.get(position);
        holder.headPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击头像
                // Tapping the current user's own photo does nothing.
                if (msgZanObj.getUserId() != BApi.sharedAPI().getUserId()) {

                    String currentCompany = SettingUtils.getInstance().getCompany();
                    String currentBusiness =
                            Constants.businessArray[SettingUtils.getInstance().getBusiness()];
                    String currentSchool = SettingUtils.getInstance().getSchool();

                    // If isNull returns true for the viewer's company, school and business, the
                    // edit dialog opens with company and school filled in instead of the profile.
                    if (DialogUtils.isNull(currentCompany, currentSchool, currentBusiness)) {
                        DialogUtils.show2EditDialog(mContext, false, currentCompany, currentSchool);
                    } else {
                        UserInfoActivity.startMe(mContext, msgZanObj.getUserId());
                    }
                }
            }
        });
        // A null message would throw here. Each branch sets both the image and text visibility
        // because a recycled row keeps whatever the previous entry left; with a "living_" prefix
        // the whole message string is handed to displayImage.
        if (msgZanObj.getMessage().startsWith("living_")) {
            BApplication.mApp.displayImage(msgZanObj.getMessage(), holder.stateImage);
            holder.stateImage.setVisibility(View.VISIBLE);
            holder.stateText.setVisibility(View.GONE);
        } else if (msgZanObj.getMessage().startsWith("voice_")) {
            holder.stateText.setText("语音动态");
            holder.stateImage.setVisibility(View.GONE);
            holder.stateText.setVisibility(View.VISIBLE);
        } else {
            holder.stateText.setText(msgZanObj.getMessage());
            holder.stateImage.setVisibility(View.GONE);
            holder.stateText.setVisibility(View.VISIBLE);
        }

        TextHelp.setImageHead(msgZanObj.getUeserHeadPhotoUrl(),
                SettingUtils.getInstance().getMyrawHeaderUrl(),
                msgZanObj.getGender(), holder.headPhotoIv, mContext);

        holder.nameTv.setText(msgZanObj.getUserName());
        // A degree above 4 shows a fixed label without age; otherwise degree indexes
        // Constants.degrees, e.g. age 30 and degree 3 give "30岁" plus a tab plus degrees[3]; a
        // negative degree throws.
        if (msgZanObj.getUserDegree() > 4) {
            holder.ageTv.setText("博士后");
        } else {
            holder.ageTv.setText(
                    msgZanObj.getUserAge() + "岁\t" + Constants.degrees[msgZanObj.getUserDegree()]);
        }
        // The time string is parsed to milliseconds and then formatted with formatDateTime5.
        holder.timeTv.setText(DateUtils.formatDateTime5(DateUtils.readableTimeToMills(msgZanObj.getTime())));

        return convertView;
    }

    @Override
    public int getCount() {
        return mZansList.size();
    }

    @Override
    public Object getItem(int position) {
        return mZansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is the position, so ids shift when update changes the order.
        return position;
    }

}
