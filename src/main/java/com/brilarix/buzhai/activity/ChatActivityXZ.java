/*
 * Shows a chat screen that opens with one greeting entry and lets the user type messages, insert
 * faces from a paged picker, and add the messages to the list. initView finds the views, loads the
 * face keys from FaceQQ and sets up the adapter; initQQFacePage then builds one grid page per
 * twenty faces. A face tap writes either an image span or the face code into the input field. The
 * send button appends a ChatHistory built from the user's settings and redraws the list.
 * mQQCurrentPage, kept up to date by the page listener, ties a grid cell to a face index.
 */
package com.brilarix.buzhai.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.FaceAdapter;
import com.brilarix.buzhai.adapter.FacePageAdeapter;
import com.brilarix.buzhai.adapter.MessageAdapter2;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.utils.DirtyFilter;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.view.CirclePageIndicator;
import com.brilarix.buzhai.view.VerticalImageSpan;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChatActivityXZ extends BaseActivity implements View.OnClickListener {

	private View mHeaderContainer;
	private Button mBack;
	private ListView chat_listview;
	private ImageButton face_btn;
	private ImageView mSendImg;
	private EditText mMsgEt;

	private DirtyFilter mFilter;

	private FaceQQ mFaceQQ;
	/**
	 * Keys are in the face map's own key order; the picker relies on this order matching the map's
	 * values() order, so that one index gives the key and the image of the same face.
	 */
	private List<String> mQQKeys;
	private LinearLayout faceLinearLayout;
	private ViewPager qqFaceViewPager;
	private int mCurrPage = 1;
	private boolean bTx = false;
	private int mQQCurrentPage = 0;
	private CirclePageIndicator mIndicatorQQ;
	private MessageAdapter2 mAdapter;
	/**
	 * Tracks whether the face panel is showing; each branch that changes faceLinearLayout's
	 * visibility updates it, and face_btn toggles based on it.
	 */
	private boolean isFaceShow = false;
	private InputMethodManager imm;
	/**
	 * The first entry is the greeting added in initView; sent messages are appended after it.
	 */
	private List<ChatHistory> chatHistories = new ArrayList<ChatHistory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_activityxz);
		initView();
		initDate();
		// Must run after initView, since it reads mFaceQQ and qqFaceViewPager, which are set
		// there.
		initQQFacePage();
	}

	public void initDate() {
	}

	public void initView() {
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mBack = (Button) this.findViewById(R.id.back);
		chat_listview = (ListView) this.findViewById(R.id.chat_listview);
		face_btn = (ImageButton) this.findViewById(R.id.face_btn);
		mSendImg = (ImageView) this.findViewById(R.id.mSendImg);
		mMsgEt = (EditText) this.findViewById(R.id.msg_et);
		qqFaceViewPager = (ViewPager) this.findViewById(R.id.qq_face_pager);
		faceLinearLayout = (LinearLayout) this.findViewById(R.id.face_ll);
		mBack.setOnClickListener(this);
		face_btn.setOnClickListener(this);
		mSendImg.setOnClickListener(this);
		mFaceQQ = new FaceQQ();
		Set<String> qqkeySet = mFaceQQ.getFaceMap().keySet();
		mQQKeys = new ArrayList<String>();
		mQQKeys.addAll(qqkeySet);
		// The list starts with the greeting, so the chat is never empty when it opens.
		chatHistories.add(IsOtherCome());
		mAdapter = new MessageAdapter2(chatHistories, this);
		chat_listview.setSelector(new ColorDrawable((Color.TRANSPARENT)));
		chat_listview.setAdapter(mAdapter);
	}

	private void initQQFacePage() {
		List<View> mList = new ArrayList<View>();
		int size;
		// The page count is the face count divided by 20, rounded up: 100 faces give 5 pages, and
		// 105 give 6 with the last page partly filled.
		if (mFaceQQ.getFaceMap().size() % 20 == 0) {
			size = mFaceQQ.getFaceMap().size() / 20;
		} else {
			size = mFaceQQ.getFaceMap().size() / 20 + 1;
		}
		for (int i = 0; i < size; i++) {
			mList.add(getQQFaceGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(mList);
		qqFaceViewPager.setAdapter(adapter);
		qqFaceViewPager.setCurrentItem(mQQCurrentPage);
		mIndicatorQQ = (CirclePageIndicator) findViewById(R.id.indicator_qq);
		mIndicatorQQ.setViewPager(qqFaceViewPager);
		adapter.notifyDataSetChanged();
		// mQQCurrentPage is updated here, and face taps read it to turn a cell position into a
		// face index.
		mIndicatorQQ.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mQQCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private GridView getQQFaceGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(0);
		gv.setVerticalSpacing(0);
		gv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the 21st cell of each page is the delete key
				if (position == 20) {
					// Nothing is deleted when the cursor is at the start of the text.
					int selection = mMsgEt.getSelectionStart();
					String text = mMsgEt.getText().toString();
					// The tail from one character before the cursor to the end equals "]" only
					// when the cursor sits at the end right after a ']'. In that case, if the text
					// has a '[', everything from the last '[' up to the cursor is removed as one
					// face code. Otherwise one character before the cursor is removed.
					if (selection > 0) {
						String text2 = text.substring(selection - 1);
						// For text "hi[ab]" with the cursor at the end, the tail is "]" and the
						// whole "[ab]" is removed; with the cursor after "h", only "h" is removed.
						if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
							int start = text.lastIndexOf("[");
							int end = selection;
							mMsgEt.getText().delete(start, end);
						} else {
							mMsgEt.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// The face index is the page times 20 plus the cell: cell 3 on page 2 gives
					// 43, which picks both the image from values() and the code from mQQKeys.
					int count = mQQCurrentPage * 20 + position;
					WeakReference<Bitmap> bitmap = ImageUtils
							.readBitMapFromResource(ChatActivityXZ.this,
									mFaceQQ.getFaceMap().values()
											.toArray(new Integer[0])[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.get().getHeight();
						int rawWidth = bitmap.get().getWidth();
						// Every face image is scaled to 40 by 40 pixels regardless of its aspect:
						// an 80 by 60 image gets a width scale of 0.5 and a height scale of about
						// 0.667.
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
									ChatActivityXZ.this, srf.get(),
									ImageSpan.ALIGN_BASELINE);
							String emojiStr = mQQKeys.get(count);
							SpannableString spannableString = new SpannableString(
									emojiStr);
							// The span covers the key from '[' through ']' inclusive, so the
							// field's text stays the face code while the image is drawn over it;
							// append adds it at the end of the text, not at the cursor.
							spannableString.setSpan(imageSpan,
									emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mMsgEt.append(spannableString);
						}
					} else {
						// Without a bitmap, the face code is inserted as plain text at the cursor,
						// and the cursor is moved just past it.
						String ori = mMsgEt.getText().toString();
						int index = mMsgEt.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mQQKeys.get(count));
						mMsgEt.setText(stringBuilder.toString());
						mMsgEt.setSelection(index
								+ mQQKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Move events are consumed so a face grid never scrolls within its page; all other touches
	 * return false and pass through, so taps still reach the item listener.
	 */
	private View.OnTouchListener forbidenScroll() {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back hides the keyboard and the face panel before finishing.
			imm.hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
			faceLinearLayout.setVisibility(View.GONE);
			isFaceShow = false;
			this.finish();
			break;
		case R.id.face_btn:
			if (!isFaceShow) {
				imm.hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
				try {
					// This sleep runs on the UI thread and holds it for 80 ms between hiding the
					// keyboard and showing the panel.
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow = true;
			} else {
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
			}
			break;
		case R.id.msg_et:
			imm.showSoftInput(mMsgEt, 0);
			faceLinearLayout.setVisibility(View.GONE);
			isFaceShow = false;
			break;
		case R.id.mSendImg:
			// An empty field only shows a toast and leaves the list unchanged.
			String message = mMsgEt.getText().toString();
			if (TextUtils.isEmpty(message)) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				// The message is only added to chatHistories here and no network call is made;
				// setting a new adapter on the list redraws it with the added entry.
				chatHistories.add(IsMyCome(message));
				mAdapter = new MessageAdapter2(chatHistories, this);
				chat_listview.setSelector(new ColorDrawable((Color.TRANSPARENT)));
				chat_listview.setAdapter(mAdapter);
				// Clearing the field and hiding both the keyboard and the panel returns the screen
				// to its closed-input state after each send.
				mMsgEt.setText("");
				imm.hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the fixed greeting: isCome and admin are 1, where the user's entries use 0, and its
	 * text comes from the xiaozha_message string resource.
	 */
	private ChatHistory IsOtherCome() {
		ChatHistory chatHistory = new ChatHistory();
		chatHistory.setIsCome(1);
		chatHistory.setAdmin(1);
		chatHistory.setUserName("小宅");
		chatHistory.setUserNamePinyin("xiaozha");
		chatHistory.setUserNamePinyinFirstChar("X");
		chatHistory.setMessageType(0);
		chatHistory.setMessage(getResources().getString(R.string.xiaozha_message));
		chatHistory.setUserHeadUrl("xiaozha");
		chatHistory.setVoiceLen(0);
		return chatHistory;
	}

	/**
	 * Builds an entry for the user's own text message, taking the name and avatar from
	 * SettingUtils; unlike the greeting, it sets no pinyin fields.
	 */
	private ChatHistory IsMyCome(String message) {
		ChatHistory chatHistory = new ChatHistory();
		chatHistory.setIsCome(0);
		chatHistory.setAdmin(0);
		chatHistory.setUserName(SettingUtils.getInstance().getMyUsername());
		chatHistory.setMessageType(0);
		chatHistory.setMessage(message);
		chatHistory.setUserHeadUrl(SettingUtils.getInstance().getMyHeaderUrl());
		chatHistory.setVoiceLen(0);
		return chatHistory;
	}
}
