/*
 * Renders the recent-chat list, turning each ChatSession into a row with an avatar, name, message
 * preview, time and unread badge. getView picks the avatar from the member id and the memberUrl
 * markers "men"/"wumen". It turns bracketed emoticon codes in the preview into inline images
 * through convertNormalStringToSpannableString and getValue, with FaceQQ mapping each code to a
 * drawable resource. Tapping the avatar opens UserInfoActivity, but only for ordinary members.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.entity.ChatSession;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.view.VerticalImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRencentAdapter extends BaseAdapter {

    /**
     * Matches the shortest bracketed run of non-whitespace, e.g. "[微笑]" in "hi[微笑]there"; the
     * whole match, brackets included, is the key looked up in the face map.
     */
    public static final Pattern EMOTION_URL    = Pattern.compile("\\[(\\S+?)\\]");
    private final Context       mContext;
    private final LayoutInflater mInflater;
    private final FaceQQ         mFaceQQ;

    /**
     * When the constructor gets a non-null list, this field becomes that same list object, so
     * later setData calls clear and refill the caller's list.
     */
    private List<ChatSession>   mData          = new ArrayList<ChatSession>();

    public void setData(List<ChatSession> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public ChatRencentAdapter(Context context, List<ChatSession> data) {
        mContext = context;
        if (data != null) {
            mData = data;
        }

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFaceQQ = new FaceQQ();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.buzhai_listview_item_rencent, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final ChatSession cs = (ChatSession) getItem(position);
        // Member id 1000 rows get the app icon as avatar instead of a loaded head image.
        if(cs.getMemberId() == 1000){//系统消息特殊处理
        	holder.headPhotoIv.setImageResource(R.drawable.ic_launcher);
        }else{
        	// "men" and "wumen" are markers, not image addresses. For them the head is set with no
        	// url and with 1 or 2 in the slot where ContactsAdapter passes a gender. Any other
        	// value is used as the image url, with 1 in that slot.
        	if("men".equals(cs.getMemberUrl())){
        		TextHelp.setImageHead(null,SettingUtils.getInstance().getMyrawHeaderUrl(), 1, holder.headPhotoIv,mContext);
        	}else if("wumen".equals(cs.getMemberUrl())){
        		TextHelp.setImageHead(null,SettingUtils.getInstance().getMyrawHeaderUrl(), 2, holder.headPhotoIv,mContext);
        	}else{
        		TextHelp.setImageHead(cs.getMemberUrl(),SettingUtils.getInstance().getMyrawHeaderUrl(), 1, holder.headPhotoIv,mContext);
        	}
        	LogUtil.i("==- url"+cs.getMemberUrl()+"::"+cs.getMemberName());
        	
        }
        holder.nameTv.setTextColor(Color.rgb(0, 0, 0));
        // A name that is the literal text "null" is shown as 神秘客 instead.
        if("null".equals(cs.getMemberName())){
        	holder.nameTv.setText("神秘客");
        }else{
        	holder.nameTv.setText(cs.getMemberName());
        }
        holder.contentTv.setText(convertNormalStringToSpannableString(cs.getContent()), TextView.BufferType.SPANNABLE);
        // Rows with member id 0 or a last-message time of zero or less show an empty time.
        if (cs.getMemberId() == 0 || cs.getLastMessageTime() <= 0) {
            holder.timeTv.setText("");
        } else {
            holder.timeTv.setText(DateUtils.formatDateTime0(DateUtils.readableTimeToMills(cs.getLastMessageTime())));
        }
        if (cs.getUnreadMsgCount() == 0) {
            holder.unreadMsgCntTv.setVisibility(View.GONE);
        } else {
            holder.unreadMsgCntTv.setVisibility(View.VISIBLE);
            // An unread count of 3, for example, shows "3"; a count of 0 hides the badge entirely
            // (the branch above).
            holder.unreadMsgCntTv.setText(new StringBuilder(String.valueOf(cs.getUnreadMsgCount())).toString());
        }
        holder.headPhotoIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long userId=	cs.getMemberId();
				String userPhoto = cs.getMemberUrl();
				// The avatar opens a profile only for an id of 1000 or more that is not the
				// current user, whose name is not 小宅 and whose photo is not a "men"/"wumen"
				// marker; in every other case the tap does nothing.
				if(userId<1000 ||  userId == BApi.sharedAPI().getUserId() || "小宅".equals(cs.getMemberName()) || "men".equals(userPhoto)|| "wumen".equals(userPhoto)){//为匹配好友时
				}else{
					UserInfoActivity.startMe(mContext,userId);
				}
			}

			
		});
        return convertView;
    }

    static class ViewHolder {
        ImageView headPhotoIv;
        TextView  nameTv;
        TextView  timeTv;
        TextView  contentTv;
        TextView  unreadMsgCntTv;

        /**
         * Looks up the row's child views once and stores itself as the view's tag, which getView
         * reads back for both new and recycled rows.
         */
        public ViewHolder(View view) {
            headPhotoIv = (ImageView) view.findViewById(R.id.history_userHeader);
            nameTv = (TextView) view.findViewById(R.id.history_list_item_name);
            contentTv = (TextView) view.findViewById(R.id.history_list_item_msg);
            timeTv = (TextView) view.findViewById(R.id.history_list_item_time);
            unreadMsgCntTv = (TextView) view.findViewById(R.id.unreadmsg);
            view.setTag(this);
        }
    }

    /**
     * message must be non-null. When the whole text is wrapped in brackets, a space is appended so
     * that an emoticon span ending on the final bracket does not reach the end of the string.
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        String hackTxt;
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);

        Matcher localMatcher = EMOTION_URL.matcher(value);
        while (localMatcher.find()) {
            String emotion = localMatcher.group(0);

            int start = localMatcher.start();
            int end = localMatcher.end();
            // Only matches shorter than 8 characters, brackets included, are looked up: "[abcde]"
            // (7) is checked, "[abcdefg]" (9) is not; codes missing from the face map stay as
            // plain text.
            if (end - start < 8) {
                if (mFaceQQ.getFaceMap().containsKey(emotion)) {
                    int face = mFaceQQ.getFaceMap().get(emotion);
                    getValue(value, face, start, end);
                }
            }
        }
        return value;
    }

    private SpannableString getValue(SpannableString value, int face, int start, int end) {
        // The bitmap arrives wrapped in a WeakReference; when that reference itself is null, no
        // span is added and the code stays as text.
        WeakReference<Bitmap> bitmap = ImageUtils.readBitMapFromResource(mContext, face);
        if (bitmap != null) {
            VerticalImageSpan localImageSpan = new VerticalImageSpan(mContext, bitmap.get(), ImageSpan.ALIGN_BASELINE);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the image span.
            value.setSpan(localImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return value;
    }
}
