/*
 * Shows a simpler text-only chat list: each ChatHistory becomes a left row when getIsCome() is 1
 * or a right row when it is 0, with the time header always hidden and bracketed emoticon codes
 * turned into inline images. The list comes from the constructor or setMessageList, which replaces
 * it and calls notifyDataSetChanged. Avatars come from a bundled logo when the message's head URL
 * is "xiaozha" and otherwise from the user's own header URL, on either side. The emoticon
 * conversion works like MessageAdapter's, using the FaceQQ table and VerticalImageSpan.
 */
package com.brilarix.buzhai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.view.CircleImageView;
import com.brilarix.buzhai.view.VerticalImageSpan;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter2 extends BaseAdapter {

    private Context context;
    private final FaceQQ mFaceQQ;
    private LayoutInflater mInflater;
    /**
     * Kept by reference as given; getCount and getItem read it without a null check.
     */
    private List<ChatHistory> mMsgList;

    public MessageAdapter2(List<ChatHistory> mMsgList, Context context) {
        super();
        this.mMsgList = mMsgList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        mFaceQQ = new FaceQQ();
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    /**
     * 建议调用setMessageList独家设置
     *
     * @param msgList
     */
    public void setMessageList(List<ChatHistory> msgList) {
        // A null list is ignored and the current rows stay.
        if (msgList != null) {
            // 新的变旧的
            this.mMsgList = msgList;
            notifyDataSetChanged();

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatHistory item = mMsgList.get(position);
        ViewHolder holder = null;
        // A new row and holder are built when there is no recycled view or when the recycled view
        // has no holder stored under this position's key.
        if (convertView == null || convertView.getTag(2130838074 + position) == null) {
            holder = new ViewHolder();
            if (item.getIsCome() == 1) {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
                holder.message = (TextView) convertView.findViewById(R.id.tv_chat_come_content);
                holder.head = (CircleImageView) convertView.findViewById(R.id.iv_comehead);
                holder.message_time = (LinearLayout) convertView.findViewById(R.id.mg_time);
                holder.message_time.setVisibility(View.GONE);
                // Incoming text is drawn in black; outgoing text keeps the layout's own color.
                holder.message.setTextColor(Color.parseColor("#000000"));
            } else if (item.getIsCome() == 0) {
                // Only the values 1 and 0 are handled; any other getIsCome() value inflates no
                // row.
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
                holder.message = (TextView) convertView.findViewById(R.id.tv_chat_send_content);
               holder.head = (CircleImageView) convertView.findViewById(R.id.iv_sendhead);
               holder.message_time = (LinearLayout) convertView.findViewById(R.id.mg_time);
               // The time view is hidden on both sides, so no time is shown in this list.
               holder.message_time.setVisibility(View.GONE);
                
            }
            convertView.setTag(2130838074 + position);
        } else {
            holder = (ViewHolder) convertView.getTag(2130838074 + position);
        }
        // "xiaozha" marks messages that show the bundled logo; every other row, incoming or
        // outgoing, shows the user's own avatar.
        if("xiaozha".equals(item.getUserHeadUrl())){
            holder.head.setImageResource(R.drawable.xiaozhalogo);
        }else{
            BApplication.mApp.displayImage(SettingUtils.getInstance().getMyHeaderUrl(), holder.head);
        }
        // Messages with null text leave the text view unchanged.
        if(item.getMessage()!=null)
        holder.message.setText(convertNormalStringToSpannableString(item.getMessage()),TextView.BufferType.SPANNABLE);
        return convertView;
    }

    /**
     * Views of one row, filled once when the row is inflated.
     */
    class ViewHolder {
        private TextView message;
        private LinearLayout message_time;
        private CircleImageView head;
    }

    // 聊天的界面表情
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Returns the message with known emoticon codes under image spans; a fully bracketed message
     * gets a trailing space, as in "[smile]" becoming "[smile] ".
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
            String str2 = localMatcher.group(0);
            int k = localMatcher.start();
            int m = localMatcher.end();
            // Only matches shorter than 8 characters, brackets included, that are keys in the
            // FaceQQ table are replaced.
            if (m - k < 8) {
                if (mFaceQQ.getFaceMap().containsKey(str2)) {
                    int face = mFaceQQ.getFaceMap().get(str2);
                    value = getValue(value, face, k, m);
                }
            }
        }
        return value;
    }

    /**
     * Loads the emoticon bitmap from its resource id and spans it over characters k to m,
     * returning the same SpannableString.
     */
    private SpannableString getValue(SpannableString value, int face, int k, int m) {
        WeakReference<Bitmap> bitmap = ImageUtils.readBitMapFromResource(context, face);
        // When no bitmap reference is returned the code is left as plain text.
        if (bitmap != null) {
            VerticalImageSpan imageSpan = new VerticalImageSpan(context, bitmap.get(),
                    1);
            value.setSpan(imageSpan, k, m, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return value;
    }

}
