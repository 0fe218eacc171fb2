/*
 * Shows a pull-to-refresh list of nearby states fetched page by page through BApi, with an inline
 * reply bar, an emoji picker and a like action. onCreateView must inflate the layout before
 * onActivityCreated runs initView and initQQFace, because both look up widgets in that view.
 * nextPage sends the location, range and city and fills mStateArray, which backs the adapter and
 * is the index source for every item callback. The reply target lives in location, Rep_position
 * and mState: the click callbacks set them, and setOverSendMSG clears them once a reply ends or
 * the list scrolls. zanPosition lets only one like request be in flight at a time.
 */
package com.brilarix.buzhai.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApi.BApiResponse;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.EditActivity;
import com.brilarix.buzhai.activity.HomeActivity;
import com.brilarix.buzhai.activity.PublishStateActivity;
import com.brilarix.buzhai.activity.StateActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.activity.VipActivity;
import com.brilarix.buzhai.adapter.FaceAdapter;
import com.brilarix.buzhai.adapter.FacePageAdeapter;
import com.brilarix.buzhai.adapter.PartyAdapter.PartyItemclickListener;
import com.brilarix.buzhai.adapter.StateAdapter;
import com.brilarix.buzhai.bean.ReplyInfo;
import com.brilarix.buzhai.bean.StateObjInfo;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.DirtyFilter;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.view.CirclePageIndicator;
import com.brilarix.buzhai.view.CustomPullRefreshListView;
import com.brilarix.buzhai.view.CustomPullRefreshListView.OnLoadMoreListener;
import com.brilarix.buzhai.view.CustomPullRefreshListView.OnRefreshListener;
import com.brilarix.buzhai.view.CustomPullRefreshListView.OnScrollingListener;
import com.brilarix.buzhai.view.VerticalImageSpan;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for refresh, load more, row taps, per-row widget taps from the adapter
 * and clicks on the reply bar.
 */
