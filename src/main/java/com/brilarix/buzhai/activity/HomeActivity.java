package com.brilarix.buzhai.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.ContactInfo;
import com.brilarix.buzhai.bean.EaseInfo;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.db.ContactDbManager;
import com.brilarix.buzhai.db.EaseDbManager;
import com.brilarix.buzhai.eases.Easeutils;
import com.brilarix.buzhai.fragment.ChatFragment;
import com.brilarix.buzhai.fragment.ConversationListFragment;
import com.brilarix.buzhai.fragment.MyFragment;
import com.brilarix.buzhai.fragment.PartyFragment;
import com.brilarix.buzhai.fragment.StateFragment;
import com.brilarix.buzhai.receiver.ActivityExitBroadcastReceiver;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements View.OnClickListener,
		PopupWindow.OnDismissListener, EMEventListener {

	private static final String TAG = HomeActivity.class.getSimpleName();

	private FragmentManager mFm;
	private PartyFragment mPartyFragment;
	private StateFragment mStateFragment;
	private ConversationListFragment conversationListFragment;
	private MyFragment mMyFragment;
	private Fragment mFragment;
	private Fragment mPreviousFragment;
	private MyConnectionListener mConnectionListener = new MyConnectionListener();

	private PopupWindow mChatPop;
	private PopupWindow mLocationPop;
	private PopupWindow mPostAllParty;
	private RelativeLayout mMsgZan;
	private RelativeLayout mMsgPing;
	private RelativeLayout mMsgParty;
	private RelativeLayout mLocation5;
	private RelativeLayout mLocation15;
	private RelativeLayout mLocation50;
	private RelativeLayout msg_layout;
	private RelativeLayout msg_pupwinds;
	private RelativeLayout location_layout;

	private ImageView iv_diany;
	private ImageView iv_chif;
	private ImageView iv_changg;
	private ImageView iv_yund;
	private ImageView iv_liux;
	private ImageView iv_qit;
	private ImageView iv_popdismiss;
	private TextView tv_diany;
	private TextView tv_chif;
	private TextView tv_changg;
	private TextView tv_yund;
	private TextView tv_liux;
	private TextView tv_qit;

	private RelativeLayout mParty;
	private RelativeLayout mState;
	private RelativeLayout mChat;
	private RelativeLayout mMy;
	private RelativeLayout titleLayout;
	private RelativeLayout title_partyly;
	private TextView mLocation;
	private String msg;
	private ImageView mPartyIV;
	private ImageView mStateIV;
	private ImageView mChatIV;
	private ImageView mMyIV;
	private ImageView buzhai_pop;

	private ImageView mMsgZanDot;
	private ImageView mMsgPingDot;
	private ImageView mMsgPartyDot;
	private ImageView unreadMsgDot;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot4;
	public static TextView unreadDot;

	private int mCurrTab = 0;
	private Intent intent;
	private TextView titleText;

	public static TextView title_party;
	public static TextView title_yaoyue;
	public static TextView title_jiantou;

	private TextView home_party_tv;
	private TextView home_state_tv;
	private TextView home_chat_tv;
	private TextView home_my_tv;
	private Handler desHandler = new Handler();

	private boolean bQuit = false;
	public static boolean FLAG_ISREMOVEGPS = false;
	public static boolean FLAG_FREASHCHAT = false;
	public static boolean FLAG_FREASHOTHER = false;
	private TranslateAnimation animation;
	private ActivityExitBroadcastReceiver mActivityExitReceiver;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	boolean fifteenKM, fiveKM, fiftyKM;
	String Range;
	private AMapLocation mMyLocation;
	private static final int TAB_PARTY = 1;
	private static final int TAB_STATE = 2;
	private static final int TAB_CHAT = 3;
	private static final int TAB_MY = 4;
	public static LinearLayout tab_layout;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Log.d(TAG, "back key not pressed within 2 seconds.");
				bQuit = false;
				break;

			default:
				break;
			}
		};
	};

	// ==========================================================================
	// 消息广播接收
	// ==========================================================================
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.brilarix.buzhai.intent.action.updatepage")) {
				int admin = intent.getIntExtra("extra.admin", 0);
				if (mFragment != null
						&& mFragment instanceof ChatFragment && admin == 0) {
					((ChatFragment) mFragment).messageIncoming();
				} else {
					checkUnreadMessage();
				}

			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_home);
		mFm = getSupportFragmentManager();
		connectionListener(); // 环信联接监听器

		SettingUtils.getInstance().setNotFirstIn();

		initView();
		mActivityExitReceiver = new ActivityExitBroadcastReceiver(this)
				.register();
		mActivityExitReceiver.register();
		BApi.sharedAPI().getUserId();

		mParty.performClick();

		MobclickAgent.setDebugMode(true);
		umengRegister();
		startLocationUpdate();
		mHandler.sendEmptyMessageDelayed(3, 1000);
		preferences = this.getSharedPreferences("distancenumber", 0);
		editor = preferences.edit();
		setLocation2Server();
		isgonePartyTitle(true);
	}

	private void connectionListener() {
		// 注册一个监听连接状态的listener
		EMChatManager.getInstance().addConnectionListener(
				mConnectionListener);
		EMChatManager
				.getInstance()
				.registerEventListener(
						this,
						new EMNotifierEvent.Event[] {
								EMNotifierEvent.Event.EventNewMessage,
								EMNotifierEvent.Event.EventOfflineMessage,
								EMNotifierEvent.Event.EventConversationListChanged });
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			if (intent.hasExtra("fromNotificationBar")) {
				if (SettingUtils.getInstance().getMyUserId() == 0) {
					startActivity(new Intent(this, LoginActivity.class));
					finish();
				}
				mChat.performClick();
			}
		} catch (Exception e) {
		}

	}

	private void initView() {
		mPartyFragment = new PartyFragment();
		mStateFragment = new StateFragment();
		conversationListFragment = new ConversationListFragment();
		conversationListFragment
				.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
					@Override
					public void onListItemClicked(EMConversation conversation) {
						startActivity(new Intent(HomeActivity.this,
								ChatActivity.class).putExtra("userId",
								conversation.getUserName()));
					}

					@Override
					public void onContentItemClicked() {
						Intent intent = new Intent(HomeActivity.this,
								ContactsActivity.class);
						startActivity(intent);
					}
				});

		mMyFragment = new MyFragment();

		titleText = (TextView) findViewById(R.id.title);
		title_yaoyue = (TextView) findViewById(R.id.title_yaoyue);
		title_party = (TextView) findViewById(R.id.title_party);
		title_jiantou = (TextView) findViewById(R.id.title_jiantou);
		titleLayout = (RelativeLayout) findViewById(R.id.title_Layout);
		title_partyly = (RelativeLayout) findViewById(R.id.title_partyly);
		mLocation = (TextView) findViewById(R.id.locationBtn);
		msg_layout = (RelativeLayout) findViewById(R.id.msg_layout);
		location_layout = (RelativeLayout) findViewById(R.id.location_layout);

		unreadDot = (TextView) findViewById(R.id.unread_iv);
		unreadMsgDot = (ImageView) findViewById(R.id.unreadDot);

		mPartyIV = (ImageView) findViewById(R.id.home_party_iv);
		home_party_tv = (TextView) findViewById(R.id.home_party_tv);
		mStateIV = (ImageView) findViewById(R.id.home_state_iv);
		home_state_tv = (TextView) findViewById(R.id.home_state_tv);
		mChatIV = (ImageView) findViewById(R.id.home_chat_iv);
		home_chat_tv = (TextView) findViewById(R.id.home_chat_tv);
		mMyIV = (ImageView) findViewById(R.id.home_my_iv);
		buzhai_pop = (ImageView) findViewById(R.id.buzhai_pop);
		home_my_tv = (TextView) findViewById(R.id.home_my_tv);

		mParty = (RelativeLayout) findViewById(R.id.home_party);
		mState = (RelativeLayout) findViewById(R.id.home_state);
		mChat = (RelativeLayout) findViewById(R.id.home_chat);
		mMy = (RelativeLayout) findViewById(R.id.home_my);
		tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
		title_party.setOnClickListener(this);
		title_yaoyue.setOnClickListener(this);
		mParty.setOnClickListener(this);
		mState.setOnClickListener(this);
		mChat.setOnClickListener(this);
		mMy.setOnClickListener(this);
		buzhai_pop.setOnClickListener(this);
		msg_layout.setOnClickListener(this);
		location_layout.setOnClickListener(this);
		initMsgPopupWindow(); // 消息pop
		initLocaPopupWindow(); // 定位pop窗口
		initPostAllParty();
	}

	private void isOpGPSFirst() {
		mMyLocation = BApplication.mApp.getLastLocation();
		if (mMyLocation == null) {
			DialogUtils.showWarnDialog(0,
					R.layout.buzhai_popupwindows_guangfang_dialog, 6, this,
					null, null);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_chif:
		case R.id.tv_chif:
			gotoDianpingorPublish(1, intent);
			break;
		case R.id.iv_changg:
		case R.id.tv_changg:
			gotoDianpingorPublish(2, intent);
			break;
		case R.id.iv_diany:
		case R.id.tv_diany:
			gotoDianpingorPublish(3, intent);
			break;
		case R.id.iv_yund:
		case R.id.tv_yund:
			gotoDianpingorPublish(4, intent);
			break;
		case R.id.iv_liux:
		case R.id.tv_liux:
			gotoDianpingorPublish(5, intent);
			break;
		case R.id.iv_qit:
		case R.id.tv_qit:
			gotoDianpingorPublish(6, intent);
			break;
		case R.id.iv_popdismiss:
			if (mPostAllParty.isShowing()) {
				iv_popdismiss.setVisibility(View.GONE);
				mPostAllParty.dismiss();
			}
			break;

		case R.id.home_party: // 邀约
			if (mFragment != null && mFragment instanceof PartyFragment)
				return;

			mLocation.setVisibility(View.GONE);
			titleText.setText("邀约");
			mStateIV.setBackgroundResource(R.drawable.buzhai_home_state_up);
			home_state_tv.setText("圈儿");

			mHandler.sendEmptyMessageDelayed(0, 0);
			mHandler.removeMessages(1);
			mFragment = mPartyFragment;
			switchFragment(mPreviousFragment, mPartyFragment, mCurrTab,
					TAB_PARTY);
			titleLayout.getBackground().setAlpha(255);
			mCurrTab = TAB_PARTY;
			updateViewBgColor();
			break;

		case R.id.home_state: // 圈儿
			mLocation.setVisibility(View.VISIBLE);
			if (mFragment != null && mFragment instanceof StateFragment)
				return;

			titleText.setText("圈儿");
			mPartyIV.setBackgroundResource(R.drawable.buzhai_home_state_up);
			home_party_tv.setText("邀约");

			mHandler.sendEmptyMessageDelayed(1, 0);
			mHandler.removeMessages(0);
			mFragment = mStateFragment;
			switchFragment(mPreviousFragment, mStateFragment, mCurrTab,
					TAB_STATE);
			titleLayout.getBackground().setAlpha(255);
			mCurrTab = TAB_STATE;
			updateViewBgColor();
			break;

		case R.id.buzhai_pop:
			if (!mPostAllParty.isShowing()) {
				desHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						buzhai_pop.setVisibility(View.GONE);
						intent = new Intent(HomeActivity.this,
								PostAllpartyActivity.class);
						startActivity(intent);

					}
				}, 200);
				Animation operatingAnim = AnimationUtils.loadAnimation(this,
						R.anim.home_tip);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				if (operatingAnim != null) {
					buzhai_pop.startAnimation(operatingAnim);
				}
			}
			break;
		case R.id.home_chat: // 私聊
			mLocation.setVisibility(View.GONE);
			if (mCurrTab == TAB_CHAT)
				return;

			mHandler.removeMessages(0);
			mHandler.removeMessages(1);
			titleText.setText("私聊");
			mFragment = conversationListFragment;
			switchFragment(mPreviousFragment, conversationListFragment,
					mCurrTab, TAB_CHAT);
			titleLayout.getBackground().setAlpha(255);
			mCurrTab = TAB_CHAT;
			updateViewBgColor();
			break;

		case R.id.home_my: // 我的
			mLocation.setVisibility(View.GONE);
			if (mCurrTab == TAB_MY)
				return;

			mHandler.removeMessages(0);
			mHandler.removeMessages(1);
			if (BApi.sharedAPI().getUserId() <= 0) {
				Intent intent = new Intent(this, LoginOrRegActivity.class);
				startActivity(intent);
			} else {
				titleText.setText("我的");
				mFragment = mMyFragment;
				switchFragment(mPreviousFragment, mMyFragment, mCurrTab, TAB_MY);
				mCurrTab = TAB_MY;
			}
			updateViewBgColor();
			if (mFragment != null && mFragment instanceof MyFragment) {
				if (!((MyFragment) mFragment).isFirstUpdate) {
					((MyFragment) mFragment).fillInfo();
				}
			}
			break;
		// 标题栏切换
		case R.id.title_yaoyue:
			if (mFragment != null && mFragment instanceof PartyFragment) {

				if (((PartyFragment) mFragment).vp_contect.getCurrentItem() == 0) {
					return;
				} else {
					((PartyFragment) mFragment).changePager(0);

					animation = new TranslateAnimation(Utils.dipToPixels(this,
							100), Utils.dipToPixels(this, 0), 0f, 0f);
					animation.setDuration(300);
					animation.setFillAfter(true);
					title_jiantou.startAnimation(animation);
					title_party.setTextColor(Color.parseColor("#ffb6b5"));
					title_yaoyue.setTextColor(Color.parseColor("#ffffff"));
				}

			}
			break;
		case R.id.title_party:
			if (mFragment != null && mFragment instanceof PartyFragment) {
				if (((PartyFragment) mFragment).vp_contect.getCurrentItem() == 1) {
					return;
				} else {
					((PartyFragment) mFragment).changePager(1);
					animation = new TranslateAnimation(Utils.dipToPixels(this,
							0), Utils.dipToPixels(this, 100), 0f, 0f);
					animation.setDuration(300);
					animation.setFillAfter(true);
					title_jiantou.startAnimation(animation);
					title_party.setTextColor(Color.parseColor("#ffffff"));
					title_yaoyue.setTextColor(Color.parseColor("#ffb6b5"));
				}
			}

			break;

		// / 消息popwindows
		case R.id.msg_layout:
			if (!mChatPop.isShowing()) {
				mChatPop.showAsDropDown(findViewById(R.id.msg_layout));
			}
			break;

		case R.id.location_layout:
			intent = new Intent(this, PublishStateActivity.class);
			startActivity(intent);
			break;

		case R.id.loca_5:
			SettingUtils.getInstance().saveRangeLocation("5KM");
			if (mFragment != null && StateFragment.class.isInstance(mFragment)) {
				((StateFragment) mFragment).update(10);
				dot1.setBackgroundResource(R.drawable.buzhai_home_unread_msg_dot);
				dot2.setBackgroundResource(R.drawable.buzhai_home_msg_dot);
				dot4.setBackgroundResource(R.drawable.buzhai_home_msg_dot);
				mLocationPop.dismiss();
			}
			mLocation.setText("10KM");
			break;

		case R.id.loca_15:
			SettingUtils.getInstance().saveRangeLocation("50KM");
			if (mFragment != null && StateFragment.class.isInstance(mFragment)) {
				((StateFragment) mFragment).update(50);
				dot1.setBackgroundResource(R.drawable.buzhai_home_msg_dot);
				dot2.setBackgroundResource(R.drawable.buzhai_home_unread_msg_dot);
				dot4.setBackgroundResource(R.drawable.buzhai_home_msg_dot);
				mLocationPop.dismiss();
			}
			mLocation.setText("50KM");
			break;

		case R.id.loca_50:
			SettingUtils.getInstance().saveRangeLocation("5000KM");
			if (mFragment != null && StateFragment.class.isInstance(mFragment)) {
				((StateFragment) mFragment).update(0);
				dot1.setBackgroundResource(R.drawable.buzhai_home_msg_dot);
				dot2.setBackgroundResource(R.drawable.buzhai_home_msg_dot);
				dot4.setBackgroundResource(R.drawable.buzhai_home_unread_msg_dot);
				mLocationPop.dismiss();
			}
			mLocation.setText("全部  ");
			break;

		// / 消息pop内部事件
		case R.id.msg_pupwinds:

			if (mChatPop.isShowing()) {
				mChatPop.dismiss();
			}

			break;

		case R.id.lay_Zan:
			intent = new Intent(this, MsgListActivity.class);
			intent.putExtra("category", 1);
			startActivity(intent);
			mChatPop.dismiss();
			mLocationPop.dismiss();
			break;

		case R.id.lay_Ping:
			intent = new Intent(this, MsgListActivity.class);
			intent.putExtra("category", 2);
			startActivity(intent);
			mChatPop.dismiss();
			mLocationPop.dismiss();
			break;

		case R.id.lay_Party:
			intent = new Intent(this, MsgListActivity.class);
			intent.putExtra("category", 3);
			startActivity(intent);
			mChatPop.dismiss();
			mLocationPop.dismiss();
			break;
		default:
			break;
		}
	}

	public void gotoDianpingorPublish(int num, Intent intent) {
		if (SettingUtils.getInstance().getMySVip() == 1) {
			if (mPostAllParty.isShowing()) {
				mPostAllParty.dismiss();
			}

			if (num == 7) {
				intent = new Intent(this, DianPinActivity.class);
			} else {
				intent = new Intent(this, PublishHuoDongActivity.class);
			}
			intent.putExtra("category", num);
			startActivity(intent);
		} else {
			if (mPostAllParty.isShowing()) {
				mPostAllParty.dismiss();
			}
			showItemDialog();
		}
	}

	private void initMsgPopupWindow() {
		View view_chatPop = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindow_msg, null);
		mChatPop = new PopupWindow(view_chatPop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mChatPop.setBackgroundDrawable(new BitmapDrawable());
		mChatPop.setOutsideTouchable(true);
		mChatPop.setAnimationStyle(android.R.style.Animation_Dialog);
		mChatPop.update();
		mChatPop.setTouchable(true);
		mChatPop.setFocusable(true);
		mChatPop.setOnDismissListener(this);

		initMsgPopView(view_chatPop);
	}

	private void initPostAllParty() {
		View view_postAllPop = LayoutInflater.from(this).inflate(
				R.layout.activity_post_allparty, null);
		mPostAllParty = new PopupWindow(view_postAllPop,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPostAllParty.setBackgroundDrawable(new BitmapDrawable());
		mPostAllParty.setOutsideTouchable(true);
		mPostAllParty.setAnimationStyle(android.R.style.Animation_Dialog);
		mPostAllParty.update();
		mPostAllParty.setTouchable(true);
		mPostAllParty.setFocusable(true);
		mPostAllParty.setOnDismissListener(this);
		initPostAllPartyPopView(view_postAllPop);
	}

	private void initLocaPopupWindow() { // 初始化定位pop窗口
		View view_chatPop = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindow_location, null);
		mLocationPop = new PopupWindow(view_chatPop,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mLocationPop.setBackgroundDrawable(new BitmapDrawable());
		mLocationPop.setOutsideTouchable(true);
		mLocationPop.setAnimationStyle(android.R.style.Animation_Dialog);
		mLocationPop.update();
		mLocationPop.setTouchable(true);
		mLocationPop.setFocusable(true);
		mLocationPop.setOnDismissListener(this);

		initLocaPopView(view_chatPop);
	}

	@Override
	public void onDismiss() {
	}

	private void initMsgPopView(View view_chatPop) { // 消息pop初始化控件

		mMsgZan = (RelativeLayout) view_chatPop.findViewById(R.id.lay_Zan);
		mMsgPing = (RelativeLayout) view_chatPop.findViewById(R.id.lay_Ping);
		mMsgParty = (RelativeLayout) view_chatPop.findViewById(R.id.lay_Party);
		msg_pupwinds = (RelativeLayout) view_chatPop
				.findViewById(R.id.msg_pupwinds);

		mMsgZanDot = (ImageView) view_chatPop.findViewById(R.id.msg_zan_dot);
		mMsgPingDot = (ImageView) view_chatPop.findViewById(R.id.ping_tv_dot);
		mMsgPartyDot = (ImageView) view_chatPop
				.findViewById(R.id.party_tv_dot);

		mMsgZan.setOnClickListener(this);
		mMsgPing.setOnClickListener(this);
		mMsgParty.setOnClickListener(this);
		msg_pupwinds.setOnClickListener(this);
	}

	private void initLocaPopView(View view_LocaPop) { // 初始化定位pop窗口
		mLocation5 = (RelativeLayout) view_LocaPop.findViewById(R.id.loca_5); // 5km
		mLocation15 = (RelativeLayout) view_LocaPop.findViewById(R.id.loca_15);
		mLocation50 = (RelativeLayout) view_LocaPop.findViewById(R.id.loca_50);
		// 显示加了小圆点，
		dot1 = (ImageView) view_LocaPop.findViewById(R.id.dot1);
		dot2 = (ImageView) view_LocaPop.findViewById(R.id.dot2);
		dot4 = (ImageView) view_LocaPop.findViewById(R.id.dot4);
		mLocation5.setOnClickListener(this);
		mLocation15.setOnClickListener(this);
		mLocation50.setOnClickListener(this);
	}

	private void initPostAllPartyPopView(View view_postAllPop) {

		iv_diany = (ImageView) view_postAllPop.findViewById(R.id.iv_diany);
		iv_chif = (ImageView) view_postAllPop.findViewById(R.id.iv_chif);
		iv_changg = (ImageView) view_postAllPop.findViewById(R.id.iv_changg);
		iv_yund = (ImageView) view_postAllPop.findViewById(R.id.iv_yund);
		iv_liux = (ImageView) view_postAllPop.findViewById(R.id.iv_liux);
		iv_qit = (ImageView) view_postAllPop.findViewById(R.id.iv_qit);
		iv_popdismiss = (ImageView) view_postAllPop
				.findViewById(R.id.iv_popdismiss);
		tv_diany = (TextView) view_postAllPop.findViewById(R.id.tv_diany);
		tv_chif = (TextView) view_postAllPop.findViewById(R.id.tv_chif);
		tv_changg = (TextView) view_postAllPop.findViewById(R.id.tv_changg);
		tv_yund = (TextView) view_postAllPop.findViewById(R.id.tv_yund);
		tv_liux = (TextView) view_postAllPop.findViewById(R.id.tv_liux);
		tv_qit = (TextView) view_postAllPop.findViewById(R.id.tv_qit);

		iv_diany.setOnClickListener(this);
		iv_chif.setOnClickListener(this);
		iv_changg.setOnClickListener(this);
		iv_yund.setOnClickListener(this);
		iv_liux.setOnClickListener(this);
		iv_qit.setOnClickListener(this);
		iv_popdismiss.setOnClickListener(this);

		tv_diany.setOnClickListener(this);
		tv_chif.setOnClickListener(this);
		tv_changg.setOnClickListener(this);
		tv_yund.setOnClickListener(this);
		tv_liux.setOnClickListener(this);
		tv_qit.setOnClickListener(this);

	}

	/**
	 * 判断邀约和圈儿title显示
	 * 
	 * @param gone 为true时隐藏普通标题、显示邀约标题栏
	 */

	public void isgonePartyTitle(boolean gone) {
		if (!gone) {
			titleText.setVisibility(View.VISIBLE);
			title_partyly.setVisibility(View.GONE);

		} else {
			titleText.setVisibility(View.GONE);
			title_partyly.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param from
	 *            当前Fragment
	 * @param to
	 *            目标Fragment
	 * @param fromTab
	 *            当前Activity指定的Tab
	 * @param toTab
	 *            目标Fragment所在的Tab；根据fromTab与toTab的大小对比，决定动画效果的方向
	 */
	public void switchFragment(Fragment from, Fragment to, int fromTab,
			int toTab) {
		mPreviousFragment = to;
		FragmentTransaction transactionOne = mFm.beginTransaction()
				.setCustomAnimations(R.anim.umeng_fb_slide_in_from_right,
						R.anim.umeng_fb_slide_out_from_left);
		FragmentTransaction transactionTwo = mFm.beginTransaction()
				.setCustomAnimations(R.anim.umeng_fb_slide_in_from_left,
						R.anim.umeng_fb_slide_out_from_right);
		FragmentTransaction transaction;
		if (fromTab < toTab) {
			transaction = transactionOne;
		} else {
			transaction = transactionTwo;
		}
		if (!to.isAdded()) {
			if (from != null) {
				transaction.hide(from);
			}
			transaction.add(R.id.home_fragments, to);
			transaction.commit();
		} else {
			transaction.hide(from).show(to).commit();
		}
	}

	// 友盟注册
	public void umengRegister() {
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		MobclickAgent.onEvent(this, "register_" + msg);
	}

	// ==========================================================================
	// Location
	// ==========================================================================
	public void startLocationUpdate() {
		Constants.getLocation(this);
	}

	public void setLocation2Server() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.saveLocation2Server(HomeActivity.this);
			}
		}, DateUtils.getSendLatLngTime());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityExitReceiver.unregister();
		Constants.removeLocationManagerProxy();
		EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// 如果点击的是设置定位位置,不更新GPS
			if (!FLAG_ISREMOVEGPS) {
				Constants.getLocation(this);
				long now = System.currentTimeMillis();
				if ((now - SettingUtils.getInstance()
						.getLastLocationReportTime()) > 30 * 60 * 1000) {
					if (mFragment != null && mFragment instanceof PartyFragment) {
						((PartyFragment) mFragment).nextPage(false);
					} else if (mFragment != null
							&& mFragment instanceof StateFragment) {
						((StateFragment) mFragment).nextPage(false);
					}
				}
				SettingUtils.getInstance().saveLastLocationReportTime(
						System.currentTimeMillis());

			}
		} catch (Exception e) {
		}

		if (!DateUtils.is11_30to13()) {
			BApplication.accepterUserId = 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		buzhai_pop.setVisibility(View.VISIBLE);
		// 实时刷新聊天未读消息数目
		try {
			checkUnreadMessage();
			registerMsgBroadcast();// 动态注册消息接收通道
			SettingUtils.getInstance().saveLastLocationReportTime(
					System.currentTimeMillis());

			// 恢复环信事件监听
			EMChatManager
					.getInstance()
					.registerEventListener(
							this,
							new EMNotifierEvent.Event[] {
									EMNotifierEvent.Event.EventNewMessage,
									EMNotifierEvent.Event.EventOfflineMessage,
									EMNotifierEvent.Event.EventConversationListChanged });
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterMsgBroadcast();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Constants.removeLocationManagerProxy();
		SettingUtils.getInstance().saveLastLocationReportTime(
				System.currentTimeMillis());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bConsumed = true;
		Log.d(TAG, "onKeyDown " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "onKeyDown BACK");

			if (bQuit == true) {
				BApplication.mApp.getCacheManager().clearImageCache();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			} else {
				bQuit = true;
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(2, 2000);
			}

		} else {
			bConsumed = super.onKeyDown(keyCode, event);
		}
		return bConsumed;
	}

	// 点亮底栏
	private void updateViewBgColor() {
		switch (mCurrTab) {
		case 1:
			isgonePartyTitle(true);
			mPartyIV.setBackgroundResource(R.drawable.buzhai_home_party_down);
			mStateIV.setBackgroundResource(R.drawable.buzhai_home_state_up);
			mChatIV.setBackgroundResource(R.drawable.buzhai_home_chat_up);
			mMyIV.setBackgroundResource(R.drawable.buzhai_home_person_up);

			home_party_tv.setTextColor(Color.parseColor("#F73F2E"));
			home_state_tv.setTextColor(Color.parseColor("#B9B9B9"));
			home_chat_tv.setTextColor(Color.parseColor("#B9B9B9"));
			home_my_tv.setTextColor(Color.parseColor("#B9B9B9"));
			break;
		case 2:
			isgonePartyTitle(false);
			mPartyIV.setBackgroundResource(R.drawable.buzhai_home_party_up);
			mStateIV.setBackgroundResource(R.drawable.buzhai_home_state_down);
			mChatIV.setBackgroundResource(R.drawable.buzhai_home_chat_up);
			mMyIV.setBackgroundResource(R.drawable.buzhai_home_person_up);

			home_party_tv.setTextColor(Color.parseColor("#B9B9B9"));
			home_state_tv.setTextColor(Color.parseColor("#F73F2E"));
			home_chat_tv.setTextColor(Color.parseColor("#B9B9B9"));
			home_my_tv.setTextColor(Color.parseColor("#B9B9B9"));
			break;
		case 3:
			isgonePartyTitle(false);
			mPartyIV.setBackgroundResource(R.drawable.buzhai_home_party_up);
			mStateIV.setBackgroundResource(R.drawable.buzhai_home_state_up);
			mChatIV.setBackgroundResource(R.drawable.buzhai_home_chat_down);
			mMyIV.setBackgroundResource(R.drawable.buzhai_home_person_up);
			home_party_tv.setText("邀约");
			home_state_tv.setText("圈儿");

			home_party_tv.setTextColor(Color.parseColor("#B9B9B9"));
			home_state_tv.setTextColor(Color.parseColor("#B9B9B9"));
			home_chat_tv.setTextColor(Color.parseColor("#F73F2E"));
			home_my_tv.setTextColor(Color.parseColor("#B9B9B9"));

			break;
		case 4:
			isgonePartyTitle(false);
			mPartyIV.setBackgroundResource(R.drawable.buzhai_home_party_up);
			mStateIV.setBackgroundResource(R.drawable.buzhai_home_state_up);
			mChatIV.setBackgroundResource(R.drawable.buzhai_home_chat_up);
			mMyIV.setBackgroundResource(R.drawable.buzhai_home_person_down);
			home_party_tv.setText("邀约");
			home_state_tv.setText("圈儿");

			home_party_tv.setTextColor(Color.parseColor("#B9B9B9"));
			home_state_tv.setTextColor(Color.parseColor("#B9B9B9"));
			home_chat_tv.setTextColor(Color.parseColor("#B9B9B9"));
			home_my_tv.setTextColor(Color.parseColor("#F73F2E"));
			break;

		}
	}

	/**
	 * 实时刷新未读消息
	 */
	public void checkUnreadMessage() {
		int zanNotifyNum = ChatHistoryDbManager.getInstance(this)
				.findUnreadNotify(101);
		int pingNotifyNum = ChatHistoryDbManager.getInstance(this)
				.findUnreadNotify(102);
		int partyNotifyNum = ChatHistoryDbManager.getInstance(this)
				.findUnreadNotify(103);
		if ((zanNotifyNum + pingNotifyNum + partyNotifyNum) > 0) {
			unreadMsgDot.setVisibility(ImageView.VISIBLE);
		} else {
			unreadMsgDot.setVisibility(ImageView.INVISIBLE);
		}

		if (partyNotifyNum > 0) {
			mMsgPartyDot.setVisibility(ImageView.VISIBLE);
		} else {
			mMsgPartyDot.setVisibility(ImageView.INVISIBLE);
		}

		if (zanNotifyNum > 0) {
			mMsgZanDot.setVisibility(ImageView.VISIBLE);
		} else {
			mMsgZanDot.setVisibility(ImageView.INVISIBLE);
		}

		if (pingNotifyNum > 0) {
			mMsgPingDot.setVisibility(ImageView.VISIBLE);
		} else {
			mMsgPingDot.setVisibility(ImageView.INVISIBLE);
		}

		// 实时刷新聊天列表
		if (conversationListFragment != null) {
			conversationListFragment.refresh();
		}
		updateUnreadLabel(); // 刷新底栏未读消息数
	}

	// ==========================================================================
	// 动态注册一个接收消息的广播接收器
	// ==========================================================================
	public void registerMsgBroadcast() {
		IntentFilter intentFilter = new IntentFilter(
				"com.brilarix.buzhai.intent.action.updatepage");
		intentFilter.setPriority(999);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public void unregisterMsgBroadcast() {
		unregisterReceiver(broadcastReceiver);
	}

	private void showItemDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View mView = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindows_check_vip, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);

		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);

		TextView context = (TextView) mView.findViewById(R.id.content);
		context.setText(getResources().getString(R.string.dialog_party2));

		join.setText("成为精英会员");

		join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						VipActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 通讯录数据库保存登录用户contactlist
	 */
	public void saveContact2DB() {
		BApi.sharedAPI().getMyContacts(this, new BApi.BApiResponse() {

			@Override
			public void onResponseSuccess(String jsonReply) {
				try {
					ArrayList<ContactInfo> cInfos = new ArrayList<ContactInfo>();
					JSONObject obj = new JSONObject(jsonReply);
					JSONArray mStateArr = obj.getJSONArray("contacts");
					Gson gson = new Gson();
					for (int i = 0; i < mStateArr.length(); i++) {
						ContactInfo ciInfo = gson.fromJson(mStateArr.get(i)
								.toString(), ContactInfo.class);
						cInfos.add(ciInfo);
					}

					ContactDbManager db = ContactDbManager
							.getInstance(HomeActivity.this);
					db.saveContact(cInfos);
				} catch (JSONException e) {
					e.printStackTrace();
					MobclickAgent.reportError(HomeActivity.this, "出错"
							+ BApi.sharedAPI().getUserId());
				}

			}

			@Override
			public void onResponseFail(String jsonReply, int ret,
					String errorMessage) {
			}

			@Override
			public void onRequestFailed(String jsonReply) {
			}

			@Override
			public void onHit(String jsonReply) {
			}
		});
	}

	/**
	 * 环信事件回调
	 */
	@Override
	public void onEvent(com.easemob.EMNotifierEvent event) {
		LogUtil.i("==- hahaha    普通消息-- 0");
		EMMessage message = (EMMessage) event.getData();
		switch (event.getEvent()) {
		case EventNewMessage: // 普通消息到来

			if (!"997".equals(message.getUserName())
					&& !"998".equals(message.getUserName())
					&& !"999".equals(message.getUserName())) {

				if (!BApplication.ISCHATACTIVITY) {
					EaseUI.getInstance().getNotifier().onNewMsg(message);
				}
				refreshUIWithMessage(message);
			} else {
				try {
					EMContactManager.getInstance().deleteContact(
							message.getUserName());
					if (conversationListFragment != null) {
						conversationListFragment.refresh();
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				Easeutils.saveMSG(message);
			}
			break;
		case EventOfflineMessage: // 离线消息
			refreshUIWithMessage(message);
			break;
		case EventConversationListChanged: // 会话列表改变
			refreshUIWithMessage(message);
			break;
		default:
			break;
		}

	}

	/**
	 * 刷新页面
	 */
	private void refreshUIWithMessage(final EMMessage message) {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();

				// 刷新会话列表
				if (mFragment != null && mCurrTab == TAB_CHAT
						&& conversationListFragment != null) {
					conversationListFragment.refresh();
					try {
						EaseInfo ef = EaseDbManager.getInstance(
								BApplication.mContext).gethasUsernamse(
								message.getUserName());
						if (ef != null) {
							return;
						} else {
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									conversationListFragment.refresh();
								}
							}, 2000);
						}
					} catch (Exception e) {

					}
				}
			}
		});
	}

	/**
	 * 更新未读消息数
	 */
	public void updateUnreadLabel() {// bottom bar未读消息管理
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			unreadDot.setText(String.valueOf(count));
			unreadDot.setVisibility(View.VISIBLE);
		} else {
			unreadDot.setVisibility(View.INVISIBLE);
		}
	}
    
	public int getUnreadMsgCountTotal() {
		int chatroomUnreadMsgCount = 0;
		int unreadMsgCountTotal = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for (EMConversation conversation : EMChatManager.getInstance()
				.getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount
						+ conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (error != -1023) {
						if (error == -1014) {
							Easeutils.loginout(HomeActivity.this, "ss");
						} else {
							NetUtils.hasNetwork(HomeActivity.this);
						}
					}
				}
			});
		}
	}

}
