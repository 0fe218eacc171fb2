/*
 * Shows a two-page pager of activities: page 0 lists user activities under a rotating banner of
 * official ones, and page 1 lists offline activities under a meal-matching header. Refreshing or
 * loading more runs nextPage. It reads the last known location, starts initRightDate for page 1
 * and requests one page of activities. Entries with userId 1000 that are not overdue go into heads
 * and all others go into mPartyArray, then setListView rebuilds the headers. A Timer posts a
 * message every 5 seconds to the handler, which advances the banner. Returning from PartyActivity
 * with RESULT_FORTPARTYACTIVITY replaces the edited row in place.
 */
package com.brilarix.buzhai.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.BuzhaiYueFChoseWait;
import com.brilarix.buzhai.activity.BuzhaiYueFFeedbackMenActivity;
import com.brilarix.buzhai.activity.BuzhaiYueFMenMainActivity;
import com.brilarix.buzhai.activity.BuzhaiYueFWuMenMainActivity;
import com.brilarix.buzhai.activity.BuzhaiYuefFeedbackMenfailActivity;
import com.brilarix.buzhai.activity.BuzhaiYuefFeedbackWuMenActivity;
import com.brilarix.buzhai.activity.EditActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.PartyActivity;
import com.brilarix.buzhai.activity.PartyGuanFangActivity;
import com.brilarix.buzhai.activity.PublishHuoDongActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.activity.VipActivity;
import com.brilarix.buzhai.adapter.PartyAdapter;
import com.brilarix.buzhai.adapter.PartyBannerAdapter;
import com.brilarix.buzhai.adapter.PartyfraPagerAdapter;
import com.brilarix.buzhai.bean.PartyObjInfo;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.Utils;
import com.brilarix.buzhai.view.ChildViewPager;
import com.brilarix.buzhai.view.CustomPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the refresh and load-more listener for both lists, the item-click listener for page 0,
 * the row-part click listener for PartyAdapter and the single-tap listener for the banner pager.
 */
