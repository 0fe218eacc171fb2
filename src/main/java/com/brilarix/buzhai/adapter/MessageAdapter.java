/*
 * Binds a chat conversation to a list, one row per ChatHistory, placed left when getIsCome() is 1
 * and right otherwise, with the row layout chosen by getVoiceLen(): positive for a voice clip, -1
 * for an image, -2 for an image with a caption, and any other value for text whose bracketed
 * emoticon codes become inline images. Callers load a conversation with setMessageList, prepend
 * older pages with updateMessageList and append live messages with updateMsg, and each call ends
 * in notifyDataSetChanged so getView rebinds. Taps on a row open a profile, a picture or GIF
 * screen, a link dialog through parseText, or voice playback through playVoice. playVoice
 * downloads the clip and hands it to stopOrRunItem, which shares lastPostion and
 * lastAnimationDrawable with its completion callback and one VoicePlayer so that tapping a playing
 * row stops it.
 */
package com.brilarix.buzhai.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.ChatActivity;
import com.brilarix.buzhai.activity.GifActivity;
import com.brilarix.buzhai.activity.ShowLivingPicturesActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.cache.CacheManager;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.VoicePlayer;
import com.brilarix.buzhai.view.CircleImageView;
import com.brilarix.buzhai.view.VerticalImageSpan;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天的适配器
 */
@SuppressLint("DefaultLocale")
public class MessageAdapter extends BaseAdapter {

    /**
     * The hosting activity, used for inflating, dialogs, starting screens and loading emoticon
     * bitmaps.
     */
    private ChatActivity mContext;
    /**
     * Lookup table from bracketed emoticon codes to drawable resource ids, read by
     * convertNormalStringToSpannableString.
     */
    private final FaceQQ mFaceQQ;
    private LayoutInflater mInflater;
    /**
     * The list backing every row; setMessageList stores the caller's list itself, so later
     * prepends and appends change that same list.
     */
    private List<ChatHistory> mMsgList;
    /**
     * Reassigned on every getView call; the click listeners read item and mPosition rather than
     * this field.
     */
    private ViewHolder holder;
    private Intent intent;
    /**
     * Icon animation found by playVoice's download callback and passed on to stopOrRunItem.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Position of the row whose clip is playing, or -1 when none is; stopOrRunItem compares it to
     * decide between stopping and starting.
     */
    int lastPostion = -1;
    /**
     * Animation of the previously started clip, stopped at the start of each stopOrRunItem call.
     */
    AnimationDrawable lastAnimationDrawable = null;
    ImageView lastView = null;
    /**
     * Peer avatar URL and gender, set only by setMessageList and used for incoming rows that are
     * not user 1000.
     */
    private String accepterHeadPhotoUrl;
    private int gender;// 聊天对象性别
    private String userHeadUrl;// 自己头像
    /**
     * One player shared by all rows, so starting a clip and tapping to stop it both go through
     * this instance.
     */
    private final VoicePlayer mVoicePlayer;

    public MessageAdapter(ChatActivity context) {
        mContext = context;
        mMsgList = new ArrayList<ChatHistory>();
        mInflater = LayoutInflater.from(context);
        mFaceQQ = new FaceQQ();
        mVoicePlayer = new VoicePlayer(context);
    }

    /**
     * 建议调用setMessageList独家设置
     * @param msgList
     */
    public void setMessageList(List<ChatHistory> msgList, String accepterHeadPhotoUrl, int gender) {
        // A null list is ignored, and in that case the avatar URL and gender are left unchanged as
        // well.
        if (msgList != null) {
            // 新的变旧的
            mMsgList = msgList;
            this.accepterHeadPhotoUrl = accepterHeadPhotoUrl;// 聊天对象头像
            this.gender = gender;// 聊天对象性别
            notifyDataSetChanged();
        }
    }

