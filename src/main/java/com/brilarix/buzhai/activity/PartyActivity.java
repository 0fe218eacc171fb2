/*
 * Shows one party's details: the host's profile, the time, place and payment mode, the description
 * and the signup count. It also lets the user sign up and post replies with inline face images.
 * The party comes either as a serialized "json" extra or, given only an "id", from a BApi fetch;
 * both paths then run fullDate and updateReplyFragment. A ReplyListFragment shows the replies and
 * calls back through BaseReplyUtils. Signups and replies change mParty in place and set
 * is4PartyFragment, so leaving the screen hands the updated party back to the caller.
 */
package com.brilarix.buzhai.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.FaceAdapter;
import com.brilarix.buzhai.adapter.FacePageAdeapter;
import com.brilarix.buzhai.bean.PartyObjInfo;
import com.brilarix.buzhai.entity.BaoMingUserInfoObj;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.fragment.ReplyListFragment;
import com.brilarix.buzhai.utils.BaseReplyUtils;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.DirtyFilter;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.view.BorderScrollView;
import com.brilarix.buzhai.view.CircleImageView;
import com.brilarix.buzhai.view.CirclePageIndicator;
import com.brilarix.buzhai.view.VerticalImageSpan;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyActivity extends BaseFragmentActivity implements
		View.OnClickListener, BaseReplyUtils {

	private Button mBack;
	private CircleImageView mHeadPhotoIv;
	private TextView mUserName;
	private TextView mLocation;
	private TextView mBusinessLogo;
	private TextView mCompany;
	private TextView mAge;
	private TextView mDegree;

	private TextView mContent;
	private TextView mPartyTime;
	private TextView mPartyAddress;
	private TextView mPartyPerson;
	private TextView mBaoMing;
	/**
	 * Party being shown; null until the intent extra is read or the fetch succeeds, so the click
	 * handlers check it first.
	 */
	private PartyObjInfo mParty;

	/**
	 * When true, leaving by the back button or back key returns mParty with result code 234; a
	 * successful signup or reply sets it.
	 */
	private boolean is4PartyFragment = false;
	
	private ImageView mReplyIv;
	private EditText mMsgEt;
	private ImageView mFaceBtn;
	private ViewPager faceViewPager;
	private LinearLayout faceLinearLayout;
	private InputMethodManager imm;
	private LinearLayout mReplyLayout;
	private BorderScrollView mScrollView;
	private LinearLayout ll_findPeople;
	/**
	 * Collects signup entries built locally after a successful signup in this screen.
	 */
	private final ArrayList<BaoMingUserInfoObj> mZanArray = new ArrayList<BaoMingUserInfoObj>();

	private ReplyListFragment mReplyListFragment; // 社区评论列表
	private FragmentManager mFm; // 社区评论页面
	/**
	 * Target of the next reply: set by updateReplyInput, and 0 at start and after a successful
	 * reply.
	 */
	private long atOthersId; // 回复的Id

	// 表情
	private FaceQQ mFace;
	/**
	 * Face codes in the face map's key order; index n matches the n-th value of the same map,
	 * which getGridView relies on.
	 */
	private List<String> keys;
	private DirtyFilter mFilter; // 敏感词汇过滤器

	/**
	 * Selected face page, kept by the page listener and used to turn a grid position into a face
	 * index.
	 */
	private int currentPage = 0;
	
	private ProgressDialog mProgressDialog; // 等待进度条
	private TextView authstatus;
	private ImageView gender_logo; 
	private ImageView vip_logo;
	private TextView content_start;
	private TextView personPay; 
	private TextView job;
	private TextView partyNum;
	private LinearLayout ll_replys;
	private LinearLayout bottom_bt;
	private LinearLayout share_logo;
	private LinearLayout ll_share_wechat;
	private LinearLayout ll_share_friend;
	private LinearLayout ll_share_weibo;
	private TextView tv_share;
	private TextView tv_share_tv;
	private TextView tv_pilun;
	private TextView tv_pilun_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzhai_activity_party);
		mFm = getSupportFragmentManager();
		mFilter = new DirtyFilter(this);
		initView();
		initQQFace();
		// A passed-in party skips the network fetch; otherwise the "id" extra is required.
		if (getIntent().hasExtra("json")) {
			try {
				mParty = (PartyObjInfo) getIntent().getSerializableExtra("json");
				is4PartyFragment = getIntent().getBooleanExtra("partfragment", false);
				// The flag is forced to false, so a result is returned only after a later signup
				// or reply on this screen.
				is4PartyFragment = false;
				fullDate();
				updateReplyFragment();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String id = getIntent().getExtras().getString("id");
			getPartyInfo(id);
		}
	}
	private void getPartyInfo(String id){
		// Cancelable by back but not by an outside touch; every callback path dismisses it.
		mProgressDialog  = ProgressDialog.show(this, null, "正在获取信息", true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		BApi.sharedAPI().getPartyInfo(this, id, new BApi.BApiResponse() {
			
			@Override
			public void onResponseSuccess(String jsonReply) {
				mProgressDialog.dismiss();
				try {
					// The party sits under the "activity" key of the reply and is mapped onto
					// PartyObjInfo by Gson.
					JSONObject obj = (new JSONObject(jsonReply)).getJSONObject("activity");
					Gson gson = new Gson();
					mParty = gson.fromJson(obj.toString(), PartyObjInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if parsing threw, in which case mParty keeps its earlier value.
				fullDate();
				updateReplyFragment();
			}
			
			@Override
			public void onResponseFail(String jsonReply, int ret, String errorMessage) {
				mProgressDialog.dismiss();
			}
			
			@Override
			public void onRequestFailed(String jsonReply) {
				mProgressDialog.dismiss();
			}
			
			@Override
			public void onHit(String jsonReply) {
				
			}
		});
		
	}
	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mScrollView = (BorderScrollView) findViewById(R.id.scroll);
		
		// One-shot listener: after the first layout pass it scrolls to the top and removes itself,
		// so later layouts keep the user's scroll position.
		mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
				mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		mBack = (Button) findViewById(R.id.back);
		mHeadPhotoIv = (CircleImageView) findViewById(R.id.headphoto);
		mUserName = (TextView) findViewById(R.id.name_tv);
		mBusinessLogo = (TextView) findViewById(R.id.business_logo);
		mLocation = (TextView) findViewById(R.id.location);
		mCompany = (TextView) findViewById(R.id.company_tv);
		mAge = (TextView) findViewById(R.id.age);
		mDegree = (TextView) findViewById(R.id.degree);
		mContent = (TextView) findViewById(R.id.content);
		content_start = (TextView) findViewById(R.id.content_start);
		mPartyTime = (TextView) findViewById(R.id.partyTime);
		mPartyAddress = (TextView) findViewById(R.id.partyAddress);
		mPartyPerson = (TextView) findViewById(R.id.partyPerson);
		mBaoMing = (TextView) findViewById(R.id.baoming);
		mReplyIv = (ImageView) findViewById(R.id.send);
		mMsgEt = (EditText) findViewById(R.id.reply_input);
		faceViewPager = (ViewPager) findViewById(R.id.face_pager);
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
		mReplyLayout = (LinearLayout) findViewById(R.id.relpy_layout);
		mFaceBtn = (ImageView) findViewById(R.id.face_btn);
		gender_logo = (ImageView) findViewById(R.id.gender_logo);
		vip_logo = (ImageView) findViewById(R.id.vip_logo);
		personPay = (TextView) findViewById(R.id.personPay);
		job = (TextView) findViewById(R.id.job);
		partyNum = (TextView) findViewById(R.id.partyNum);
		authstatus = (TextView) findViewById(R.id.authstatus);
		ll_replys = (LinearLayout) findViewById(R.id.ll_replybtn);
		share_logo = (LinearLayout) findViewById(R.id.share_logo);
		bottom_bt = (LinearLayout) findViewById(R.id.bottom_bt);
		
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_pilun = (TextView) findViewById(R.id.tv_pilun);
		tv_share_tv = (TextView) findViewById(R.id.tv_share_tv);
		tv_pilun_tv = (TextView) findViewById(R.id.tv_pilun_tv);	
		
		ll_share_friend = (LinearLayout) findViewById(R.id.ll_share_friend);
		ll_share_weibo = (LinearLayout) findViewById(R.id.ll_share_weibo);
		ll_findPeople = (LinearLayout) findViewById(R.id.ll_findPeople);
		ll_share_wechat = (LinearLayout) findViewById(R.id.ll_share_wechat);
		
		ll_share_friend.setOnClickListener(this);
		ll_share_weibo.setOnClickListener(this);
		ll_findPeople.setOnClickListener(this);
		ll_share_wechat.setOnClickListener(this);
		
		// 隐藏分享入口
		tv_share.setVisibility(View.GONE);
		tv_share_tv.setVisibility(View.GONE);
		tv_share.setOnClickListener(this);
		tv_pilun.setOnClickListener(this);
		
		tv_share_tv.setOnClickListener(this);
		tv_pilun_tv.setOnClickListener(this);
		
		// Starts in the default state with only the bottom button bar shown.
		setLinearLayoutView(1);
		
		mBack.setOnClickListener(this);
		mFaceBtn.setOnClickListener(this);
		mReplyIv.setOnClickListener(this);
		mHeadPhotoIv.setOnClickListener(this);
	}
	/**
	 * 1：默认布局    2：评论布局  3：分享布局
	 */
	private void setLinearLayoutView(int num){
		// Shows exactly one of the reply bar, the share panel and the bottom bar; any other number
		// leaves visibility unchanged.
		if (num == 1) {
			ll_replys.setVisibility(View.GONE);
			share_logo.setVisibility(View.GONE);
			bottom_bt.setVisibility(View.VISIBLE);
		}else if (num == 2) {
			ll_replys.setVisibility(View.VISIBLE);
			share_logo.setVisibility(View.GONE);
			bottom_bt.setVisibility(View.GONE);
		}else if (num == 3) {
			ll_replys.setVisibility(View.GONE);
			share_logo.setVisibility(View.VISIBLE);
			bottom_bt.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化QQ表情
	 */
	private void initQQFace() {
		mFace = new FaceQQ();
		Set<String> keySet = mFace.getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);

		List<View> mList = new ArrayList<View>();
		// Pages hold 20 faces each and the count is rounded up; with 105 faces, 105 % 20 is 5, so
		// 105 / 20 + 1 = 6 pages.
		int size = (mFace.getFaceMap().size() % 20 == 0) ? mFace.getFaceMap()
				.size() / 20 : mFace.getFaceMap().size() / 20 + 1;
		for (int i = 0; i < size; i++) {
			GridView view = getGridView(i);
			mList.add(view);
		}

		FacePageAdeapter adapter = new FacePageAdeapter(mList);
		faceViewPager.setAdapter(adapter);
		// currentPage is 0 here, so the pager opens on the first page.
		faceViewPager.setCurrentItem(currentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();

		// The face panel starts hidden; faceWordChange toggles it.
		faceLinearLayout.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 创建一页表情的GridView
	 * 
	 * @param i
	 *            页码
	 * @return 该页的GridView对象
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		// 7 columns; the FaceAdapter page lays out 20 faces plus a delete cell at position 20.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(0);
		gv.setVerticalSpacing(0);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Delete cell: removes a whole "[...]" code when the cursor sits right after "]",
				// else one character.
				if (position == 20) {
					// 这是删除的触发事件
					int selection = mMsgEt.getSelectionStart();
					String sub = mMsgEt.getText().toString();
					if (selection > 0) {
						String text = sub.substring(selection - 1, selection);
						// Example: text "hi[smile]" with the cursor at 9 gives "]" before it,
						// lastIndexOf("[", 8) is 2, and delete(2, 9) leaves "hi".
						if ("]".equals(text) && sub.lastIndexOf("[", selection - 1) >= 0) {
							int start = sub.lastIndexOf("[", selection - 1);
							int end = selection;
							mMsgEt.getText().delete(start, end);
						} else {
							mMsgEt.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// Global face index; position 3 on page 2 gives 2 * 20 + 3 = 43, used for both
					// the image value and the key.
					int count = currentPage * 20 + position;
					WeakReference<Bitmap> bitmap = ImageUtils
							.readBitMapFromResource(PartyActivity.this,
									(Integer) mFace.getFaceMap().values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.get().getHeight();
						int rawWidth = bitmap.get().getWidth();

						int newHeight = 40;
						int newWidth = 40;
						// 按比例缩放表情图
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;

						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);

						Bitmap newBitmap = Bitmap.createBitmap(bitmap.get(), 0,
								0, rawWidth, rawHeigh, matrix, true);
						if (newBitmap != null) {
							SoftReference<Bitmap> srf = new SoftReference<Bitmap>(newBitmap);
							VerticalImageSpan imageSpan = new VerticalImageSpan(
									PartyActivity.this, srf.get(), 1);
							String emojiStr = keys.get(count);
							SpannableString spannableString = new SpannableString(
									emojiStr);
							// The span covers only the bracketed part of the code, so the EditText
							// shows the image while its text still holds the code that gets sent.
							spannableString.setSpan(imageSpan,
									emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The image code is appended at the end of the text, whatever the
							// cursor position.
							mMsgEt.append(spannableString);
						}
					} else {
						// Without a bitmap the plain code is inserted at the cursor, and the
						// cursor moves just past it.
						String ori = mMsgEt.getText().toString();
						int index = mMsgEt.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(count));
						mMsgEt.setText(stringBuilder.toString());
						mMsgEt.setSelection(index
								+ keys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * 禁止表情页GridView滑动
	 */
	private View.OnTouchListener forbidenScroll() {
		// Consumes ACTION_MOVE so the grid cannot scroll inside its page; other events return
		// false so taps still reach the item click listener.
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	/** 填充数据 */
	private void fullDate() {
		TextHelp.setImageHead(mParty.getHeadPhotoUrl(),
				SettingUtils.getInstance().getMyrawHeaderUrl(),
				mParty.getGender(), mHeadPhotoIv, this);

		mUserName.setText(mParty.getUsername());
		mCompany.setText(mParty.getCompany());
		// Age is shown as the number followed by the years suffix.
		mAge.setText(mParty.getAge() + "岁");
		// Degree values above 5 map to the top label; smaller values index Constants.degrees. The
		// degree view is hidden right after either way.
		if (mParty.getDegree() > 5) {
			mDegree.setText("博士后");
		} else {
			mDegree.setText(Constants.degrees[mParty.getDegree()]);
		}
		mDegree.setVisibility(View.GONE);
		TextHelp.setIsmenOrWumen(gender_logo, mParty.getGender());
		mCompany.setVisibility(View.GONE);
		mAge.setVisibility(View.VISIBLE);
		mDegree.setVisibility(View.GONE);
		// Raw content is shown first; the later branch either hides the view or sets it again from
		// the cleaned text.
		mContent.setText(mParty.getContent());
		TextHelp.setPartyTime(mPartyTime, mParty);
		if (mParty.getCantingAddress() == null || ("").equals(mParty.getCantingAddress())) {
			mPartyAddress.setText("暂时未定");
		} else {
			mPartyAddress.setText(mParty.getCantingAddress());
		}
		// Pay type 0, 1 and 2 each get a label; any other value leaves personPay's layout text.
		if (mParty.getPayType() == 0) {
			personPay.setText("AA");
		}else if (mParty.getPayType() == 1) {
			personPay.setText("我请客");
		}else if (mParty.getPayType() == 2) {
			personPay.setText("求请客");
		}
		TextHelp.setLeftGenderParty(this, mPartyPerson, mParty.getWho());
		// An overdue party gets a grey "expired" label and no click listener. For other parties
		// the host sees no button, and everyone else gets an "applied" or "apply" button that goes
		// to onClick.
		if (mParty.getIsOverdue() == 1) {
			mBaoMing.setBackgroundColor(Color.parseColor("#949494"));
			mBaoMing.setText("已过期");
		}else {
			if (mParty.getUserId() == BApi.sharedAPI().getUserId()) {
				mBaoMing.setVisibility(View.GONE);
			}else if (mParty.isBaoMing()) {
				mBaoMing.setBackgroundColor(Color.parseColor("#669999"));
				mBaoMing.setText("已报名");
				mBaoMing.setOnClickListener(this);
			} else if (!mParty.isBaoMing()) {
				mBaoMing.setText("报名");
				mBaoMing.setBackgroundColor(Color.parseColor("#F73F3E"));
				mBaoMing.setOnClickListener(this);
			}
		}
		
		
		TextHelp.setLocation(mLocation, mParty.getLat1E6(), mParty.getLon1E6());
		TextHelp.setBussin(mBusinessLogo, mParty.getBusiness());
		TextHelp.setTextLimit(job, mParty.getPosition()); //工作
		
		// Shows the server-side signup count; a signup here updates the view and mParty
		// separately.
		partyNum.setText(mParty.getApplyNumber()+"");
		// The auth badge is only ever hidden here, never made visible.
		if (!mParty.isAuthStatus()) {
			authstatus.setVisibility(View.GONE);
		}
		if (mParty.getSvip() == 1) {
			vip_logo.setVisibility(View.VISIBLE);
		}else {
			vip_logo.setVisibility(View.GONE);
		}
		
		if (mParty.getContent() == null || "".equals(mParty.getContent())) {
			mContent.setVisibility(View.GONE);
			content_start.setVisibility(View.GONE);
		}else {
			//去除内容开头的空行
			String context = mParty.getContent().trim();
			//如果是以//n//n开头的话
			if (context.startsWith("//n//n")){
				context = context.substring(6, context.length());
			}
			if (context.startsWith("/r/n")){
				context = context.substring(4, context.length());
			}
			TextHelp.setPartyContent(mContent,context,this);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			if (is4PartyFragment) {
				Intent i = new Intent();
				// Hands the possibly updated party back to the opener under the same "json" key
				// that onCreate reads.
				i.putExtra("json", mParty);
				setResult(234, i);
			}
			finish();
			break;
		case R.id.face_btn:
			faceWordChange();
			break;
		case R.id.baoming:
			if (mParty == null) {
				break;
			}
			setLinearLayoutView(1);
			// An existing signup only toasts; a new signup needs SVIP status (1) or ID
			// authentication, otherwise showItemDialog offers verification.
			if (mParty.isBaoMing()) {
				Toast.makeText(this, "已经报过名啦", Toast.LENGTH_SHORT).show();
			}else {
				if (SettingUtils.getInstance().getMySVip() == 1 || SettingUtils.getInstance().getIdAuth() == true) {
						mProgressDialog = ProgressDialog.show(this, null, "正在报名", true,true);
						// Disabled so the request cannot be sent twice; it is re-enabled only on
						// failure, so after success it stays disabled.
						mBaoMing.setEnabled(false);
						BApi.sharedAPI().baomingParty(this, mParty.getId(), new BApi.BApiResponse() {
							
							public void onResponseSuccess(String jsonReply) {
								mProgressDialog.dismiss();
								mBaoMing.setBackgroundResource(R.drawable.buzhai_shape_party_yibming_bg);
								mBaoMing.setText("已报名");						
								// Displays the old count + 1 before mParty is incremented below;
								// swapping these steps would show the count twice incremented.
								partyNum.setText(mParty.getApplyNumber()+1+"");
								// Builds a local entry for the current user from stored settings,
								// since the reply is not parsed.
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("name", SettingUtils.getInstance().getMyUsername());
									jsonObject.put("applyUserId", SettingUtils.getInstance().getMyUserId());
									jsonObject.put("applierHeadPhotoUrl", SettingUtils.getInstance().getMyHeaderUrl());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								BaoMingUserInfoObj baoMingUserInfoObj = new BaoMingUserInfoObj(jsonObject);
								mZanArray.add(baoMingUserInfoObj);
								mParty.setBaoMing(true);
								mParty.setApplyNumber(mParty.getApplyNumber()+1);
								Toast.makeText(PartyActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
								is4PartyFragment = true;
							}
							
							public void onResponseFail(String jsonReply, int ret, String errorMessage) {
								mBaoMing.setEnabled(true);
								mProgressDialog.dismiss();
								// Code 1102 opens the head-photo dialog instead of the generic
								// failure toast.
								if (ret == 1102) {
									// 显示头像框
									DialogUtils.showHeadDialog(PartyActivity.this, false);
								} else {
									Toast.makeText(PartyActivity.this, "报名失败了，再试一次吧", Toast.LENGTH_SHORT).show();
								}
							}
							
							public void onRequestFailed(String jsonReply) {
								mBaoMing.setEnabled(true);
								mProgressDialog.dismiss();
								Toast.makeText(PartyActivity.this, "报名失败了，再试一次吧", Toast.LENGTH_SHORT).show();

							}
							
							@Override
							public void onHit(String jsonReply) {
								
							}
						});
				} else {
                  showItemDialog();
				}
			}
			break;
		case R.id.reply_input:
			// Opening the keyboard closes the face panel so the two don't stack.
			imm.showSoftInput(mMsgEt, 0);
			if (faceLinearLayout.getVisibility() == View.VISIBLE) {
				faceLinearLayout.setVisibility(View.GONE);
			}
			 
			break;
		case R.id.send:
			setLinearLayoutView(1);
			imm.hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
			faceLinearLayout.setVisibility(View.GONE);
			// 回复party
			replySubject();
			break;
		case R.id.headphoto:
			if (mParty == null) {
				break;
			}
			// The host's own avatar opens profile editing. Other profiles open only when
			// DialogUtils.isNull finds the user's own company, school and business filled in;
			// otherwise an edit prompt is shown.
			if (mParty.getUserId() == BApi.sharedAPI().getUserId()) {
				Intent intent= new Intent(this, EditActivity.class);
				startActivity(intent);
			}else {
				//判断参数是否完善
				String company = SettingUtils.getInstance().getCompany();
				// getBusiness() is used as an index into Constants.businessArray.
				String bussiness = Constants.businessArray[SettingUtils.getInstance().getBusiness()];
				
				String school = SettingUtils.getInstance().getSchool();
				if (DialogUtils.isNull(company, school, bussiness)) {
					DialogUtils.show2EditDialog(this, false, company, school);
				} else {
					UserInfoActivity.startMe(this, mParty.getUserId());
				}
			}
			break;
		case R.id.share_friend:
			setLinearLayoutView(1);
			break;
		case R.id.tv_share:
		case R.id.tv_share_tv:
			//分享
			setLinearLayoutView(3);
			break;
		case R.id.tv_pilun:
		case R.id.tv_pilun_tv:
			setLinearLayoutView(2);
			break;
		case R.id.ll_share_wechat:
			setLinearLayoutView(1);
			break;
		case R.id.ll_share_friend:
			setLinearLayoutView(1);
			break;
		case R.id.ll_share_weibo:
			setLinearLayoutView(1);
			break;
		case R.id.ll_findPeople:
			setLinearLayoutView(1);
			break;

		default:
			break;
		}
	}

	private void faceWordChange() {
		// Hides the keyboard and waits 80 ms on this thread before showing the panel; a second
		// press hides the panel again.
		if (faceLinearLayout.getVisibility() != View.VISIBLE) {
			imm.hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			faceLinearLayout.setVisibility(View.VISIBLE);
		} else {
			faceLinearLayout.setVisibility(View.GONE);
		}
	}

	private void replySubject() {
		if (mParty == null) {
			return;
		}
		// Whitespace-only input is treated as empty and sends nothing.
		String input = mMsgEt.getText().toString().trim();
		if (!TextUtils.isEmpty(input)) {  
			// isDirty returns the matched sensitive word, which is shown in the toast, or null
			// when the text passes.
			String dirty = mFilter.isDirty(input);
			if (dirty != null) {
				Toast.makeText(this, "请勿回复敏感文字" + dirty, Toast.LENGTH_SHORT).show();
			} else {
				mReplyIv.setEnabled(false);
				// Local dialog, cancelable by back, dismissed on every callback path once still
				// showing.
				final ProgressDialog dialog = ProgressDialog.show(this, null, null, true, true);
				BApi.sharedAPI().replyParty(this, mParty.getId(), input, atOthersId, mParty.getUserId(), new BApi.BApiResponse() {
					
					public void onResponseSuccess(String jsonReply) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						setLinearLayoutView(1);
						if (mReplyListFragment != null) {
							// Reloads the reply list so the new reply appears.
							mReplyListFragment.refresh();
						}
						mReplyIv.setEnabled(true);
						// Clears the reply target so the next reply goes to the party itself.
						atOthersId = 0;
						mMsgEt.setText(null);
						imm.hideSoftInputFromWindow(
								mMsgEt.getWindowToken(), 0);
						faceLinearLayout.setVisibility(View.GONE);
						// Bumps only the local reply count; it is returned to the caller via
						// is4PartyFragment.
						mParty.setReplyNumber(mParty.getReplyNumber() + 1);
						Toast.makeText(PartyActivity.this, "回复成功",
								Toast.LENGTH_SHORT).show();
						is4PartyFragment = true;
					}
					
					public void onResponseFail(String jsonReply, int ret, String errorMessage) {
						setLinearLayoutView(1);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Code 1102 shows the head-photo dialog; every failure path re-enables the
						// send button.
						if (ret == 1102) {
							// 显示头像框
							DialogUtils.showHeadDialog(PartyActivity.this, false);
							mReplyIv.setEnabled(true);
						}else {
							Toast.makeText(PartyActivity.this, "回复失败",
									Toast.LENGTH_SHORT).show();
							mReplyIv.setEnabled(true);
						}
					}
					
					public void onRequestFailed(String jsonReply) {
						setLinearLayoutView(1);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}					
						Toast.makeText(PartyActivity.this, "回复失败",
								Toast.LENGTH_SHORT).show();
						mReplyIv.setEnabled(true);
					}
					
					@Override
					public void onHit(String jsonReply) {
						
					}
				});
			}	
		}
	}
	/**
	 * 更新评论列表
	 */
	private void updateReplyFragment() {
		// Needs mParty set. The reply area stays hidden until the fragment calls
		// showReplies(true).
		mReplyLayout.setVisibility(View.GONE);
		mReplyListFragment = new ReplyListFragment();
		Bundle args = new Bundle();
		args.putString("id", mParty.getId());
		// Passes the party id and function 1 to the fragment; replace swaps out any earlier list
		// in the same container.
		args.putInt("function", 1);
		mReplyListFragment.setArguments(args);
		LogUtil.i("==- json"+mParty.getId());
		FragmentTransaction ft = mFm.beginTransaction();
		ft.disallowAddToBackStack();
		ft.replace(R.id.reply_fragment, mReplyListFragment);
		ft.commit();
	}

	 /** 更新评论回复 */
	@Override
	public void updateReplyInput(String text, long ReplyerId) {
		// Called by the reply list: the next send goes to ReplyerId, and the given text is
		// prefilled.
		atOthersId = ReplyerId;
		mMsgEt.setText(text);
		// Moves the cursor to the end so typing continues after the prefilled text.
		if (mMsgEt.getText() instanceof Spannable) {
			Spannable spanText = (Spannable) mMsgEt.getText();
			Selection.setSelection(spanText, mMsgEt.getText().length());
		}

	}
 /** 更新评论数量 */
	@Override
	public void updateReplyNumber(int number) {
	}
 /** 显示评论列表 */
	@Override
	public void showReplies(boolean show) {
		if (show) {
			mReplyLayout.setVisibility(View.VISIBLE);
		} else {
			mReplyLayout.setVisibility(View.GONE);
		}

	}
	 
	@Override
	public void addScrollViewListener() {
		// Debounces reaching the bottom: each onBottom drops the pending message and reposts it
		// 200 ms later, so the fragment loads more only once events stop for 200 ms.
		mScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {
					public void onTop() {
					}

					public void onBottom() {
						mTimeoutHandler.removeMessages(0);
						mTimeoutHandler.sendEmptyMessageDelayed(0, 200);
					}
				});
	}
	@SuppressLint("HandlerLeak")
	private final Handler mTimeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mReplyListFragment != null) {
					mReplyListFragment.onScrollBottom();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void updateApplied(boolean b) {
		
	}
	private void showItemDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View mView;
		mView = LayoutInflater.from(this).inflate(
				R.layout.buzhai_popupwindows_check_vip, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView on the window, so the dialog's own layout is already
		// installed and the custom view then replaces it.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogStyle);

		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);

		join.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "join" opens AutonymActivity and closes this screen without returning a result;
				// "know" only closes the dialog.
				Intent intent = new Intent(PartyActivity.this, AutonymActivity.class);
				PartyActivity.this.startActivity(intent);
				dialog.dismiss();
				PartyActivity.this.finish();
			}
		});
		know.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button: returns the party with code 234 when the flag is set, then lets
		// the default handling finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && is4PartyFragment ) {
			Intent i = new Intent();
			i.putExtra("json", mParty);
			setResult(234, i);
		}
		 return super.onKeyDown(keyCode, event);
	}
	
}