public class PartyFragment extends Fragment implements
		CustomPullRefreshListView.OnRefreshListener,
		CustomPullRefreshListView.OnLoadMoreListener,
		AdapterView.OnItemClickListener,
		PartyAdapter.PartyItemclickListener,
		ChildViewPager.OnSingleTouchListener {

	/**
	 * Root view inflated in onCreateView; initView looks up every child in it, so
	 * onActivityCreated must come after onCreateView.
	 */
	private View view;

	/* 第一页列表的头部视图 */
	private View view1;
	/**
	 * Last inflated banner header; each setHeadView call replaces it.
	 */
	private View view_head;
	/**
	 * 重新点击看板娘
	 */
	private View view_headyuef;

	/**
	 * 轮番图
	 */
	private ChildViewPager adViewPager;

	/**
	 * 轮番图小点
	 */
	private List<View> dots;
	/**
	 * 轮番图下放盛放小点
	 */
	private LinearLayout ll_dots;
	/**
	 * 轮番图展示片
	 */
	private List<ImageView> imageViews;

	/**
	 * Set in onActivityCreated; the cast throws ClassCastException if the host activity is not a
	 * HomeActivity.
	 */
	private HomeActivity mActivity;
	/**
	 * 轮番图左下角活动状态
	 */
	private TextView tv_date;
	/**
	 * 重新点击看板娘
	 */
	private TextView tv_check;
	/**
	 * Hidden in initFootView; when shown, a tap opens VipActivity.
	 */
	private TextView mFooterView;
	private CustomPullRefreshListView mListView;
	private PartyAdapter partyAdapter;
	/**
	 * Request code for PartyActivity; onActivityResult acts only when it matches and the result
	 * code is RESULT_FORTPARTYACTIVITY.
	 */
	public static final int GO_PARTYACTIVITY = 123;
	/**
	 * 1-based page number sent to the server; onRefresh resets it to 1 and each parsed response
	 * increments it, and only page 1 clears the lists.
	 */
	private int cur_pager = 1;

	/**
	 * 定位
	 */
	private AMapLocation mMyLocation;

	private ProgressDialog mProgressDialog;

	/**
	 * Non-official rows shown by partyAdapter; in mListView their positions are offset by 2
	 * because of the two header rows.
	 */
	private final ArrayList<PartyObjInfo> mPartyArray = new ArrayList<PartyObjInfo>();
	/**
	 * Banner entries; MyAdapter, the timer handler and onSingleTouch all index into this list.
	 */
	private final ArrayList<PartyObjInfo> heads = new ArrayList<PartyObjInfo>();
	public static final int RESULT_FORTPARTYACTIVITY = 234;

	/**
	 * Chooses which completion call loadOrRefreshComplete makes on mListView.
	 */
	int loadType; // 0下拉刷新 1加载更多
	/**
	 * 服务器给 我们讲判断活动是否开放，这个参数维护一下
	 */
	public static boolean is_statuflash = false;
	/**
	 * 从partyActivity出来 不需要刷新数据
	 */
	public static boolean is_goother = false;

	/** 多图頭條body部分 */
	public ViewPager vp_contect;

	private java.util.List<View> views = new ArrayList<View>();

	private CustomPullRefreshListView user_banner;

	/**
	 * 首次显示时需要刷新
	 */
	private boolean isRefresh = true;

	/**
	 * 判断经纬度 重0，0获取还是已经获取
	 */
	private boolean is_locationnow = true;
	/**
	 * Set by setHeadView; onResume restarts the timer only when this is true.
	 */
	private boolean ishasHeadPic;
	/**
	 * Taken from any successful activity response that carries the key; setListView passes it into
	 * the page-1 header.
	 */
	private int wuCanPartnerId;
	private int wuCanStatus;
	/**
	 * Restaurant fields from the latest response that had them; only status 7 in gotoYuefActivity
	 * forwards them.
	 */
	private String cantingUrl;
	private String cantingName;
	private String cantingAddress;
	private String name;
	/**
	 * Degrees from the last location fix, or 0 and 0 when there is none; nextPage sends them
	 * multiplied by 1e6.
	 */
	private double longitude;
	private double latitude;
	/**
	 * 下拉恒一次就setlistview
	 */
	private int headsNum = 0;
	/** 当前轮番下标 **/
	private int currentItem = 0;
	/** 翻页时执行的动画 **/
	private TranslateAnimation animation;
	/** 定时器 **/
	Timer timer = null;

	/**
	 * 跳转到活动详情的条目下标
	 */
	private int index_gotoPartyActivity = -1;
	/**
	 * 第一次设置头部轮番图
	 */
	private boolean isFirstCome = true;

	/** 更新定时器 **/
	TimerTask timerTask = null;

	/**
	 * 轮番图
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs the fragment,
		// so the page change runs there and not on the timer thread.
		public void handleMessage(Message msg) {
			// 切换轮番图
			if (adViewPager != null && heads.size() != 0) {
				// The size check above keeps this modulo from dividing by zero when a refresh has
				// emptied heads.
				currentItem = (currentItem + 1) % heads.size();
				adViewPager.setCurrentItem(currentItem);
				// setIsOverTime changes the label only for the values 0 and 1.
				setIsOverTime(heads.get(currentItem).getIsOverdue(), tv_date);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 轮番图
	 */
	private PartyBannerAdapter bannerAdapter;

	/**
	 * Backs bannerAdapter on page 1; the same list instance is given to the adapter and filled in
	 * place by initRightDate.
	 */
	private ArrayList<PartyObjInfo> heads_offLine = new ArrayList<PartyObjInfo>();

	public boolean canscoll = false;// 是否可以左右滚动的标志

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs both mActivity and the root view, so it runs here rather than in
		// onCreateView.
		mActivity = (HomeActivity) getActivity();
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buzhai_fragment_party, container,
				false);
		return view;
	}

	/**
	 * 初始化试图
	 */
	private void initView() {
		// initViewPagerDate must run before findAllinits, because it finds mListView and
		// user_banner, which findAllinits configures.
		initFootView();
		initViewPagerDate();
		findAllinits();
	}

	/**
	 * 查看更多按钮
	 */
	public void initFootView() {
		mFooterView = (TextView) view.findViewById(R.id.more);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setText("查看更多动态需开通会员");
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, VipActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 填充试图
	 */
	public void initViewPagerDate() {
		// Inflates both pages: page 0 holds mListView and page 1 holds user_banner, and
		// PartyfraPagerAdapter serves them from views.
		vp_contect = (ViewPager) view.findViewById(R.id.vp_contect);
		View view_content = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_party_iteone, null);
		View view_banner = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_party_itemtwo, null);
		views.clear();
		views.add(view_content);
		views.add(view_banner);
		user_banner = (CustomPullRefreshListView) view_banner
				.findViewById(R.id.user_banner);
		mListView = (CustomPullRefreshListView) view_content
				.findViewById(R.id.user_contect);

		vp_contect.setAdapter(new PartyfraPagerAdapter(views, getActivity()));
		vp_contect.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// On either page, any pending refresh on both lists is completed and load-more is
				// enabled. The two HomeActivity titles swap colours and the arrow slides by 100
				// dp: from 100 to 0 for page 0, and from 0 to 100 for page 1.
				switch (position) {
				case 0:
					loadOrRefreshComplete();
					setLoadMore();
					HomeActivity.title_party.setTextColor(Color
							.parseColor("#ffb6b5"));
					HomeActivity.title_yaoyue.setTextColor(Color
							.parseColor("#ffffff"));
					animation = new TranslateAnimation(
							Utils.dipToPixels(getActivity(), 100),
							Utils.dipToPixels(getActivity(), 0), 0, 0);

					break;
				case 1:
					loadOrRefreshComplete();
					setLoadMore();
					HomeActivity.title_party.setTextColor(Color
							.parseColor("#ffffff"));
					HomeActivity.title_yaoyue.setTextColor(Color
							.parseColor("#ffb6b5"));
					animation = new TranslateAnimation(
							Utils.dipToPixels(getActivity(), 0),
							Utils.dipToPixels(getActivity(), 100), 0, 0);
					break;

				default:
					break;
				}

				// setFillAfter keeps the arrow at its end offset after the 300 ms slide, so it
				// stays under the selected title.
				animation.setDuration(300);
				animation.setFillAfter(true);

				HomeActivity.title_jiantou.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 禁止一些有的没的
	 */
	public void findAllinits() {
		// Both adapters wrap the fragment's own lists, which are later changed in place. Load-more
		// stays off until the first response reaches setLoadMore.
		bannerAdapter = new PartyBannerAdapter(getActivity(), heads_offLine);
		partyAdapter = new PartyAdapter(mActivity, mPartyArray);
		partyAdapter.setItemclickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setCanLoadMore(false);
		// Page 1 gets its adapter here; page 0 gets its adapter only in setListView, after the
		// first page-1 response.
		user_banner.setAdapter(bannerAdapter);
		user_banner.setOnRefreshListener(this);
		mListView.setCanLoadMore(false);

	}

	/**
	 * 设置ListView
	 */
	public void setListView() {
		// Called only for page 1 of the results. It sets the adapter, listeners and headers again
		// each time.
		mListView.setAdapter(partyAdapter);
		// A transparent selector, so tapped rows show no highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setOnRefreshListener(this);
		// Load-more is turned off here, but nextPage calls setLoadMore right after setListView, so
		// it ends up enabled.
		mListView.setCanLoadMore(false);
		mListView.setOnItemClickListener(this);
		user_banner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.i("==- JAJ" + position);
				// Rows of this list start at position 2, after the refresh header and the 约饭
				// header, so position - 2 is the index into heads_offLine.
				if ((position - 2) < heads_offLine.size()) {
					Intent intent = new Intent(getActivity(),
							PartyGuanFangActivity.class);
					intent.putExtra("json", heads_offLine.get(position - 2));
					getActivity().startActivity(intent);
				}

			}
		});
		// The banner header is rebuilt only on the first call or when the number of banner entries
		// differs from headsNum; with an equal count the existing header and its pager stay in
		// place.
		if (isFirstCome) {

			if (view1 != null) {
				mListView.removeHeaderView(view1);
			}
			// setHeadView may start the carousel timer through initPager.
			view1 = setHeadView();
			mListView.addHeaderView(view1);
			headsNum = heads.size();
			isFirstCome = false;
		} else if (heads.size() != headsNum) {
			if (view1 != null) {
				mListView.removeHeaderView(view1);
			}
			view1 = setHeadView();
			mListView.addHeaderView(view1);
			headsNum = heads.size();

		}
		// 第二页头部：约饭，随每次第一页的回复重建
		if (view_headyuef != null) {
			// The previous meal header is removed before a new one is added, so page 1 carries one
			// such header, built from the latest wuCanStatus and partner id.
			user_banner.removeHeaderView(view_headyuef);
		}
		user_banner.addHeaderView(setYuefHeadView(wuCanStatus, wuCanPartnerId));

	}

	/*
	 * 右侧
	 */
	public void initRightDate() {
		// The flag stays true while the offline request is in flight; the success, fail and
		// request-failed callbacks reset it, but onHit does not.
		Constants.IS_PARTY = true;
		BApi.sharedAPI().getUserOffLine(getActivity(),
				new BApi.BApiResponse() {

					@Override
					public void onResponseSuccess(String jsonReply) {
						try {
							Constants.IS_PARTY = false;
							LogUtil.i("==- 活动  右边的 ：" + jsonReply);
							JSONObject response = new JSONObject(jsonReply);
							JSONArray mStateArr = response
									.getJSONArray("activitys");
							// The list is cleared only when the response has at least one entry;
							// an empty array leaves the earlier entries shown.
							if (mStateArr != null && mStateArr.length() > 0) {
								heads_offLine.clear();

							}
							// Gson maps each JSON object to a PartyObjInfo.
							Gson gson = new Gson();
							for (int i = 0; i < mStateArr.length(); i++) {
								PartyObjInfo info = gson.fromJson(mStateArr
										.getJSONObject(i).toString(),
										PartyObjInfo.class);
								heads_offLine.add(info);
							}
							bannerAdapter.setData(heads_offLine);
						} catch (JSONException e) {
						}

					}

					@Override
					public void onResponseFail(String jsonReply, int ret,
							String errorMessage) {
						try {
							Constants.IS_PARTY = false;
							if (vp_contect != null) {
								// The no-activities notice appears only for a 404 while page 1 is
								// the visible page.
								if (ret == 404
										&& vp_contect.getCurrentItem() == 1) {
									Toast.makeText(BApplication.mContext,
											"目前没有活动了", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
						}

					}

					@Override
					public void onRequestFailed(String jsonReply) {
						Constants.IS_PARTY = false;
					}

					@Override
					public void onHit(String jsonReply) {
					}
				});

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes on first show, after publishing, when the status flag is set, or when
		// DateUtils.is11to12time reports true. The refresh is skipped when returning from a screen
		// opened here. The flags are reset either way.
		if (isRefresh || PublishHuoDongActivity.isFromPublish
				|| is_statuflash || DateUtils.is11to12time(tv_check)) {
			// With this false, nextPage skips Constants.getLocation and uses the stored last
			// location.
			is_locationnow = false;
			if (!is_goother) {
				onRefresh();
			}
			PublishHuoDongActivity.isFromPublish = false;
			isRefresh = false;
			is_statuflash = false;

		}
		// Cleared after the check, so only one return from another screen skips the refresh.
		is_goother = false;
		// Restores the banner page and its status label; the bound check covers a refresh that
		// shrank heads.
		if (adViewPager != null && currentItem < heads.size()) {
			adViewPager.setCurrentItem(currentItem);
			setIsOverTime(heads.get(currentItem).getIsOverdue(), tv_date);
		}
		// The timer starts only if none is running and the banner has pictures; onPause leaves it
		// running, and only onDestroy stops it.
		if (timer == null && ishasHeadPic) {
			startTimer();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			stopTimer();
		}
	}

	/**
	 * 下拉记载更多
	 */
	@Override
	public void onLoadMore() {
		// cur_pager is not reset, so the request continues from the page after the last one
		// parsed; loadType 1 makes completion call onLoadMoreComplete.
		loadType = 1;
		nextPage(true);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {

		// Both lists route their pull-down here. The progress dialog is suppressed when
		// DateUtils.is11to12time returns true.
		cur_pager = 1;
		loadType = 0;

		if (DateUtils.is11to12time(tv_check)) {
			nextPage(false);
		} else {
			nextPage(true);
		}
	}

	/**
	 * 接口取数据
	 */
	public void nextPage(boolean isShowPro) {
		// When true, a location request is issued through Constants.getLocation before the last
		// location is read from BApplication.
		if (is_locationnow) {
			Constants.getLocation(getActivity());
		}
		mMyLocation = BApplication.mApp.getLastLocation();
		if (mMyLocation != null) {
			latitude = mMyLocation.getLatitude();
			longitude = mMyLocation.getLongitude();
		} else {
			latitude = 0;
			longitude = 0;
		}

		// Set back to true, so the false set by onResume affects only this one call.
		is_locationnow = true;
		// The offline list for page 1 is fetched on every call, including load-more on page 0.
		initRightDate();
		if (isShowPro) {
			// Indeterminate and cancelable; the success, fail and request-failed callbacks each
			// dismiss the dialog held in mProgressDialog.
			mProgressDialog = ProgressDialog.show(mActivity, null, "正在获取最新活动",
					true, true);
		}
		String city = SettingUtils.getInstance().getMapCity();
		// Coordinates are sent as integer micro-degrees, truncated toward zero: latitude 31.2304
		// becomes 31230400.
		BApi.sharedAPI().getAllPartys(
				mActivity, cur_pager, (int) (latitude * 1e6),
				(int) (longitude * 1e6), city, new BApi.BApiResponse() {
					@Override
					public void onResponseSuccess(String jsonReply) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						try {
							LogUtil.i("==- 活动：" + jsonReply);
							JSONObject response = new JSONObject(jsonReply);
							JSONArray mStateArr = response
									.getJSONArray("activitys");
							// Each optional field is overwritten only when its key is present, so
							// absent keys keep the values from earlier responses.
							if (response.has("wuCanPartnerId")) {
								wuCanPartnerId = response
										.getInt("wuCanPartnerId");
							}

							if (response.has("wuCanStatus")) {
								wuCanStatus = response.getInt("wuCanStatus");
							}
							if (response.has("cantingUrl")) {
								cantingUrl = response.getString("cantingUrl");
							}
							if (response.has("cantingName")) {
								cantingName = response.getString("cantingName");
							}
							if (response.has("cantingAddress")) {
								cantingAddress = response
										.getString("cantingAddress");
							}
							if (response.has("name")) {
								name = response.getString("name");
							}
							// Only a non-empty page 1 clears both lists; an empty page 1 keeps the
							// old rows.
							if (mStateArr != null && mStateArr.length() > 0
									&& cur_pager == 1) {
								mPartyArray.clear();
								heads.clear();
							}
							Gson gson = new Gson();
							for (int i = 0; i < mStateArr.length(); i++) {
								PartyObjInfo info = gson.fromJson(mStateArr
										.getJSONObject(i).toString(),
										PartyObjInfo.class);
								// 官方活动(userId 1000)放入头部轮番图
								if (info.getUserId() == 1000) {
									// Official entries with isOverdue 1 are dropped entirely, so
									// they appear in neither list.
									if (info.getIsOverdue() != 1) {
										heads.add(info);
									}
								} else {
									mPartyArray.add(info);
								}

							}
							// Page 1 rebuilds the adapter and headers through setListView; later
							// pages only push the grown list to the adapter.
							if (cur_pager == 1)
								setListView();
							else
								partyAdapter.setData(mPartyArray);

							// For example, after the first refresh cur_pager is 2, so the next
							// load-more asks for page 2.
							cur_pager++;
							loadOrRefreshComplete();
							setLoadMore();
							// A page shorter than 10 is the last one.
							if (mStateArr.length() < 10) {
								mListView.setFootText("就这么多了...");
							}
						} catch (JSONException e) {
							// On a parse failure cur_pager is not advanced, and the error is
							// reported to MobclickAgent with the user id.
							loadOrRefreshComplete();
							mListView.setFootText("就这么多了...");
							e.printStackTrace();
							MobclickAgent.reportError(mActivity,
									"动态活动出错" + BApi.sharedAPI().getUserId());
						}
					}

					@Override
					public void onResponseFail(String jsonReply, int ret,
							String errorMessage) {
						loadOrRefreshComplete();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onRequestFailed(String jsonReply) {
						loadOrRefreshComplete();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onHit(String jsonReply) {
					}
				});
	}

	/**
	 * 加号ListView更新
	 */
	private void loadOrRefreshComplete() {
		// user_banner always gets onRefreshComplete, since its pull-down also calls this
		// fragment's onRefresh.
		if (loadType == 0) {
			mListView.onRefreshComplete();
		} else {
			mListView.onLoadMoreComplete();
		}
		user_banner.onRefreshComplete();
	}

	private void setLoadMore() {
		// The check means the load-more listener is registered only when load-more was off.
		if (!mListView.isCanLoadMore()) {
			mListView.setCanLoadMore(true);
			mListView.setOnLoadMoreListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表前两项是刷新头和轮番图头部
		if ((position >= 2) && ((position - 2) < mPartyArray.size()) && (mPartyArray.get(position - 2).getUserId() != 1000)) {
			// Rows with userId 1000 are not opened here. The row index is kept for
			// onActivityResult, and is_goother makes the next onResume skip its refresh.
			Intent intent = new Intent(getActivity(), PartyActivity.class);
			intent.putExtra("json", mPartyArray.get(position - 2));
			intent.putExtra("partfragment", true);
			index_gotoPartyActivity = position - 2;
			startActivityForResult(intent, GO_PARTYACTIVITY);
			is_goother = true;
		}
	}

	@Override
	public void onPartyItemclick(int position, int id, long index, String url) {
		// Unlike onItemClick, position here is a direct index into mPartyArray, with no header
		// offset.
		switch (id) {

		case R.id.baoming:
		case R.id.content:
			Intent intent = new Intent(getActivity(), PartyActivity.class);
			intent.putExtra("json", mPartyArray.get(position));
			intent.putExtra("partfragment", true);
			index_gotoPartyActivity = position;
			startActivityForResult(intent, GO_PARTYACTIVITY);
			is_goother = true;
			break;
		/** 头像 **/
		case R.id.userPhoto:
			/* 点击自己头像则跳转到编辑页面 */
			if (mPartyArray.get(position).getUserId() != BApi.sharedAPI()
					.getUserId()) {
				// Before another user's profile opens, the viewer's own company, business and
				// school are read; when DialogUtils.isNull reports missing data, the edit dialog
				// is shown instead.
				final String company = SettingUtils.getInstance().getCompany();
				final String bussiness = Constants.businessArray[SettingUtils
						.getInstance().getBusiness()];
				final String school = SettingUtils.getInstance().getSchool();
				if (DialogUtils.isNull(company, school, bussiness)) {
					DialogUtils.show2EditDialog(getActivity(), false, company,
							school);
				} else {
					is_goother = true;
					UserInfoActivity.startMe(getActivity(), mPartyArray.get(
							position).getUserId());
				}
			} else {
				// Tapping one's own avatar opens EditActivity.
				Intent intent1 = new Intent(getActivity(), EditActivity.class);
				getActivity().startActivity(intent1);
				is_goother = true;
			}
			break;
		// Opens the official detail screen without a result and without setting is_goother.
		case R.id.party_guanfang_img:
			Intent intentsmall = new Intent(getActivity(),
					PartyGuanFangActivity.class);
			intentsmall.putExtra("json", mPartyArray.get(position));
			getActivity().startActivity(intentsmall);
			break;

		default:
			break;
		}
	}

	/**
	 * 返回 只是一些计数，重新刷新某个item
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the PartyActivity opened by this fragment with the update code is
		// applied.
		if (requestCode == GO_PARTYACTIVITY
				&& resultCode == RESULT_FORTPARTYACTIVITY) {
			try {
				if (index_gotoPartyActivity != -1) {
					PartyObjInfo mpObjInfo = (PartyObjInfo) data
							.getSerializableExtra("json");
					/** 更新数据 **/
					mPartyArray.add(index_gotoPartyActivity, mpObjInfo);
					mPartyArray.remove(index_gotoPartyActivity + 1);
					partyAdapter.setData(mPartyArray);
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置第一页头部
	 */
	public View setHeadView() {
		// The banner area is the full display width and one third as tall: a 1080 px wide display
		// gives 360 px. It is hidden when heads is empty.
		view_head = LayoutInflater.from(getActivity()).inflate(
				R.layout.buzhai_fragment_party_addhead, null);
		RelativeLayout ly_view = (RelativeLayout) view_head
				.findViewById(R.id.ly_view);
		ViewGroup.LayoutParams layoutParams = ly_view.getLayoutParams();
		layoutParams = ly_view.getLayoutParams();
		layoutParams.width = Utils.getDisplayWidth();
		layoutParams.height = Utils.getDisplayWidth() / 3;
		ly_view.setLayoutParams(layoutParams);
		if (heads.size() == 0) {
			// With no pictures, onResume will not start the timer; a timer already running is not
			// stopped here.
			ishasHeadPic = false;
			ly_view.setVisibility(View.GONE);
		} else {
			ishasHeadPic = true;
			initPager(ly_view, heads);
		}
		return view_head;
	}

	/**
	 * 设置第二页头部
	 */
	public View setYuefHeadView(int wuCanSatus, int wuCanPartnerIs) {
		// Also reassigns tv_check, which onResume and onRefresh pass to DateUtils.is11to12time;
		// before the first response tv_check is still null.
		view_headyuef = LayoutInflater.from(getActivity()).inflate(
				R.layout.buzhai_fragment_party_head, null);
		tv_check = (TextView) view_headyuef.findViewById(R.id.tv_check);
		intent2menorwumen(wuCanSatus, wuCanPartnerIs, tv_check, view_headyuef);
		return view_headyuef;
	}

	/**
	 * 轮番图
	 * 
	 * @param ly_view
	 * @param heads
	 */
	public void initPager(RelativeLayout ly_view, ArrayList<PartyObjInfo> heads) {
		// tv_date must be found before addDynamicView, which sets the label for the first entry.
		tv_date = (TextView) ly_view.findViewById(R.id.party_guangang_text);
		adViewPager = (ChildViewPager) ly_view.findViewById(R.id.vp);
		adViewPager.setSingleTouchListener(this);
		ll_dots = (LinearLayout) ly_view.findViewById(R.id.ll_dots);
		// 添加动态小点
		addDynamicView(heads);
		// MyAdapter reads imageViews, which addDynamicView has just built with one image per entry
		// in heads.
		adViewPager.setAdapter(new MyAdapter());
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// The timer is started only once; later header rebuilds keep the running timer, whose task
		// reads the current adViewPager field each tick.
		if (timer == null) {
			startTimer();
		}
	}

	/**
	 * 向LinearLayout中动态添加小点
	 */
	private void addDynamicView(ArrayList<PartyObjInfo> heads) {
		// 动态添加图片ImageView

		imageViews = new ArrayList<ImageView>();
		// Dots are created first, then each banner image is loaded from getPictureUrls and its dot
		// is appended to ll_dots, which comes from a freshly inflated header. The first dot is
		// then marked as selected.
		dots = new ArrayList<View>();
		for (int i = 0; i < heads.size(); i++) {
			ImageView dot = new ImageView(getActivity());
			dots.add(dot);
		}
		for (int i = 0; i < heads.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			String picUrl = heads.get(i).getPictureUrls();
			TextHelp.addBannerImage(picUrl, imageView, getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
			dots.get(i).setVisibility(View.VISIBLE);
			ll_dots.addView(dots.get(i));
			if (i == 0) {
				setIsOverTime(heads.get(i).getIsOverdue(), tv_date);
			}
		}
		// 设置选中的tip的背景
		for (int i = 0; i < dots.size(); i++) {
			if (i == 0) {
				dots.get(i).setBackgroundResource(R.drawable.dot_selected);
			} else {
				dots.get(i).setBackgroundResource(R.drawable.dot_unselected);
			}
		}
	}

	/**
	 * 设置左下角活动状态
	 * 
	 * @param num
	 * @param tv_date
	 */
	public void setIsOverTime(int num, TextView tv_date) {
		// 1 shows the expired label and 0 the ongoing label; any other value leaves text and
		// background as they were.
		if (num == 1) {
			tv_date.setText("已过期");
			tv_date.setBackgroundResource(R.drawable.tv_yuanjiao_act_overtime);
		} else if (num == 0) {
			tv_date.setText("进行中");
			tv_date.setBackgroundResource(R.drawable.buzhai_shape_party_active);
		}
	}

	/**
	 * 设置背景和名字
	 * 
	 * @param wuCanSatus
	 * @param wuCanPartnerIs
	 * @param tv_check
	 * @param view
	 */
	public void intent2menorwumen(int wuCanSatus, int wuCanPartnerIs,
			TextView tv_check, View view) {
		// Maps statuses 1 to 10 to a label and colour. Statuses 3, 5, 8, 10 and any unknown value
		// show the opening-time label, which depends on getIsMen. Only the grey and red cases set
		// black text; statuses 1, 2, 4 and 9 keep the layout's text colour.
		if (wuCanSatus == 1) {
			tv_check.setText("点击选座");
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_blue));
		} else if (wuCanSatus == 2) {
			tv_check.setText("等待匹配");
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_yello));
		} else if (wuCanSatus == 3) {
			if (getIsMen()) {
				tv_check.setText("11:11开放");
			} else {
				tv_check.setText("上午开放");
			}
			tv_check.setTextColor(Color.parseColor("#000000"));
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_hui));
		} else if (wuCanSatus == 4) {
			tv_check.setText("座位充足");
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_blue));
		} else if (wuCanSatus == 5) {
			if (getIsMen()) {
				tv_check.setText("11:11开放");
			} else {
				tv_check.setText("上午开放");
			}
			tv_check.setTextColor(Color.parseColor("#000000"));
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_hui));
		} else if (wuCanSatus == 6) {
			tv_check.setText("座位已满");
			tv_check.setTextColor(Color.parseColor("#000000"));
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_hui));
		} else if (wuCanSatus == 7) {
			if (getIsMen()) {
				tv_check.setText("进行中");
			} else {
				tv_check.setText("进行中");
			}
			tv_check.setTextColor(Color.parseColor("#000000"));
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_read));
		} else if (wuCanSatus == 8) {
			if (getIsMen()) {
				tv_check.setText("11:11开放");
			} else {
				tv_check.setText("上午开放");
			}
			tv_check.setTextColor(Color.parseColor("#000000"));
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_hui));
		} else if (wuCanSatus == 9) {
			tv_check.setText("完成");
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_blue));
		} else if (wuCanSatus == 10) {
			if (getIsMen()) {
				tv_check.setText("11:11开放");
			} else {
				tv_check.setText("上午开放");
			}
			tv_check.setTextColor(Color.parseColor("#000000"));
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_hui));
		} else {
			if (getIsMen()) {
				tv_check.setText("11:11开放");
			} else {
				tv_check.setText("上午开放");
			}
			tv_check.setTextColor(Color.parseColor("#000000"));
			tv_check.setBackgroundColor(getActivity().getResources().getColor(
					R.color.yuef_hui));
		}
		// The listener covers the whole header and captures the status and partner id at build
		// time, so a tap uses the response that built this header.
		view.setOnClickListener(new YueClick(wuCanSatus, wuCanPartnerIs));
	}

	/**
	 * Holds one status and partner id pair so the click forwards exactly those to
	 * gotoYuefActivity.
	 */
	class YueClick implements View.OnClickListener {
		private int wuCanStatus;
		private int wuCanPartnerId;

		public YueClick(int wuCanStatus, int wuCanPartnerId) {
			this.wuCanPartnerId = wuCanPartnerId;
			this.wuCanStatus = wuCanStatus;
		}

		@Override
		public void onClick(View v) {
			gotoYuefActivity(wuCanStatus, wuCanPartnerId);
		}
	}

	/**
	 * 换页
	 * 
	 * @param num
	 */
	public void changePager(int num) {

		// Only 0 and 1 switch pages, and nothing happens before initViewPagerDate has set
		// vp_contect.
		if (vp_contect != null) {
			if (num == 0) {
				vp_contect.setCurrentItem(0);
			} else if (num == 1) {
				vp_contect.setCurrentItem(1);
			}
		}
	}

	/**
	 * 判断是否男生
	 * 
	 * @return
	 */
	public boolean getIsMen() {
		// A stored gender of 1 counts as male; every other value counts as not male.
		if (SettingUtils.getInstance().getMyGender() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 开启轮播
	 */
	public void startTimer() {
		// A new Timer replaces the field without cancelling an old one; every caller first checks
		// that timer is null.
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				synchronized (adViewPager) {
					// Ticks every 5000 ms, with the first tick also after 5000 ms. The handler
					// advances the index with a modulo: with 3 pictures it goes 0, 1, 2, 0.
					// The timer thread only posts a message, so the index and the page are
					// changed by the handler on the thread that created it.
					handler.obtainMessage().sendToTarget();
				}
			}
		};
		// The first tick comes after a 5000 ms delay, then one every 5000 ms.
		timer.schedule(timerTask, 5000, 5000);
	}

	/**
	 * 结束轮播
	 */
	public void stopTimer() {
		// cancel stops future ticks, and clearing the field lets onResume or initPager start a new
		// timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The page count follows heads, and each page is the prebuilt ImageView at the same index, so
	 * imageViews must be as long as heads.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return heads.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets the same ImageView be added again when the page returns.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = imageViews.get(position);
			((ViewPager) container).addView(iv);
			// The listener captures the page position and opens the official detail screen with
			// that entry from heads.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							PartyGuanFangActivity.class);
					intent.putExtra("json", heads.get(position));
					getActivity().startActivity(intent);
				}
			});
			return iv;
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Recording the swiped-to page makes the timer continue from it.
			currentItem = position;
			for (int i = 0; i < dots.size(); i++) {
				if (position == i) {
					dots.get(i).setBackgroundResource(R.drawable.dot_selected);
				} else {
					dots.get(i)
							.setBackgroundResource(R.drawable.dot_unselected);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	@Override
	public void onSingleTouch() {
		// The bound check guards against heads having shrunk since the pager was built.
		int index = adViewPager.getCurrentItem();
		if (index < heads.size()) {
			Intent intent = new Intent(getActivity(), PartyGuanFangActivity.class);
			intent.putExtra("json", heads.get(index));
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 打开各个界面
	 * 
	 * @param wuCanStatus
	 * @param wuCanPartnerId
	 */
	public void gotoYuefActivity(int wuCanStatus, int wuCanPartnerId) {
		// Statuses 3, 5, 6 and 8 open the gender-specific main screen with the unopened flag, and
		// 1 and 4 open it without the flag. 9 and 10 open the two feedback screens, 2 opens the
		// wait screen only for non-male users, and 7 forwards the restaurant fields. Status 2 for
		// a male user, and any unlisted status, leave the intent with no target class.
		Intent intent = new Intent();
		intent.putExtra("wuCanPartnerId", wuCanPartnerId);
		switch (wuCanStatus) {
		case 3:
		case 8:
		case 5:
		case 6:
			if (getIsMen()) {
				intent.setClass(getActivity(), BuzhaiYueFMenMainActivity.class);

			} else {
				intent.setClass(getActivity(), BuzhaiYueFWuMenMainActivity.class);

			}
			intent.putExtra("unopend", "unopend");
			break;
		case 9:
			intent.setClass(getActivity(), BuzhaiYueFFeedbackMenActivity.class);
			break;
		case 10:
			intent.setClass(getActivity(), BuzhaiYuefFeedbackWuMenActivity.class);
			break;
		case 1:
		case 4:
			if (getIsMen()) {
				intent.setClass(getActivity(), BuzhaiYueFMenMainActivity.class);

			} else {
				intent.setClass(getActivity(), BuzhaiYueFWuMenMainActivity.class);
			}
			break;
		case 2:
			if (!getIsMen()) {
				intent.setClass(getActivity(), BuzhaiYueFChoseWait.class);
				intent.putExtra("wait", "wait");
			}
			break;
		case 7:
			intent.setClass(getActivity(), BuzhaiYuefFeedbackMenfailActivity.class);
			intent.putExtra("partyFragment", "partyFragment");
			intent.putExtra("cantingUrl", cantingUrl);
			intent.putExtra("cantingName", cantingName);
			intent.putExtra("cantingAddress", cantingAddress);
			intent.putExtra("name", name);
			break;
		}
		startActivity(intent);
	}

}
