/*
 * Binds a contact list to rows showing an avatar, a name and an age-plus-degree line. Position 0
 * is always drawn as the fixed 小宅 customer-service entry with the app icon, whatever record sits
 * at index 0. Callers' lists therefore need to reserve that slot. Every other row is filled from
 * its ContactsObj.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.entity.ContactsObj;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {

    private final Context       mContext;
    private final LayoutInflater mInflater;

    /**
     * Final and only refilled by setData, so it is never null; the caller's list is copied in, not
     * kept.
     */
    private final ArrayList<ContactsObj> contacts     = new ArrayList<ContactsObj>();

    class ViewHolder {
        ImageView headPhotoIv;
        TextView  nameTv;
        TextView  ageDegree;
    }

    public ContactsAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * list must be non-null; its first element is never displayed, because position 0 is the fixed
     * entry.
     */
    public void setData(ArrayList<ContactsObj> list) {
        contacts.clear();
        contacts.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.buzhai_listview_item_rencent_head, null);
            holder = new ViewHolder();
            holder.headPhotoIv = (ImageView) convertView.findViewById(R.id.contacts_userHeader);
            holder.nameTv = (TextView) convertView.findViewById(R.id.contacts_name);
            holder.ageDegree = (TextView) convertView.findViewById(R.id.ageDegree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The record at index 0 is not read here, but getCount still counts it, so the list size
        // equals the row count.
        if(position ==0){//小宅
        	holder.nameTv.setText("小宅");
        	holder.headPhotoIv.setImageResource(R.drawable.ic_launcher);
        	holder.ageDegree.setText("不宅客服");
        }else{
        	ContactsObj contactsObj = contacts.get(position);
        	TextHelp.setImageHead(contactsObj.getUeserHeadPhotoUrl(),SettingUtils.getInstance().getMyrawHeaderUrl(), contactsObj.getGender(), holder.headPhotoIv,mContext);
        	holder.nameTv.setText(contactsObj.getUserName());
        	// Any degree code above 4 shows 博士后; codes 0 to 4 index Constants.degrees, e.g. code 2
        	// at age 25 shows "25岁  " followed by degrees[2].
        	if(contactsObj.getUeserDegree()>4){
        		holder.ageDegree.setText(contactsObj.getUeserAge()+"岁  "+"博士后");
        	}else{
        		holder.ageDegree.setText(contactsObj.getUeserAge()+"岁  "+Constants.degrees[contactsObj.getUeserDegree()]);
        	}
        }

        return convertView;
    }
}