public class StateFragment extends Fragment implements OnRefreshListener,
		OnLoadMoreListener, OnItemClickListener, PartyItemclickListener,
		OnClickListener {

	private View view;
	private CustomPullRefreshListView mListView;
	private TextView mFooterView;
	private StateAdapter stateAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Backing list for the adapter, in server order; detail results, likes and replies edit its
	 * entries in place by index.
	 */
	private final ArrayList<StateObjInfo> mStateArray = new ArrayList<StateObjInfo>();
	/**
	 * Static, so it outlives any fragment instance; it gets one entry per loaded state that
	 * carried a reply list, so its indices need not line up with mStateArray.
	 */
	public static ArrayList<ArrayList<ReplyInfo>> state_replyInfos = new ArrayList<ArrayList<ReplyInfo>>();
	/**
	 * 0 means the current request is a refresh and 1 means load more; loadOrRefreshComplete reads
	 * it to choose which list spinner to stop.
	 */
	private int loadType;
	private double latitude;
	private double longitude;
	/**
	 * Next page to request, starting at 1; a refresh resets it and each successful response
	 * advances it.
	 */
	private int mCurrentPage = 1;
	private HomeActivity mActivity;
	private int mRange = 50;
	private AMapLocation mMyLocation;
	/**
	 * When false, the next nextPage call skips asking Constants for a fresh location fix and uses
	 * the last one stored; nextPage sets it back to true.
	 */
	private boolean is_locationnow = true;

	/**
	 * Index of the state whose like request is in flight, or -1 when none is pending; it blocks a
	 * second like until a callback clears it.
	 */
	private int zanPosition = -1;

	private LinearLayout replies;

	private LinearLayout faceLinearLayout;
	private ImageView mFaceBtn;
	private EditText mMsgEt;
	private ImageView mReplyIv;
	private InputMethodManager imm;
	private FaceQQ mFace;
	/**
	 * Index of the emoji page the user is on, kept by the pager listener and used to turn a cell
	 * index into a face index.
	 */
	private int currentPage = 0;
	private DirtyFilter mFilter;
	private List<String> keys;
	private ViewPager faceViewPager;
	private StateObjInfo mState = null;
	/**
	 * Replier id picked when replying to a comment; setOverSendMSG sets it to -1.
	 */
	private int Rep_position = 0;
	/**
	 * Index in mStateArray of the state being replied to, or -1 when the reply bar is closed; the
	 * send button does nothing while it is -1.
	 */
	private int location = -1;

	private Handler mhandler = new Handler();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host is always HomeActivity, whose static tab_layout is hidden and
		// shown around the reply bar.
		mActivity = (HomeActivity) getActivity();
		initView();
		initQQFace();
		mFilter = new DirtyFilter(getActivity());
		// The first load runs with loadType still at its default of 0, so it completes as a
		// refresh.
		nextPage(true);
		mListView.setOnLScrollingListener(new OnScrollingListener() {

			@Override
			public void onScroll(boolean isControl) {
				// The list reports whether the scroll counts as a control gesture; only then is an
				// open reply bar closed and its target cleared.
				if (isControl) {
					setOverSendMSG();
				}
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// A publish just finished, so the list reloads once without a new location request, and
		// the flag is cleared so later resumes do not reload again.
		if (PublishStateActivity.isFromPublish) {
			is_locationnow = false;
			onRefresh();
			PublishStateActivity.isFromPublish = false;
		}
	}

	/**
	 * Restarts paging at 1 as a refresh; note that nextPage rereads mRange from settings before it
	 * builds the request.
	 */
	public void update(int range) {
		mCurrentPage = 1;
		loadType = 0;
		this.mRange = range;
		nextPage(true);
	}

	private void initView() {
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		replies = (LinearLayout) view.findViewById(R.id.replies);
		mFaceBtn = (ImageView) view.findViewById(R.id.face_btn);
		mMsgEt = (EditText) view.findViewById(R.id.reply_input);
		mReplyIv = (ImageView) view.findViewById(R.id.send);
		faceViewPager = (ViewPager) view.findViewById(R.id.face_pager);
		faceLinearLayout = (LinearLayout) view.findViewById(R.id.face_ll);
		mReplyIv.setOnClickListener(this);
		mFaceBtn.setOnClickListener(this);
		replies.setOnClickListener(this);
		mFooterView = (TextView) view.findViewById(R.id.more);
		// The footer starts hidden and opens VipActivity when tapped.
		mFooterView.setVisibility(View.GONE);
		mFooterView.setText("查看更多动态需开通会员");
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, VipActivity.class);
				startActivity(intent);
			}
		});

		mListView = (CustomPullRefreshListView) view
				.findViewById(R.id.state_list);
		stateAdapter = new StateAdapter(mActivity);
		stateAdapter.setItemclickListener(this);
		mListView.setAdapter(stateAdapter);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setOnRefreshListener(this);
		// Load more stays off until the first successful response, when setLoadMore turns it on.
		mListView.setCanLoadMore(false);
		mListView.setOnItemClickListener(this);
		// The static reply cache may still hold entries from an earlier instance, so it is emptied
		// before this list loads.
		if (state_replyInfos.size() > 0) {
			state_replyInfos.clear();
		}

	}

	/**
	 * Builds one 20-face grid page per ViewPager page and links the circle indicator to it; keys
	 * keeps the face map's iteration order, which the grid click handler relies on to find a
	 * face's text.
	 */
	private void initQQFace() {
		mFace = new FaceQQ();
		Set<String> keySet = mFace.getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
		List<View> mList = new ArrayList<View>();
		int size;
		// Page count is a ceiling division by 20: with 45 faces, 45 % 20 is 5, so the count is 45
		// / 20 + 1 = 3 pages.
		if (mFace.getFaceMap().size() % 20 == 0) {
			size = mFace.getFaceMap().size() / 20;
		} else {
			size = mFace.getFaceMap().size() / 20 + 1;
		}
		for (int i = 0; i < size; i++) {
			mList.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(mList);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) view
				.findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		// The picker stays hidden until the face button toggles it on.
		faceLinearLayout.setVisibility(View.GONE);

		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {
						currentPage = arg0;
					}
				});
	}

	/**
	 * 表情布局
	 * 
	 * @param i
	 * @return
	 */
	private GridView getGridView(final int i) {
		// Each page is a 7-column grid; cell 20, the 21st cell, acts as delete and cells 0 to 19
		// insert faces.
		GridView gv = new GridView(getActivity());
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(0);
		gv.setVerticalSpacing(0);
		gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(getActivity(), i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Delete removes a whole face code when the char before the cursor is ']': for
				// "ab[xx]" with the cursor at 6, lastIndexOf finds '[' at 2 and deletes 2..6; with
				// no '[' before it, only the single char is deleted.
				if (arg2 == 20) {
					int selection = mMsgEt.getSelectionStart();
					String text = mMsgEt.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[", selection - 1);
							if (start < 0) {
								start = selection - 1;
							}
							int end = selection;
							mMsgEt.getText().delete(start, end);
						} else {
							mMsgEt.getText().delete(selection - 1, selection);
						}
					}

				} else {
					// Turns a cell into a face index: page 1, cell 3 gives 1 * 20 + 3 = 23, used
					// in both the map values and keys, which must keep the same order.
					int count = currentPage * 20 + arg2;
					WeakReference<Bitmap> bitmap = ImageUtils
							.readBitMapFromResource(getActivity(),
									(Integer) mFace.getFaceMap().values()
											.toArray()[count]);
					if (bitmap != null) {
						// Scales the face bitmap to 40x40; a raw 80x60 image gives widthScale 0.5
						// and heightScale about 0.667.
						int rawHeigh = bitmap.get().getHeight();
						int rawWidth = bitmap.get().getWidth();
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 压缩后图片的宽和高以及kB大小均会变化
						Bitmap newBitmap = Bitmap.createBitmap(bitmap.get(), 0,
								0, rawWidth, rawHeigh, matrix, true);
						if (newBitmap != null) {
							SoftReference<Bitmap> srf = new SoftReference<Bitmap>(
									newBitmap);
							VerticalImageSpan imageSpan = new VerticalImageSpan(
									getActivity(), srf.get(), 1);
							String emojiStr = keys.get(count);
							SpannableString spannableString = new SpannableString(
									emojiStr);
							// The span covers the text from '[' through ']', so the image shows in
							// place of the code while the text keeps the code; this branch appends
							// at the end of the field, not at the cursor.
							spannableString.setSpan(imageSpan,
									emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mMsgEt.append(spannableString);
						}
					} else {
						// Fallback path inserts the plain face code at the cursor and moves the
						// cursor to the end of the inserted code.
						String ori = mMsgEt.getText().toString();
						int index = mMsgEt.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(count));
						mMsgEt.setText(stringBuilder.toString());
						mMsgEt.setSelection(index + keys.get(count).length());
					}
				}

			}

		});
		return gv;
	}

	/**
	 * Consumes ACTION_MOVE so the grid does not scroll inside a page, while taps still reach the
	 * item click listener.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buzhai_fragment_state, container,
				false);
		return view;

	}

	public void Refresh() {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		mCurrentPage = 1;
		loadType = 0;
		nextPage(true);
	}

	@Override
	public void onLoadMore() {
		loadType = 1;
		nextPage(true);
	}

	/**
	 * Builds one page request from the last stored location, the range from settings and the map
	 * city; the result either replaces the list on page 1 or is appended on later pages.
	 */
	public void nextPage(final boolean isShowPro) {
		if (is_locationnow) {
			Constants.getLocation(getActivity());
		}
		// With no stored location the request is sent with 0, 0 coordinates.
		mMyLocation = BApplication.mApp.getLastLocation();
		if (mMyLocation != null) {
			latitude = mMyLocation.getLatitude();
			longitude = mMyLocation.getLongitude();
		} else {
			latitude = 0;
			longitude = 0;
		}
		is_locationnow = true;
		// mRange is reread from settings on every call.
		mRange = TextHelp.getRange2Statu(SettingUtils.getInstance()
				.getRangeLocation());
		if (isShowPro) {
			// The dialog can be cancelled by the user; each response callback dismisses it when
			// present.
			mProgressDialog = ProgressDialog.show(mActivity, null, "正在获取最新动态",
					true, true);
		}
		String city = SettingUtils.getInstance().getMapCity();
		BApi.sharedAPI().getAllStates(mActivity, mRange, mCurrentPage,
				(int) (latitude * 1E6), (int) (longitude * 1E6), city,
				new BApiResponse() {
					@Override
					public void onResponseSuccess(String jsonReply) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						try {
							JSONArray mStateArr = new JSONObject(jsonReply)
									.getJSONArray("states");
							// Page 1 clears the old list only when new states arrived; an empty
							// page 1 keeps what was shown and shows a toast instead.
							if (mStateArr != null && mStateArr.length() > 0
									&& mCurrentPage == 1) {
								mStateArray.clear();
								if (state_replyInfos.size() > 0) {
									state_replyInfos.clear();
								}
							}
							Gson gson = new Gson();
							for (int i = 0; i < mStateArr.length(); i++) {
								StateObjInfo bizObj = gson.fromJson(mStateArr
										.getJSONObject(i).toString(),
										StateObjInfo.class);
								// The "reply" field is read as a string holding a JSON object
								// whose "replies" array gives the comments for this state.
								if (mStateArr.getJSONObject(i).has("reply")) {
									ArrayList<ReplyInfo> replyInfos = new ArrayList<ReplyInfo>();
									JSONArray replies = new JSONObject(
											mStateArr.getJSONObject(i)
													.getString("reply")
													.toString())
											.getJSONArray("replies");
									for (int j = 0; j < replies.length(); j++) {
										ReplyInfo replyInfo = gson.fromJson(
												replies.getJSONObject(j)
														.toString(),
												ReplyInfo.class);
										replyInfos.add(replyInfo);
									}
									bizObj.setReplyInfo(replyInfos);
									state_replyInfos.add(replyInfos);
								}
								mStateArray.add(bizObj);
							}
							if (mStateArr.length() == 0 && mCurrentPage == 1) {
								Toast.makeText(mActivity, "当前范围没有获取到，扩大范围试试吧", 0)
										.show();
							}
							// The page counter advances even when the page came back empty.
							mCurrentPage++;
							stateAdapter.setData(mStateArray);
							loadOrRefreshComplete();
							// Load more is enabled only after a successful response; the JSON
							// error path leaves it as it was.
							setLoadMore();
						} catch (JSONException e) {
							loadOrRefreshComplete();
							e.printStackTrace();
							MobclickAgent.reportError(mActivity,
									"动态获取出错"
											+ BApi.sharedAPI().getUserId());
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
	 * Must follow every response callback, otherwise the list keeps showing its refresh or
	 * load-more spinner.
	 */
	private void loadOrRefreshComplete() {
		if (loadType == 0) {
			mListView.onRefreshComplete();
		} else {
			mListView.onLoadMoreComplete();

		}
	}

	/**
	 * The load-more listener is registered only once, the first time load more is switched on.
	 */
	private void setLoadMore() {
		if (!mListView.isCanLoadMore()) {
			mListView.setCanLoadMore(true);
			mListView.setOnLoadMoreListener(this);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mStateArray != null && mStateArray.size() <= 0) {
		}
		// The pull-to-refresh header is row 0, so row 1 is item 0. StateActivity hands back
		// position - 1, which onActivityResult(1) uses as the index.
		Intent intent = new Intent(mActivity, StateActivity.class);
		// The list reads the item at position - 1, while the extra carries the raw row position.
		intent.putExtra("json", mStateArray.get(position - 1));
		intent.putExtra("position", position);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A detail result replaces the edited state at the returned index, or removes it when the
		// "delete" extra is present; an index out of range is ignored.
		if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (data != null && data.hasExtra("subject")) {
					try {
						int pos = data.getIntExtra("position", -1);
						if (pos > -1 && mStateArray != null
								&& pos < mStateArray.size()) {
							// Remove then reinsert at the same index keeps the list order; if the
							// insert is skipped, the deletion stands.
							mStateArray.remove(pos);
							if (!data.hasExtra("delete")) {
								StateObjInfo sp = (StateObjInfo) data
										.getSerializableExtra("subject");
								mStateArray.add(pos, sp);
							}
							stateAdapter.setData(mStateArray);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onPartyItemclick(int position, int id, long index, String url) {
		switch (id) {
		case R.id.photo2:
			// Tapping another user's photo opens their profile only once the user has filled in
			// company, school and business; otherwise the edit dialog is shown. Tapping your own
			// photo opens EditActivity.
			if (mStateArray.get(position).getUserId() != BApi.sharedAPI()
					.getUserId()) {
				String company = SettingUtils.getInstance().getCompany();
				String bussiness = Constants.businessArray[SettingUtils
						.getInstance().getBusiness()];
				String school = SettingUtils.getInstance().getSchool();
				if (DialogUtils.isNull(company, school, bussiness)) {
					DialogUtils.show2EditDialog(getActivity(), false, company,
							school);
				} else {
					UserInfoActivity.startMe(getActivity(), mStateArray.get(
							position).getUserId());
				}
			} else {
				Intent intent = new Intent(getActivity(), EditActivity.class);
				getActivity().startActivity(intent);
			}

			break;
		case R.id.ll_reply:
			// Replying to your own name is ignored; for anyone else the tab bar is hidden and the
			// reply bar opens with "@name:" typed in.
			if (!SettingUtils.getInstance().getMyUsername().equals(url)) {
				location = position;
				if (location != -1) {
					mState = mStateArray.get(location);
					if (mState != null) {
						HomeActivity.tab_layout.setVisibility(View.GONE);
						replies.setVisibility(View.VISIBLE);
						if (mState.getReplyInfo().size() > position) {
							Rep_position = mState.getReplyInfo().get(position)
									.getReplierId();
						}
						mMsgEt.setText("@" + url + ":");
						mMsgEt.setCursorVisible(true);
						// showorhintInput puts the cursor at 0, so the selection is moved to the
						// end afterwards, past the "@name:" prefix.
						showorhintInput(true);
						String mms = mMsgEt.getText().toString();
						mMsgEt.setSelection(mms.length());
					}
				}
			}
			break;
		case R.id.stateZanNum2:
			// A like is sent only if the state is not liked yet and no other like is pending.
			if (!mStateArray.get(position).isZan() && zanPosition == -1) {
				zanPosition = position;
				mProgressDialog = ProgressDialog.show(
						mActivity, null, "点赞中...", true, true);
				BApi.sharedAPI().zanState(getActivity(),
						mStateArray.get(position).getId() + "", mZanResponse);
			}
			break;
		case R.id.statePingNum:
			// A comment tap opens an empty reply bar aimed at the state, with no @ prefix.
			HomeActivity.tab_layout.setVisibility(View.GONE);
			replies.setVisibility(View.VISIBLE);
			mMsgEt.setText("");
			location = position;
			showorhintInput(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared callback for like requests; each outcome except onHit sets zanPosition back to -1 so
	 * a new like can start.
	 */
	BApiResponse mZanResponse = new BApiResponse() {

		@Override
		public void onResponseSuccess(String jsonReply) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// The bounds check covers the list having shrunk after a refresh while the request was
			// pending; the count is raised locally by 1, not reloaded.
			if (zanPosition != -1 && zanPosition < mStateArray.size()) {
				mStateArray.get(zanPosition).setZanNumber(
						mStateArray.get(zanPosition).getZanNumber() + 1);
				mStateArray.get(zanPosition).setZan(true);
				stateAdapter.setData(mStateArray);
			}
			zanPosition = -1;
		}

		@Override
		public void onHit(String jsonReply) {

		}

		@Override
		public void onResponseFail(String jsonReply, int ret,
				String errorMessage) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			zanPosition = -1;
			// This ret code opens the head dialog instead of failing silently.
			if (ret == 1102) {
				DialogUtils.showHeadDialog(getActivity(), false);
			}
		}

		@Override
		public void onRequestFailed(String jsonReply) {
			zanPosition = -1;
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face_btn:
			faceWordChange();
			break;
		case R.id.send:
			// Send uses the target stored by the reply or comment tap; after setOverSendMSG the
			// target is -1 and the tap does nothing.
			if (location != -1) {
				mState = mStateArray.get(location);
				if (mState != null) {
					replySubject(mState, Rep_position, location);
				}
			}
			break;
		}
	}

	/**
	 * 
	 * @description表情输入和文字输入切换
	 */
	private void faceWordChange() {
		// Opening the picker hides the keyboard first and blocks the UI thread for 80 ms before
		// the panel is shown; closing only hides the panel.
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

	/**
	 * 
	 * @description 回复动态
	 * @param mState
	 * @param Rep_position
	 * @param location
	 */
	private void replySubject(final StateObjInfo mState,
			final int Rep_position, final int location) {
		// Input is trimmed, so whitespace alone counts as empty; text the filter flags is not
		// sent, and the flagged word is shown in the toast.
		final String input = mMsgEt.getText().toString().trim();
		if (TextUtils.isEmpty(input)) {
			Toast.makeText(getActivity(), "请输入内容！", Toast.LENGTH_SHORT)
					.show();
		} else {
			String dirty = mFilter.isDirty(input);
			if (dirty != null) {
				Toast.makeText(getActivity(), "请勿回复敏感文字" + dirty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			final ProgressDialog dialog = ProgressDialog.show(getActivity(),
					null, null, true, true);
			BApi.sharedAPI().replyState(getActivity(), mState.getUserId(),
					mState.getId(), input, 0, new BApiResponse() {
						@Override
						public void onHit(String jsonReply) {

						}

						@Override
						public void onResponseSuccess(String jsonReply) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							mReplyIv.setEnabled(true);
							mMsgEt.setText(null);
							imm.hideSoftInputFromWindow(
									mMsgEt.getWindowToken(), 0);
							faceLinearLayout.setVisibility(View.GONE);
							Toast.makeText(getActivity(), "回复成功",
									Toast.LENGTH_SHORT).show();
							// On success the comment is added to the local reply list with the
							// user's own name and gender, so the row shows it without a reload.
							mState.setPinglunNumber(mState.getPinglunNumber() + 1);
							ArrayList<ReplyInfo> replyInfos = mState
									.getReplyInfo();
							ReplyInfo rf = new ReplyInfo();
							rf.setGender(SettingUtils.getInstance()
									.getMyGender());
							rf.setContent(input);
							if (Rep_position > 0) {
								rf.setName(SettingUtils.getInstance()
										.getMyUsername());
							} else {
								rf.setName(SettingUtils.getInstance()
										.getMyUsername());
							}
							replyInfos.add(rf);
							mState.setReplyInfo(replyInfos);
							// Adding at location shifts the old entry to location + 1, which is
							// then removed: with location 2 the list length is unchanged and index
							// 2 holds mState.
							mStateArray.add(location, mState);
							mStateArray.remove(location + 1);
							stateAdapter.notifyDataSetChanged();
							setOverSendMSG();
						}

						@Override
						public void onResponseFail(String jsonReply, int ret,
								String errorMessage) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// A server rejection closes the reply bar and clears the target, and
							// the typed text stays in the field.
							setOverSendMSG();
							LogUtil.i("==- hui  hahaha" + ret + jsonReply);
							replies.setVisibility(View.GONE);
							showorhintInput(false);

							if (ret == 1102) {
								DialogUtils.showHeadDialog(getActivity(), false);
							}
						}

						@Override
						public void onRequestFailed(String jsonReply) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							mReplyIv.setEnabled(true);
							setOverSendMSG();
							Toast.makeText(getActivity(), "评论异常！",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * Ends a reply session: brings back the host tab bar, hides the reply bar and keyboard, and
	 * resets the target fields that onClick checks before sending.
	 */
	public void setOverSendMSG() {
		HomeActivity.tab_layout.setVisibility(View.VISIBLE);
		replies.setVisibility(View.GONE);
		showorhintInput(false);
		mState = null;
		Rep_position = -1;
		location = -1;

	}

	public void showorhintInput(boolean is) {
		if (is) {
			// Focus goes to the reply bar before the keyboard is toggled; both branches leave the
			// cursor visible and at position 0.
			replies.requestFocus();
			((InputMethodManager) replies.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			mMsgEt.setCursorVisible(true);
			mMsgEt.setSelection(0);
		} else {
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					replies.getWindowToken(), 0);
			mMsgEt.setCursorVisible(true);
			mMsgEt.setSelection(0);
		}
	}
}
