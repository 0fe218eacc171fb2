/*
 * Shows another user's profile. startMe passes a user id, and onCreate reads it back. The fixed id
 * 1000 gets fixed placeholder text from setdate; any other id goes to getMyUserInfo, which sends
 * two independent BApi requests. One request fills up to three status thumbnails. The other parses
 * the "user" JSON with Gson into userInfo, wraps it with location and verification flags in an
 * OtherUser, and fills the text views. The userInfo field stays null until that reply arrives, so
 * taps that need it do nothing before then. A popup built in initView offers block and report
 * rows, and the chat button either shows a dialog or opens the chat screen.
 */
package com.brilarix.buzhai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.OtherUser;
import com.brilarix.buzhai.bean.UserInfo;
import com.brilarix.buzhai.db.EaseDbManager;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料展示页面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Button mBack;

    private TextView mUserName;

    private TextView mUserAge;

    private CircleImageView mUserPhoto;

    /**
     * The "user" sub-object of the profile reply; its string form is what Gson turns into
     * userInfo.
     */
    private JSONObject mUserObj;

    /**
     * Id of the profile being shown, read from the "userId" extra; it stays 0 when the extra is
     * absent.
     */
    private long mUserId;

    private TextView mUserDegree;

    private TextView mSignature;

    private TextView mPosition;

    private TextView mCurrPosition;

    private TextView mCcompany;

    private TextView mUserXingZuo;

    private TextView mSchool;

    private ImageView vip_logo;

    private TextView anthstatus;

    private ImageView gender_logo;

    private TextView partyPersonBusinessLog;

    private Button mSendChat;
    private RelativeLayout msgBtn_layout;
    //空间状态
    private RelativeLayout stateLayout;
    private ImageView pic1;
    private ImageView pic2;
    private ImageView pic3;
    /**
     * Holds userInfo together with the province, city and verification flags that sit beside
     * "user" at the top level of the reply.
     */
    private OtherUser otherUser;
    /**
     * Null until the profile reply parses, so the header and status click cases check it before
     * building their intents.
     */
    private UserInfo userInfo;
    /**
     * Built once in initMsgPopupWindow and shown under msgBtn_layout; onClick checks isShowing
     * before showing or dismissing it.
     */
    private PopupWindow mChatPop;

    private RelativeLayout titleLayout;
    /**
     * report holds the lay_Zan row, whose tap starts blocking; balck holds the lay_Ping row, whose
     * tap opens ReportActivity.
     */
    private RelativeLayout report, balck, msg_pupwinds;

    /**
     * The id travels as a long extra under "userId"; onCreate reads it with getLong, so the key
     * and the type must match here.
     */
    public static void startMe(Context context, long userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buzhai_activity_user_info);
        // Without the extra mUserId keeps its default 0, and getMyUserInfo would then request id
        // 0.
        if (getIntent().hasExtra("userId")) {
            mUserId = getIntent().getExtras().getLong("userId");
        }
        // Runs before both branches below, because setdate and getMyUserInfo write into the views
        // it looks up.
        initView();
        // Id 1000 skips the network and fills fixed content. The header tap listener is then never
        // attached, and the message button is hidden, so the popup cannot open.
        if (mUserId == 1000) {
            setdate();
        } else {
            getMyUserInfo();
        }
    }

    /**
     * Creates the popup here so that mChatPop is non-null before any tap on msgBtn_layout reaches
     * onClick. The header listener is not set here; getMyUserInfo adds it only for other users.
     */
    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_Layout);
        mBack = (Button) findViewById(R.id.back);
        mUserPhoto = (CircleImageView) findViewById(R.id.userHeader);
        mUserName = (TextView) findViewById(R.id.name);
        vip_logo = (ImageView) findViewById(R.id.vip_logo);
        anthstatus = (TextView) findViewById(R.id.authstatus);
        gender_logo = (ImageView) findViewById(R.id.gender_logo);
        mUserAge = (TextView) findViewById(R.id.age);
        mUserXingZuo = (TextView) findViewById(R.id.xingzuo);
        partyPersonBusinessLog = (TextView) findViewById(R.id.party_business_logo);
        mPosition = (TextView) findViewById(R.id.job);
        mUserDegree = (TextView) findViewById(R.id.degree);
        mSendChat = (Button) findViewById(R.id.Chat);
        msgBtn_layout = (RelativeLayout) findViewById(R.id.msgBtn_layout);
        mSignature = (TextView) findViewById(R.id.signature);
        mCcompany = (TextView) findViewById(R.id.company);
        mCurrPosition = (TextView) findViewById(R.id.currPosition);
        mSchool = (TextView) findViewById(R.id.school);
        stateLayout = (RelativeLayout) findViewById(R.id.state);
        pic1 = (ImageView) findViewById(R.id.pic1);
        pic2 = (ImageView) findViewById(R.id.pic2);
        pic3 = (ImageView) findViewById(R.id.pic3);
        initMsgPopupWindow();
        mBack.setOnClickListener(this);
        mSendChat.setOnClickListener(this);
        msgBtn_layout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
    }

    /**
     * Fills the fixed profile used for id 1000 and hides the fields that have no placeholder
     * value. The status thumbnails keep whatever visibility the layout gives them.
     */
    public void setdate() {
        mUserName.setText("小宅");
        mUserPhoto.setImageResource(R.drawable.ic_launcher);
        mCcompany.setText("示例公司");
        mPosition.setText("示例客服");
        gender_logo.setVisibility(View.GONE);
        mUserXingZuo.setVisibility(View.GONE);
        mUserAge.setVisibility(View.GONE);
        mUserDegree.setVisibility(View.GONE);
        mSchool.setVisibility(View.GONE);
        mCurrPosition.setText("北京市");
        mSignature.setText("单身就要不宅！");
        msgBtn_layout.setVisibility(View.GONE);
    }

    /**
     * Sends both requests back to back without waiting, so their replies may come in either order.
     * The first reply touches only pic1 to pic3 and the second touches the rest, so their order
     * does not change the result. The header listener is attached right away, not after the
     * replies.
     */
    private void getMyUserInfo() {
        BApi.sharedAPI().getRecentUrl(this, mUserId, new BApi.BApiResponse() {

            @Override
            public void onResponseSuccess(String jsonReply) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonReply);
                    String stateUri = jsonObject
                            .getString("userStatePictures");
                    // The pictures arrive as one comma-separated string, and the count picks the
                    // slots, filling from the right: one path goes to pic3, two go to pic2 and
                    // pic3, three fill all three. Any other count leaves every slot as the layout
                    // set it. An empty string splits into one empty path, so pic3 is shown with
                    // that path.
                    String[] picturePaths = stateUri.split(",");
                    if (picturePaths.length == 1) {
                        pic3.setVisibility(View.VISIBLE);
                        BApplication.mApp.displayImage(picturePaths[0],
                                pic3);
                    } else if (picturePaths.length == 2) {
                        pic2.setVisibility(View.VISIBLE);
                        pic3.setVisibility(View.VISIBLE);
                        BApplication.mApp.displayImage(picturePaths[0],
                                pic2);
                        BApplication.mApp.displayImage(picturePaths[1],
                                pic3);
                    } else if (picturePaths.length == 3) {
                        pic1.setVisibility(View.VISIBLE);
                        pic2.setVisibility(View.VISIBLE);
                        pic3.setVisibility(View.VISIBLE);
                        BApplication.mApp.displayImage(picturePaths[0],
                                pic1);
                        BApplication.mApp.displayImage(picturePaths[1],
                                pic2);
                        BApplication.mApp.displayImage(picturePaths[2],
                                pic3);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFail(String jsonReply, int ret,
                                       String errorMessage) {
                // Both failure callbacks show the same toast, and the views keep their layout
                // defaults.
                Toast.makeText(UserInfoActivity.this,
                        "资料下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailed(String jsonReply) {
                Toast.makeText(UserInfoActivity.this,
                        "资料下载失败", Toast.LENGTH_SHORT).show();
            }

            // onHit is left empty for both requests.
            @Override
            public void onHit(String jsonReply) {
            }
        });
        BApi.sharedAPI().getUserInfo(this, mUserId, new BApi.BApiResponse() {

            @Override
            public void onResponseSuccess(String jsonReply) {
                try {
                    JSONObject response = new JSONObject(jsonReply);
                    // getJSONObject throws when "user" is missing. The outer catch of Exception
                    // handles that and reports it to Umeng analytics.
                    mUserObj = response.getJSONObject("user");
                    Gson gson = new Gson();
                    otherUser = new OtherUser();
                    // Gson maps the user object's keys onto UserInfo fields by name; a key with no
                    // matching field is skipped.
                    userInfo = gson.fromJson(mUserObj.toString(), UserInfo.class);
                    if (userInfo != null) {
                        otherUser.setUserInfo(userInfo);
                    }
                    // Each of these top-level keys is optional, and its setter runs only when the
                    // key is present.
                    if (response.has("currProvince")) {
                        otherUser.setCurrProvince(response
                                .getInt("currProvince"));
                    }
                    if (response.has("currCity")) {
                        otherUser.setCurrCity(response.getInt("currCity"));
                    }
                    if (response.has("authStatus")) {
                        otherUser.setAuthStatus(response
                                .getBoolean("authStatus"));
                    }
                    if (response.has("friendAuthStatus")) {
                        otherUser.setFriendAuthStatus(response
                                .getBoolean("friendAuthStatus"));
                    }

                    // The server may send the literal text "null", which is treated like a missing
                    // value; here the layout's text then stays.
                    if (userInfo.getUsername() != null && !"null".equals(userInfo.getUsername())) {
                        mUserName.setText(userInfo.getUsername());
                    }

                    TextHelp.setImageHead(userInfo.getHeadPhotoUrl(), SettingUtils.getInstance().getMyrawHeaderUrl(), userInfo.getGender(), mUserPhoto, UserInfoActivity.this);//设置头像

                    // Appending "" picks the CharSequence overload; setText with a bare int would
                    // look it up as a string resource id.
                    mUserAge.setText(userInfo.getAge() + "");

                    // Degrees above 4 all get the fixed label, and 0 to 4 index Constants.degrees.
                    // For example, degree 6 gives the fixed label and degree 2 gives degrees[2].
                    if (userInfo.getDegree() > 4) {
                        mUserDegree.setText("博士后");
                    } else {
                        mUserDegree.setText(Constants.degrees[userInfo
                                .getDegree()]);
                    }
                    TextHelp.setBussin(partyPersonBusinessLog, userInfo.getBusiness());
                    // Only svip 0 hides the badge; any other value shows it.
                    if (userInfo.getSvip() == 0) {
                        vip_logo.setVisibility(View.GONE);
                    } else {
                        vip_logo.setVisibility(View.VISIBLE);
                    }
                    if (otherUser.isAuthStatus()) {
                        anthstatus.setVisibility(View.VISIBLE);
                    } else {
                        anthstatus.setVisibility(View.GONE);
                    }
                    TextHelp.setIsmenOrWumen(gender_logo, userInfo.getGender());
                    if (userInfo.getSignature() != null
                            && !"null".equals(userInfo.getSignature())) {
                        mSignature.setText(userInfo.getSignature());
                    } else {
                        mSignature.setText("单身就要不宅！");
                    }
                    if (userInfo.getPosition() != null
                            && !"null".equals(userInfo.getPosition())) {
                        TextHelp.setTextLimit(mPosition, userInfo.getPosition());
                    } else {
                        mPosition.setText("未填写职位名");
                    }
                    if (userInfo.getCompany() != null
                            && !"null".equals(userInfo.getCompany())) {
                        // A filled-in company is shown only when isOpen is true; otherwise a
                        // notice replaces it.
                        mCcompany.setText(userInfo.isOpen() ? userInfo.getCompany() : "该用户未公开公司信息");
                    } else {
                        mCcompany.setText("未填写公司名");
                    }

                    // Out-of-range values leave the layout's text, because the index is checked
                    // against the array length first.
                    int constellation = userInfo.getConstellation();
                    if (constellation >= 0
                            && constellation < Constants.constellation.length) {
                        mUserXingZuo.setText(Constants.constellation[constellation]
                                .toString());
                    }

                    if (userInfo.getUniversity() != null
                            && !"null".equals(userInfo.getUniversity())) {
                        mSchool.setText(userInfo.getUniversity());
                    } else {
                        mSchool.setText("未填写学校名");
                    }

                    // The location starts from the same city text that setdate uses. A province
                    // from 1 to 33 replaces it with the Constants.provinces entry.
                    String mcurr = "北京市";
                    if (otherUser.getCurrProvince() > 0
                            && otherUser.getCurrProvince() <= 33) {
                        mcurr = Constants.provinces[response.getInt("currProvince")];
                    }

                    // The city is appended only when both indexes fall inside Constants.cities and
                    // the entry is not null, blank or "null". For example, province 5 and city 2
                    // with a filled cities[5][2] give provinces[5] + "-" + cities[5][2]. Province
                    // 0 keeps the default prefix but can still append cities[0][city].
                    if (otherUser.getCurrCity() >= 0
                            && otherUser.getCurrProvince() >= 0
                            && otherUser.getCurrProvince() < Constants.cities.length
                            && otherUser.getCurrCity() < Constants.cities[otherUser.getCurrProvince()].length
                            && Constants.cities[otherUser.getCurrProvince()][otherUser
                            .getCurrCity()] != null
                            && !"".equals(Constants.cities[otherUser.getCurrProvince()][otherUser.getCurrCity()].trim())
                            && !"null".equals(Constants.cities[otherUser.getCurrProvince()][otherUser.getCurrCity()])) {
                        mcurr = mcurr
                                + "-"
                                + Constants.cities[otherUser.getCurrProvince()][otherUser
                                .getCurrCity()];
                    }

                    mCurrPosition.setText(mcurr + "");
                } catch (Exception e) {
                    // A throw partway through leaves the earlier views filled and the later ones
                    // untouched. The report carries BApi's own user id, not mUserId.
                    e.printStackTrace();
                    MobclickAgent.reportError(UserInfoActivity.this, "个人基本资料数据格式出错! Id:" + BApi.sharedAPI().getUserId());
                }
            }

            @Override
            public void onResponseFail(String jsonReply, int ret,
                                       String errorMessage) {
                Toast.makeText(UserInfoActivity.this, "资料下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailed(String jsonReply) {
                Toast.makeText(UserInfoActivity.this, "资料下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onHit(String jsonReply) {
            }
        });
        // The header becomes tappable only for someone else's profile, so your own profile photo
        // stays unclickable.
        if (SettingUtils.getInstance().getMyUserId() != mUserId) {
            if (mUserId == 1000) {
            } else {
                mUserPhoto.setOnClickListener(this);
            }
        }
    }

    /**
     * One listener serves the activity's views and the popup rows, and the cases are chosen by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                finish();
                break;
            // The photo viewer gets a one-element list at position 0, with isMy false.
            case R.id.userHeader:// 查看头像
                if (userInfo != null) {
                    ArrayList<String> photos = new ArrayList<String>();
                    photos.add(userInfo.getHeadPhotoUrl());
                    Intent intent = new Intent(this, ShowOtherPicturesActivity.class);
                    intent.putStringArrayListExtra("pictures", photos);
                    intent.putExtra("selection", 0);
                    intent.putExtra("isMy", false); //是否是查看自己头像
                    startActivity(intent);
                }
                break;
            case R.id.msgBtn_layout:
                // The isShowing guard keeps a second tap from showing the popup again while it is
                // open.
                if (!mChatPop.isShowing()) {
                    mChatPop.showAsDropDown(
                            findViewById(R.id.msgBtn_layout));
                }
                break;
            case R.id.state:// 空间状态
                if (userInfo != null) {
                    Intent intent = new Intent(this, MyStateActivity.class);
                    intent.putExtra("userId", mUserId); // 对方用户Id
                    intent.putExtra("userPhoto", userInfo.getHeadPhotoUrl());
                    intent.putExtra("userName", userInfo.getUsername());
                    intent.putExtra("userSignature", userInfo.getSignature());
                    startActivity(intent);
                }
                break;
            // A user whose getMySVip is not 1 and who has no stored chat with this id gets dialog
            // 1100. A user whose value is 1, or who already has a chat, opens ChatActivity, which
            // takes the id as a String extra, not a long.
            case R.id.Chat:// 我要私聊
                try {
                    if (mUserId != 1000) {
                        if (SettingUtils.getInstance().getMySVip()!= 1
                                        && !EaseDbManager.getInstance(BApplication.mContext).findUserIdhasChat("" + mUserId)) {
                            DialogUtils.showItemDialog(1100, UserInfoActivity.this);
                        } else {
                            startActivity(new Intent(this, ChatActivity.class).putExtra("userId", mUserId + ""));
                            // Sets HomeActivity's static flag, then records the contact with
                            // saveContect; its callbacks ignore every outcome.
                            HomeActivity.FLAG_FREASHOTHER = true;
                            BApi.sharedAPI().saveContect(
                                    UserInfoActivity.this, mUserId,
                                    new BApi.BApiResponse() {

                                        @Override
                                        public void onResponseSuccess(
                                                String jsonReply) {

                                        }

                                        @Override
                                        public void onResponseFail(
                                                String jsonReply, int ret,
                                                String errorMessage) {

                                        }

                                        @Override
                                        public void onRequestFailed(
                                                String jsonReply) {

                                        }

                                        @Override
                                        public void onHit(String jsonReply) {

                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the chat database lookup or the dialog are only printed, and
                    // the screen stays as it was.
                    e.printStackTrace();
                }
                break;
            // A tap on the popup's outer layout closes it.
            case R.id.msg_pupwinds:
                if (mChatPop.isShowing()) {
                    mChatPop.dismiss();
                }
                break;
            // This row, relabelled in initMsgPopView, closes the popup, then shows the block
            // dialog with Respeson as its callback.
            case R.id.lay_Zan:
                if (mChatPop.isShowing()) {
                    mChatPop.dismiss();
                }
                DialogUtils.showbackDialog(UserInfoActivity.this, mUserId, new Respeson());
                break;
            // Opens the report screen with the id as a long extra under "userId".
            case R.id.lay_Ping:
                if (mChatPop.isShowing()) {
                    mChatPop.dismiss();
                }
                Intent intent = new Intent(UserInfoActivity.this, ReportActivity.class);
                intent.putExtra("userId", mUserId);
                startActivity(intent);

                break;
        }

    }

    /**
     * Both sizes are MATCH_PARENT, so the popup covers the whole window, and it is focusable, so
     * it takes key input while shown.
     */
    private void initMsgPopupWindow() {
        View view_chatPop = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindow_msg, null);
        mChatPop = new PopupWindow(view_chatPop, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        mChatPop.setBackgroundDrawable(new BitmapDrawable());// 必须设置却不一定需要正确的drawable
        mChatPop.setOutsideTouchable(true);
        mChatPop.setAnimationStyle(android.R.style.Animation_Dialog);
        mChatPop.update();
        mChatPop.setTouchable(true);
        mChatPop.setFocusable(true);
        mChatPop.setOnDismissListener(this);
        // The row listeners point back at this activity, so popup taps also go through onClick.
        initMsgPopView(view_chatPop);

    }

    /**
     * Reuses a shared popup layout: it relabels two rows, then hides a third row and its divider.
     */
    private void initMsgPopView(View view_chatPop) {
        report = (RelativeLayout) view_chatPop.findViewById(R.id.lay_Zan);
        TextView tv = (TextView) report.findViewById(R.id.msg_zan);
        balck = (RelativeLayout) view_chatPop.findViewById(R.id.lay_Ping);
        TextView bal = (TextView) balck.findViewById(R.id.ping_tv);
        msg_pupwinds = (RelativeLayout) view_chatPop.findViewById(R.id.msg_pupwinds);
        tv.setText("拉黑");
        bal.setText("举报");
        view_chatPop.findViewById(R.id.lay_Party).setVisibility(View.GONE);
        view_chatPop.findViewById(R.id.line2).setVisibility(View.GONE);
        report.setOnClickListener(this);
        balck.setOnClickListener(this);
        msg_pupwinds.setOnClickListener(this);
    }

    /**
     * Handles the block request's reply. In a successful body only "ret" is read: 200 shows a
     * toast and closes this screen, 1013 shows a different toast, 1102 opens the header dialog,
     * and any other value does nothing. A body without "ret", or one that fails to parse, shows
     * the failure toast.
     */
    class Respeson implements BApi.BApiResponse {

        @Override
        public void onResponseSuccess(String jsonReply) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonReply);
                if (jsonObject.has("ret")) {
                    int ret = jsonObject.getInt("ret");
                    if (ret == 1102) {
                        DialogUtils.showHeadDialog(UserInfoActivity.this, false);
                    } else if (ret == 200) {
                        Toast.makeText(UserInfoActivity.this, "拉黑成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (ret == 1013) {
                        Toast.makeText(UserInfoActivity.this, "你已经拉黑过了此人", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UserInfoActivity.this, "拉黑失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(UserInfoActivity.this, "拉黑失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResponseFail(String jsonReply, int ret,
                                   String errorMessage) {
            // On the failure path only ret 1102 gets a response; every other code and network
            // failure is silent.
            if (ret == 1102) {
                DialogUtils.showHeadDialog(UserInfoActivity.this, false);
            }
        }

        @Override
        public void onRequestFailed(String jsonReply) {
        }

        @Override
        public void onHit(String jsonReply) {
        }
    }


    /**
     * Registered in initMsgPopupWindow; closing the popup resets no state.
     */
    @Override
    public void onDismiss() {

    }


}
