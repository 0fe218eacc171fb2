/*
 * Binds party entries to list rows and picks one of three layouts per row from each entry's
 * category byte. Category 11 fills the personal section with avatar, name, gender, age, text,
 * time, address and badges. Category 10 shows one picture scaled to a fixed aspect ratio, and any
 * other category shows a plain picture. Every row then gets the overdue overlay, the two counters
 * and fresh click handlers that pass the row position and a view id to the PartyItemclickListener.
 * The list comes from the constructor or is filled once through setData, and the listener must be
 * set before any row is clicked.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.PartyObjInfo;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;

import java.util.ArrayList;

public class PartyAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Starts empty so the category constructor and setData work without a list from the caller;
     * the list constructor replaces it with the caller's own list, which is shared, not copied.
     */
    private ArrayList<PartyObjInfo> mPartyList = new ArrayList<PartyObjInfo>(); // 默认为空数据
    /**
     * Stays -1 unless the category constructor sets it; getView chooses the layout from each
     * entry's own category instead.
     */
    private int mCategary = -1;
    private PartyItemclickListener partyItemclickListener;
    
    /**
     * Keeps the caller's list object itself, so changes the caller makes appear after
     * notifyDataSetChanged; a null list gives a count of zero.
     */
    public PartyAdapter(Context context,ArrayList<PartyObjInfo> partyList){
    	this.mContext = context;
    	this.mPartyList = partyList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	/**
	 * Leaves the list empty, so rows appear only after setData.
	 */
	public PartyAdapter(Context context,int catagory) {
        mContext = context;
        mCategary = catagory;
        mInflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setItemclickListener(PartyItemclickListener l){
    	partyItemclickListener = l;
    }

    /**
     * Copies infos only while the current list exists and is empty, so the first call fills the
     * adapter and later calls leave the contents unchanged and only request a redraw; infos must
     * not be null when the list is empty.
     */
    public void setData(ArrayList<PartyObjInfo> infos) {
        if(null!=mPartyList&&mPartyList.size() == 0){
        	mPartyList.addAll(infos);
        }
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
        // The position doubles as the id, so ids change whenever entries move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and all its child views are looked up once and stored as the tag;
        // recycled rows reuse those lookups, so any view added to the layout needs a holder field
        // and a lookup here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.buzhai_item_party, null);

            holder = new ViewHolder();
            holder.party_guanfang_layout = (RelativeLayout) convertView.findViewById(R.id.guanfang_layout);
            holder.partyGuanFangImg = (ImageView) convertView.findViewById(R.id.party_guanfang_img);
            holder.partyText = (TextView) convertView.findViewById(R.id.party_guangang_text);
            
            holder.party_person_layout = (RelativeLayout) convertView.findViewById(R.id.person_layout); //个人部落
            holder.userPhoto = (ImageView) convertView.findViewById(R.id.userPhoto);
            holder.partyPersonName = (TextView) convertView.findViewById(R.id.party_person_name);
            holder.businessLogo = (TextView) convertView.findViewById(R.id.party_business_logo);
            holder.age = (TextView) convertView.findViewById(R.id.age);
            holder.degree = (TextView) convertView.findViewById(R.id.degree);
            holder.job = (TextView) convertView.findViewById(R.id.job_pt);
            holder.gender_logo = (ImageView) convertView.findViewById(R.id.gender_logo);
            holder.vip_logo= (ImageView) convertView.findViewById(R.id.vip_logo);
            
            holder.company = (TextView) convertView.findViewById(R.id.company);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.content_start = (TextView) convertView.findViewById(R.id.content_start);
            holder.pingText = (TextView) convertView.findViewById(R.id.pingText);
            holder.baomingText = (TextView) convertView.findViewById(R.id.baomingText);
            holder.pingText_num = (TextView) convertView.findViewById(R.id.pingText_num);
            holder.baomingText_num = (TextView) convertView.findViewById(R.id.baomingText_num);
            holder.party_third_layout = (RelativeLayout) convertView.findViewById(R.id.third_layout);
            holder.partyThirdImg = (ImageView) convertView.findViewById(R.id.third_img);
            
            holder.authstatus = (TextView) convertView.findViewById(R.id.authstatus);
            holder.party_isovertime  = (TextView) convertView.findViewById(R.id.party_isovertime);
            
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch first sets the visibility of all three sections, because a recycled row may
        // have shown a different category last time.
        final PartyObjInfo partyObj = mPartyList.get(position);
        byte tmpCategory = partyObj.getCategory();

        if (tmpCategory == 11) {
        	holder.party_person_layout.setVisibility(View.VISIBLE);
        	holder.party_guanfang_layout.setVisibility(View.GONE);
        	holder.party_third_layout.setVisibility(View.GONE);
        	TextHelp.setImageHead(partyObj.getHeadPhotoUrl(),
					SettingUtils.getInstance().getMyrawHeaderUrl(),
					partyObj.getGender(), holder.userPhoto, mContext);
        	TextHelp.setTextLimit(holder.partyPersonName, partyObj.getUsername());
        	
        	// Gender 1 selects one logo; any other value selects the other.
        	if(partyObj.getGender()==1){
        		holder.gender_logo.setImageResource(R.drawable.menlogo);
        	}else{
        		holder.gender_logo.setImageResource(R.drawable.wumenlogo);
        	}
        	
        	holder.age.setText(partyObj.getAge()+"岁");
        	// Degree values above 4 get a fixed label and 0 to 4 index Constants.degrees; the
        	// degree view is hidden right after either way.
        	if (partyObj.getDegree()>4) {
        		holder.degree.setText("博士后");
			}else{
				holder.degree.setText (Constants.degrees[partyObj.getDegree()] );
			}
        	holder.degree.setVisibility(View.GONE);
        	
            // Null or empty content hides both content views. Otherwise the text is trimmed, a
            // leading six-character "//n//n" and then a leading four-character "/r/n" are cut off
            // in that order, and text over 100 characters is cut to its first 100 plus "...", so a
            // 150-character text shows 103 characters.
            if(partyObj.getContent()==null||"".equals(partyObj.getContent())){
                holder.content.setVisibility(View.GONE);
                holder.content_start.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.content_start.setVisibility(View.VISIBLE);
                String context=partyObj.getContent().trim();
                if (context.startsWith("//n//n")){
                    context=context.substring(6,context.length());
                }
                if (context.startsWith("/r/n")){
                    context=context.substring(4,context.length());
                }
                if(context.length()<= 100){
                	TextHelp.setPartyContent(holder.content, context,mContext);
                }else{
                	TextHelp.setPartyContent(holder.content, context.substring(0, 100)+"...",mContext);
                }
            }
            
        	holder.company.setVisibility(View.GONE);
        	holder.age.setVisibility(View.VISIBLE);
        	holder.degree.setVisibility(View.GONE);
            TextHelp.setPartyTime(holder.time,partyObj);

        	TextHelp.setTextLimit(holder.job, partyObj.getPosition());
            TextHelp.setPartyAddress(holder.location,partyObj, 1);

            TextHelp.setBussin(holder.businessLogo,partyObj.getBusiness());

            if (partyObj.isAuthStatus()) {
                holder.authstatus.setVisibility(View.VISIBLE);
            } else {
                holder.authstatus.setVisibility(View.GONE);
            }

            if(partyObj.getSvip()==1){
                holder.vip_logo.setVisibility(View.VISIBLE);
            } else {
                holder.vip_logo.setVisibility(View.GONE);
                
            }
            
        } else if (tmpCategory == 10) {
        	holder.party_person_layout.setVisibility(View.GONE);
        	holder.party_guanfang_layout.setVisibility(View.VISIBLE);
        	holder.party_third_layout.setVisibility(View.GONE);

            // The pre-draw callback needs an effectively final reference to the holder.
            final ViewHolder finalHolder = holder;
            // 按宽度调整图片高度，保持宽高比
            holder.partyGuanFangImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so it runs once per registration; each
                    // bind in this branch registers a new one. It then sets the height to 0.531 of
                    // the measured width, so a width of 720 pixels gives 382 (382.32 truncated),
                    // and returns true so the frame still draws.
                    finalHolder.partyGuanFangImg.getViewTreeObserver().removeOnPreDrawListener(this);
                    int w = finalHolder.partyGuanFangImg.getMeasuredWidth();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, (int)(w*0.531));
                    finalHolder.partyGuanFangImg.setLayoutParams(params);
                    return true;
                }
            });

            // Each picture layout loads getPictureUrls into its own image view.
            BApplication.mApp.displayImage(partyObj.getPictureUrls(), holder.partyGuanFangImg);
        } else {
        	holder.party_person_layout.setVisibility(View.GONE);
        	holder.party_guanfang_layout.setVisibility(View.GONE);
        	holder.party_third_layout.setVisibility(View.VISIBLE);

            BApplication.mApp.displayImage(partyObj.getPictureUrls(), holder.partyThirdImg);
        }

        // The baoming flag only switches the left icon on the pingText view.
        if (partyObj.isBaoMing()) {
			TextHelp.setLeftImage2(mContext, holder.pingText, true);
		} else {
			TextHelp.setLeftImage2(mContext, holder.pingText, false);
		}

		// 部落列表中处于结束状态的部落需要做蒙板处理
		if (partyObj.getIsOverdue() == 0) {
			// Not overdue: the overlay is cleared, hidden and reset to white, because a recycled
			// row may have shown it before.
			holder.party_isovertime.setText("");
			holder.party_isovertime.setVisibility(View.GONE);
			holder.party_isovertime.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			// Any non-zero overdue value shows the grey overlay with its finished label over the
			// row.
			holder.party_isovertime.setVisibility(View.VISIBLE);
			holder.party_isovertime.setText("已完成");
			holder.party_isovertime.setBackgroundColor(Color.parseColor("#dadada"));
			
		}
    
		// Concatenating with an empty string turns the totals into text; setText with a bare int
		// would be read as a resource id.
		holder.pingText_num.setText(""+partyObj.getApplyNumber());
		holder.baomingText_num.setText(""+partyObj.getReplyNumber());
			
        
        // Listeners are replaced on every bind so each captures the current position; the listener
        // field is read at click time, so setItemclickListener must have been called by then.
        holder.userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partyItemclickListener.onPartyItemclick(position,R.id.userPhoto,0,null);
			}
		});
        holder.partyGuanFangImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partyItemclickListener.onPartyItemclick(position,R.id.party_guanfang_img,0,null);
			}
		});
        
        holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partyItemclickListener.onPartyItemclick(position,R.id.content,0,null);
			}
		});
        
        // pingText, baomingText and both counters report R.id.content, the same id as the content
        // text, so the receiver cannot tell these taps apart.
        holder.pingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partyItemclickListener.onPartyItemclick(position,R.id.content,0,null);
			}
		});
        
        holder.pingText_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partyItemclickListener.onPartyItemclick(position,R.id.content,0,null);
			}
		});
        
        holder.baomingText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				partyItemclickListener.onPartyItemclick(position,R.id.content,0,null);
			}
		});
        holder.baomingText_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				partyItemclickListener.onPartyItemclick(position,R.id.content,0,null);
			}
		});
        
        
        
		holder.partyThirdImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
    /**
     * Receives the row position and the id of the tapped view; every call from this adapter passes
     * 0 and null for the last two arguments.
     */
    public interface PartyItemclickListener{
    	public void onPartyItemclick(int postion,int id,long clickid,String str);
    }
    
    /**
     * Holds the child views of all three sections, since one inflated row may be rebound to any
     * category.
     */
    class ViewHolder{
    	RelativeLayout party_guanfang_layout;
    	ImageView partyGuanFangImg;
    	TextView partyText;
    	
    	RelativeLayout party_person_layout; //个人部落
    	ImageView   userPhoto;
    	TextView partyPersonName;
        TextView businessLogo;
        TextView age;
        TextView degree;
        TextView job;
        ImageView gender_logo;
        ImageView vip_logo;

        TextView company;
        TextView location;
    	TextView time;
    	TextView content;
    	TextView content_start;
    	TextView pingText;
    	TextView pingText_num;
    	TextView baomingText;
    	TextView baomingText_num;
        RelativeLayout party_third_layout;
        ImageView partyThirdImg;
    	
    	TextView authstatus;
    	TextView party_isovertime ;
    }
}