    /**
     * 历史消息
     * @param msgList
     */
    public void updateMessageList(List<ChatHistory> msgList) {
        if (msgList != null) {
            // Older messages are inserted in front so the order stays chronological; for example
            // [c, d] with [a, b] added becomes [a, b, c, d].
            if (mMsgList == null) {
                // 新的变旧的
                mMsgList = msgList;
            } else {
                mMsgList.addAll(0,msgList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 最新消息,包括已发送和接受到的消息
     * @param msg
     */
    public void updateMsg(ChatHistory msg) {
        // Appends at the end, since a new sent or received message is the latest one.
        if (mMsgList == null) {
            mMsgList = new ArrayList<ChatHistory>();
        }
        mMsgList.add(msg);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Creating an empty list here lets the list view ask for a count before any messages are
        // set without a null check elsewhere.
        if (mMsgList == null) {
            mMsgList = new ArrayList<ChatHistory>();
        }
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when no list has been set yet.
        if (mMsgList == null) {
            mMsgList = new ArrayList<ChatHistory>();
            return null;
        }
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final copies are needed because the click listeners created below capture the position
        // and the message.
        final int mPosition = position;
        final ChatHistory item = mMsgList.get(position);
        // The type code that picks the layout, the binding below and the click behaviour.
        final int voiceLen = item.getVoiceLen();
        int isComMsg = item.getIsCome();
        // A new row and holder are built when there is no recycled view or when the recycled view
        // has no holder stored under this position's key.
        if (convertView == null || convertView.getTag(2130838074 + position) == null) {
            holder = new ViewHolder();
            // Incoming messages use the left layouts with the peer's avatar view, outgoing ones
            // the right layouts with the sender's avatar view.
            if (isComMsg == 1) {
                // A positive value is the clip length in seconds; the layout adds the duration
                // text and the animated icon.
                if (voiceLen > 0) {
                    convertView = mInflater.inflate(R.layout.chatting_item_voice_text_left,
                            null);
                    holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_left_time);
                    holder.voiceImg = (ImageView) convertView.findViewById(R.id.animation_img_left);
                    holder.msg = (TextView) convertView.findViewById(R.id.tv_chat_come_voice_content);
                } else if (voiceLen == -1){
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_img_left,
                            null);
                    holder.Img = (ImageView) convertView.findViewById(R.id.tv_chat_come_img);
                    holder.msg = (TextView) convertView.findViewById(R.id.tv_chat_come_content);
                    holder.gifLogo = (TextView) convertView.findViewById(R.id.gif_logo);
                }else if (voiceLen == -2){
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_img_left,
                            null);
                    holder.Img = (ImageView) convertView.findViewById(R.id.tv_chat_come_img);
                    holder.msg = (TextView) convertView.findViewById(R.id.tv_chat_come_content);
                    if (Build.VERSION.SDK_INT >= 11) {
                        // 设置可复制
                        holder.msg.setTextIsSelectable(true);
                    }
                } else {
                    convertView = mInflater.inflate(
                            R.layout.chatting_item_msg_text_left, null);
                    holder.msg = (TextView) convertView.findViewById(R.id.tv_chat_come_content);
                    // Only plain text rows have the mg_time view, so it stays null for voice and
                    // image rows and is null-checked below.
                    holder.mg_time=convertView.findViewById(R.id.mg_time);
                    if (Build.VERSION.SDK_INT >= 11) {
                        // 设置可复制
                        holder.msg.setTextIsSelectable(true);
                    }
                }

                // These views exist in every layout variant, so the time header below can use them
                // without null checks.
                holder.head = (CircleImageView) convertView.findViewById(R.id.iv_comehead);
                holder.time = (TextView) convertView.findViewById(R.id.message_time);
                holder.timeleft=(ImageView)convertView.findViewById(R.id.time_left);
                holder.timeright=(ImageView)convertView.findViewById(R.id.time_right);
            } else {
                if (voiceLen > 0) {
                    convertView = mInflater.inflate(R.layout.chatting_item_voice_text_right,
                            null);
                    holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_right_time);
                    holder.voiceImg = (ImageView) convertView.findViewById(R.id.animation_img_right);
                    holder.msg = (TextView) convertView.findViewById(R.id.tv_chat_send_voice_content);
                }else if(voiceLen == -1){
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_img_right,
                            null);
                    holder.Img = (ImageView) convertView.findViewById(R.id.tv_chat_send_img);
                    holder.msg = (TextView) convertView.findViewById(R.id.tv_chat_send_content);
                    holder.gifLogo = (TextView) convertView.findViewById(R.id.gif_logo);
                }else if(voiceLen == -2){
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_img_right,
                            null);
                    holder.Img = (ImageView) convertView.findViewById(R.id.tv_chat_send_img);
                    holder.msg = (TextView) convertView.findViewById(R.id.tv_chat_send_content);
                    if (Build.VERSION.SDK_INT >= 11) {
                        // 设置可复制
                        holder.msg.setTextIsSelectable(true);
                    }
                } else {
                    convertView = mInflater.inflate(
                            R.layout.chatting_item_msg_text_right, null);
                    holder.msg = (TextView) convertView.findViewById(R.id.tv_chat_send_content);
                    holder.mg_time=convertView.findViewById(R.id.mg_time);
                    if (Build.VERSION.SDK_INT >= 11) {
                        // 设置可复制
                        holder.msg.setTextIsSelectable(true);
                    }
                }
                holder.head = (CircleImageView) convertView.findViewById(R.id.iv_sendhead);
                holder.time = (TextView) convertView.findViewById(R.id.message_time);
                holder.timeleft=(ImageView)convertView.findViewById(R.id.time_left);
                holder.timeright=(ImageView)convertView.findViewById(R.id.time_right);
            }
            convertView.setTag(2130838074 + position);
        } else {
            holder = (ViewHolder) convertView.getTag(2130838074 + position);
        }

        // The voice icon starts each bind stopped; only stopOrRunItem starts it again, when that
        // row's clip is played.
        if(holder.voiceImg!=null){
          AnimationDrawable anim = (AnimationDrawable) holder.voiceImg.getDrawable();
          anim.stop();
          holder.voiceImg.clearAnimation();
        }

       // Both times are converted to milliseconds so the gap to the previous row can be measured.
       long msgTime = DateUtils.readableTimeToMills(mMsgList.get(mPosition).getMessageTime());
       long latMessageTime = 0;
       // The first row keeps 0 as the previous time, which makes the check below fail, so it
       // always shows its time header.
       if (mPosition > 0) {
          latMessageTime = DateUtils.readableTimeToMills(mMsgList.get(mPosition - 1).getMessageTime());
        }

        // 与上一条消息间隔不超过10分钟时不显示时间
        if (latMessageTime != 0 && msgTime - latMessageTime <= 10 * 1000 * 60) {
            // With a gap of at most 600000 ms, for example 12:00:00 then 12:09:59, the header, its
            // side markers and mg_time are hidden.
            holder.time.setVisibility(View.GONE);
            holder.timeleft.setVisibility(View.GONE);
            holder.timeright.setVisibility(View.GONE);
            if(holder.mg_time!=null){
                holder.mg_time.setVisibility(View.GONE);
            }
        } else {
            // 显示行首提示时间
            holder.time.setText(DateUtils.formatDateTime3(msgTime));
            // A gap over ten minutes, or a first row, shows the formatted time and its side
            // markers.
            holder.time.setVisibility(View.VISIBLE);
            holder.timeleft.setVisibility(View.VISIBLE);
            holder.timeright.setVisibility(View.VISIBLE);
            if(holder.mg_time!=null){
                holder.mg_time.setVisibility(View.VISIBLE);
            }
        }

        // For example a voiceLen of 5 displays 5" beside the icon.
        if (voiceLen > 0) {
            // 更新语音
           holder.voiceTime.setText(voiceLen+"\"");
        } else if(voiceLen == -1){
            // 显示图片
            if(item.getMessage().toLowerCase().endsWith(".gif")) {
                // The badge depends on the URL's extension, compared in lower case so .GIF also
                // matches.
                holder.gifLogo.setVisibility(View.VISIBLE);
            } else {
                holder.gifLogo.setVisibility(View.GONE);
            }
            // The image is loaded through the application object from the URL kept in the message
            // text.
            BApplication.mApp.displayImage(item.getMessage(), holder.Img);
        }else if(voiceLen == -2){
            // 显示颜文字
            holder.msg.setVisibility(View.VISIBLE);
            // The message is split on commas: the first part is the image URL and the second, when
            // present, the caption, for example "pic.png,hello".
            String msg=item.getMessage();
            if(msg!=null){
                String[] strs=msg.split(",");
                BApplication.mApp.displayImage(strs[0], holder.Img);
                if(strs.length>1){
                    holder.msg.setText(strs[1]);
                }
            }
        } else {
            if(item.getMessage()!=null) {
                // Text messages go through the emoticon conversion so codes in brackets appear as
                // images.
                holder.msg.setText(convertNormalStringToSpannableString(item.getMessage()), TextView.BufferType.SPANNABLE);
            }
        }

        if (isComMsg == 1) {
            // User id 1000 gets the bundled app icon instead of a downloaded avatar.
            if(item.getUserId() == 1000) {
                holder.head.setImageResource(R.drawable.ic_launcher);
            } else {
                TextHelp.setImageHead(accepterHeadPhotoUrl, SettingUtils.getInstance()
                        .getMyrawHeaderUrl(), gender, holder.head,mContext);
            }
        } else {
            // Outgoing rows always show the user's own avatar and gender from the settings.
            TextHelp.setImageHead(SettingUtils.getInstance().getMyHeaderUrl(), SettingUtils.getInstance()
                    .getMyrawHeaderUrl(), SettingUtils.getInstance().getMyGender(), holder.head,mContext);
        }

        // The listener reads the message again by position at tap time instead of using the
        // captured item.
        holder.head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatHistory ch = mMsgList.get(mPosition);
                // Only incoming messages that are not from user 1000 and whose head URL is set and
                // not "men", "wumen" or empty open a profile.
                if (ch.getMyHeadUrl() == null || "men".equals(ch.getMyHeadUrl())
                        || "wumen".equals(ch.getMyHeadUrl()) || "".equals(ch.getMyHeadUrl())
                        || ch.getIsCome() != 1 || ch.getUserId() == 1000) {
                    return;
                }
                UserInfoActivity.startMe(mContext,ch.getUserId());
            }
        });

        // Img is set only for type -1 and -2 rows, so other rows get no image click.
        if (holder.Img != null) {
            holder.Img.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("DefaultLocale")
                @Override
                public void onClick(View v) {
                    // GIF URLs open their own viewer; any other picture opens the picture screen
                    // with a list of one.
                    if (item.getMessage().toLowerCase().endsWith(".gif")) {
                        Intent intent = new Intent(mContext,
                                GifActivity.class);
                        intent.putExtra("url", item.getMessage());
                        mContext.startActivity(intent);
                    } else {
                        ArrayList<String> photoList = new ArrayList<String>();
                        ChatHistory ch = mMsgList.get(mPosition);
                        intent = new Intent(mContext,
                                ShowLivingPicturesActivity.class);
                        // For a type -2 message only the URL before the first comma is passed, so
                        // the caption is not treated as a picture.
                        photoList.add(ch.getVoiceLen() == -2 ? ch.getMessage().split(",")[0] : ch.getMessage());
                        intent.putStringArrayListExtra("pictures",
                                photoList);
                        intent.putExtra("isMy", false);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        // Voice rows use the text view as the tap target for playback.
        if (holder.msg != null) {
            holder.msg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final int voiceLen = item.getVoiceLen();
                    // Voice rows play their clip; text rows with voiceLen 0 from user 999 are
                    // scanned for links; other taps do nothing.
                    if (voiceLen > 0) {
                        // 播放语音
                        playVoice(v, mPosition);
                    }else if(voiceLen == 0 && item.getUserId() == 999){//播放文字
                        //判断是否含有连接，有就跳转
                        parseText(mPosition);
                    }
                }
            });
        }

        return convertView;
    }
    
    /**
     * Collects every web address in the message and offers them in a dialog; with no address it
     * shows nothing.
     */
    private void parseText(int pos){
        String message = mMsgList.get(pos).getMessage();
        String REGEX_URL = "(http://|https://){1}[\\w\\.\\-/:]+";
        Pattern p = Pattern.compile(REGEX_URL);
        Matcher m = p.matcher(message);
        final ArrayList<String> https = new ArrayList<String>();
        while (m.find()) {
            https.add(m.group());
        }
        
        // Tapping one listed address opens it in a viewer; the positive button always opens the
        // first one found.
        if(https.size()!=0){
            final String[] items=new String[https.size()];
            https.toArray(items);
            new AlertDialog.Builder(mContext)
                    .setTitle("选择操作")
                    .setItems(items,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse(items[which]);
                                    Intent i = new Intent(
                                            Intent.ACTION_VIEW, uri);
                                    mContext.startActivity(i);
                                }
                            })
                    .setNegativeButton("知道了", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("打开", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(items[0]);
                            Intent i = new Intent(
                                    Intent.ACTION_VIEW, uri);
                            mContext.startActivity(i);
                        }
                    })
                    .show();
        }
    }

    /**
     * The message text of a voice row is the clip's URL, which the cache manager downloads before
     * playback.
     */
    private void playVoice(final View v, final int pos) {
        final String voiceUrl = mMsgList.get(pos).getMessage();
        BApplication.mApp.getCacheManager().downloadVoice(mContext, voiceUrl, new CacheManager.DownloadListener() {

            @Override
            public void onComplete(byte[] data) {

                // The downloaded bytes are not used directly; playback reads the cached file for
                // the same URL.
                File voiceFile = BApplication.mApp.getCacheManager().getCacheFile(voiceUrl);

                // The icon is looked up in the tapped view's parent, trying the incoming id first
                // and then the outgoing one, so the parent must be a RelativeLayout.
                ImageView view = (ImageView) ((RelativeLayout) v.getParent())
                        .findViewById(R.id.animation_img_left);
                if (view == null) {
                    view = (ImageView) ((RelativeLayout) v.getParent())
                            .findViewById(R.id.animation_img_right);
                }

                // When neither icon is found the field keeps the animation from the previous call.
                if (view != null) {
                    animationDrawable = (AnimationDrawable) view.getDrawable();
                }
                stopOrRunItem(view, pos, voiceFile, animationDrawable);
            }

            @Override
            public void onFailure() {
                // A failed download is shown to the user and also sent to the analytics error
                // report along with the URL.
                Toast.makeText(BApplication.mContext, "播放失败", Toast.LENGTH_SHORT).show();
                MobclickAgent.reportError(BApplication.mContext, "播放失败, url:" + voiceUrl);
            }
        });
    }
    
    /**
     * 再点正在播放的那条时停止；否则停掉上一条，播放这一条，播放时语音图标动起来
     */
    public void stopOrRunItem(ImageView view, int clickPosition, File file,
                              final AnimationDrawable anDrawable) {
        // The previous row's icon is stopped first so it does not keep animating after another
        // clip is tapped or this one is toggled off.
        if (lastAnimationDrawable != null) {
            lastAnimationDrawable.stop();
        }
        // Tapping the playing row again stops it: for example, tapping row 3 while it plays stops
        // it and resets lastPostion to -1.
        if (clickPosition == lastPostion && mVoicePlayer.isPlaying()) {
            mVoicePlayer.stop();
            lastPostion = -1;
            return;
        }
        // Otherwise this row becomes the current one; tapping row 5 after row 3 stops row 3's icon
        // and starts row 5's.
        lastPostion = clickPosition;
        lastAnimationDrawable = anDrawable;
        lastView = view;
        anDrawable.start();
        // When a clip finishes its icon stops and lastPostion is cleared, so the next tap on that
        // row starts it again.
        mVoicePlayer.setCompletionListener(new VoicePlayer.VoicePlayerCompletionListener() {
            @Override
            public void onComplete() {
                anDrawable.stop();
                lastPostion = -1;
            }
        });
        // Playback reads the cached file path from playVoice's download.
        mVoicePlayer.play(file.getAbsolutePath(), null);
    }
    
    /**
     * Views of one row; which fields are set depends on the layout, so voiceTime, voiceImg, Img,
     * gifLogo and mg_time may be null.
     */
    class ViewHolder {
        TextView voiceTime;
        ImageView voiceImg;
        CircleImageView head;
        ImageView Img;
        TextView msg;
        TextView time;
        TextView gifLogo;
        ImageView timeleft;
        ImageView timeright;
        View mg_time;
    }

    /**
     * Matches a shortest run of non-space characters in square brackets, such as "[smile]".
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Returns the message with every known emoticon code covered by an image span; unknown codes
     * stay as text.
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        String hackTxt;
        // A message that is only bracketed codes gets a trailing space, for example "[smile]"
        // becomes "[smile] ".
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);

        Matcher localMatcher = EMOTION_URL.matcher(value);

        // Spans are added to the same object the matcher scans, so the text and the match
        // positions do not shift.
        while (localMatcher.find()) {
            String str2 = localMatcher.group(0);
            int k = localMatcher.start();
            int m = localMatcher.end();
            // Only matches shorter than 8 characters, brackets included, are looked up;
            // "[abcdefg]" has 9 and is skipped.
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
     * Loads the emoticon bitmap from its resource id and places it over characters k to m of the
     * text.
     */
    private SpannableString getValue(SpannableString value, int face, int k, int m) {
        WeakReference<Bitmap> bitmap = ImageUtils.readBitMapFromResource(mContext, face);
        // When no bitmap reference is returned the code is left as plain text.
        if (bitmap != null) {
            VerticalImageSpan imageSpan = new VerticalImageSpan(mContext, bitmap.get(),
                    1);
            value.setSpan(imageSpan, k, m, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return value;
    }

}
