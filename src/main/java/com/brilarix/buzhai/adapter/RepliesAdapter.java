/*
 * Shows a list of replies, each with the replier's avatar, name, time and text, with bracketed
 * face codes replaced by inline images from FaceQQ's map. A leading @name: prefix is split off
 * into its own coloured view, and replies with status -1 show a fixed blocked message instead. The
 * hosting Activity must implement BaseReplyUtils, because setData and setReplyNumber push the
 * reply total to it. The adapter keeps the highest total seen, so setData reports only growth.
 * Tapping an avatar either asks the user to fill in profile fields or opens that replier's
 * profile.
 */
package com.brilarix.buzhai.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.entity.ReplyObj;
import com.brilarix.buzhai.utils.BaseReplyUtils;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.view.VerticalImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepliesAdapter extends BaseAdapter {
    private static final String TAG = RepliesAdapter.class.getSimpleName();

    private final Activity mContext;
    private final LayoutInflater mInflater;    
	/**
	 * The lazy quantifier makes each match stop at the first closing bracket, so "[ab][cd]" yields
	 * two matches, "[ab]" and "[cd]"; no whitespace may appear inside.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	private final FaceQQ mFace;

    private ArrayList<ReplyObj> mReplies = new ArrayList<ReplyObj>();
    /**
     * Highest reply total known; setData reports a total only when the list outgrows it, while
     * setReplyNumber sets and reports any value.
     */
    private int mReplyNumber = 0;
    
    public RepliesAdapter(Activity context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFace =new FaceQQ();
    }

    @Override
    public int getCount() {
        return mReplies == null ? 0 : mReplies.size();
    }

    @Override
    public Object getItem(int position) {
        return mReplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView headPhotoIv;
        TextView timeTv;
        TextView atTv;
        TextView nameTv;
        TextView contentTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.buzhai_item_reply_listview, null);
            holder = new ViewHolder();
            holder.headPhotoIv =(ImageView)convertView.findViewById(R.id.headphoto);
            holder.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time);
            holder.contentTv = (TextView)convertView.findViewById(R.id.content);
            holder.atTv = (TextView)convertView.findViewById(R.id.at);

            // Attached once per inflated row; it reads the replier id from the tag each bind sets,
            // so a recycled row opens the profile of the reply it now shows.
            holder.headPhotoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long replierId = (Long)v.getTag(R.id.tag_first);
                    
                    String company = SettingUtils.getInstance().getCompany();
                    // The user's own business index selects a label from Constants.businessArray;
                    // if DialogUtils.isNull flags the company, school or that label, an edit
                    // dialog for company and school opens instead of the profile.
                    String bussiness = Constants.businessArray[SettingUtils.getInstance().getBusiness()];
                    String school = SettingUtils.getInstance().getSchool();
                    if (DialogUtils.isNull(company, school,bussiness)) {
                    	DialogUtils.show2EditDialog(mContext,false,company,school);
                    } else {
                    	UserInfoActivity.startMe(mContext, replierId);
                    }
                }
            });
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        ReplyObj sr = mReplies.get(position);

        holder.headPhotoIv.setTag(R.id.tag_first, sr.getReplierId());
    	TextHelp.setImageHead(sr.getReplierHeadPhotoUrl(), 
    			SettingUtils.getInstance().getMyrawHeaderUrl(),
    			sr.getGender(), holder.headPhotoIv, mContext);

        holder.nameTv.setText(sr.getName());
        // The @ view is hidden and the content shown by default so a recycled row drops the
        // previous reply's state.
        holder.atTv.setVisibility(View.GONE);
        holder.contentTv.setVisibility(View.VISIBLE);
        if (sr.getContent()!=null) {
			// Everything up to and including the first colon goes to the @ view, HTML-escaped and
			// coloured, and the rest goes to the content: "@Tom:hi" gives "@Tom:" and "hi".
			// Without a colon idx is -1, so the @ view shows empty and the content keeps the whole
			// text.
			if (sr.getContent().startsWith("@")) {
				int idx = sr.getContent().indexOf(":");
				String atName = sr.getContent().substring(0, idx+1);
				String left = sr.getContent().substring(idx+1);
				holder.atTv.setVisibility(View.VISIBLE);
				holder.atTv.setText(Html.fromHtml("<font color=\"#66ccce\">"+TextUtils.htmlEncode(atName)+"</font>"));
				holder.contentTv.setText(convertNormalStringToSpannableString(left),TextView.BufferType.SPANNABLE);

			}else{
				holder.contentTv.setText(convertNormalStringToSpannableString(sr.getContent()),TextView.BufferType.SPANNABLE);
			}
		}
        
        // Checked after the content is set so the blocked message replaces it.
        if (sr.getStatus()==-1) {
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.contentTv.setText("违反版规，该回复已被屏蔽");
		}
        
        // The reply's time string is parsed to milliseconds and then formatted again for display.
        holder.timeTv.setText(DateUtils.formatDateTime0(DateUtils.readableTimeToMills(sr.getTime())));

        return convertView;
    }

    public void setData(ArrayList<ReplyObj> replies) {
        Log.d(TAG, "setData()");

        // A null argument keeps the current list; a non-null one is used directly, not copied.
        if (replies != null) {
            mReplies = replies;
		}

        if (mReplies.size() > mReplyNumber) {
            mReplyNumber = mReplies.size();
            ((BaseReplyUtils)mContext).updateReplyNumber(mReplyNumber);
        }

        notifyDataSetChanged();
    }

    public void setReplyNumber(int number) {
        mReplyNumber = number;
        ((BaseReplyUtils)mContext).updateReplyNumber(mReplyNumber);
    }

	// 将文本中的表情代码替换为表情图片
	private CharSequence convertNormalStringToSpannableString(String message)
	  {
	    // A message that is exactly one bracketed run gets a trailing space, so "[ab]" becomes
	    // "[ab] " and the text runs past any span placed on the code.
	    String hackTxt;
	    if (message.startsWith("[") && message.endsWith("]"))
	      hackTxt = message + " ";
	    else {
	      hackTxt = message;
	    }
	    SpannableString value = SpannableString.valueOf(hackTxt);

	    Matcher localMatcher = EMOTION_URL.matcher(value);
	    while (localMatcher.find()) {
	      String str2 = localMatcher.group(0);
	      int k = localMatcher.start();
	      int m = localMatcher.end();
	      // Only matches shorter than 8 characters, brackets included, are looked up, so "[abcde]"
	      // (7) is tried and "[abcdef]" (8) is not; a code missing from the face map or a null
	      // bitmap reference leaves the text as typed.
	      if (m - k < 8) {
	        if (mFace.getFaceMap().containsKey(str2)) {
	          int face = ((Integer)mFace.getFaceMap().get(str2)).intValue();
	          WeakReference bitmap = ImageUtils.readBitMapFromResource(mContext, face);
	          if (bitmap != null) {
	            VerticalImageSpan localImageSpan = new VerticalImageSpan(mContext, (Bitmap)bitmap.get(),  1);
	            value.setSpan(localImageSpan, k, m, 33);
	          }
	        }
	      }
	    }
	    return value;
	  }
}
