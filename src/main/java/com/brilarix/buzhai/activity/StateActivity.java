/*
 * Shows one status post with its author's details, its text with inline face images, its pictures
 * or voice clip, a like count and a list of replies, plus a reply box with a paged face picker.
 * The post arrives either as the "json" extra, parsed by Gson into mState, or is fetched by id
 * through BApi; both paths then call fillData and updateReplyFragment. Most click and callback
 * handlers read mState, which is set only after that parsing or fetch. Successful likes and
 * replies set bUpdated, and then leaving through the back button or back key returns the modified
 * post and an adjusted list position to the caller.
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
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApi.BApiResponse;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.FaceAdapter;
import com.brilarix.buzhai.adapter.FacePageAdeapter;
import com.brilarix.buzhai.bean.StateObjInfo;
import com.brilarix.buzhai.entity.FaceQQ;
import com.brilarix.buzhai.entity.StateObj;
import com.brilarix.buzhai.fragment.ReplyListFragment;
import com.brilarix.buzhai.utils.BaseReplyUtils;
import com.brilarix.buzhai.utils.DateUtils;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.DirtyFilter;
import com.brilarix.buzhai.utils.ImageUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.TextHelp;
import com.brilarix.buzhai.utils.VoicePlayer;
import com.brilarix.buzhai.utils.VoicePlayer.VoicePlayerCompletionListener;
import com.brilarix.buzhai.view.BorderScrollView;
import com.brilarix.buzhai.view.CircleImageView;
import com.brilarix.buzhai.view.CirclePageIndicator;
import com.brilarix.buzhai.view.VerticalImageSpan;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements BaseReplyUtils so the embedded ReplyListFragment can call back into this screen: it
 * toggles the empty-reply view, fills the reply box with a quoted target, reports the reply count
 * and asks for the bottom-scroll listener.
 */
public class StateActivity extends BaseFragmentActivity implements OnClickListener, BaseReplyUtils {

    private static final String TAG = StateActivity.class.getSimpleName();

    private ImageView mBack;

    private View mVoiceLo;
    private FragmentManager mFm;
    private ReplyListFragment mReplyListFragment;

    private TextView mTimeTv;
    private TextView mNameTv;
    private ImageView mReplyIv;
    private EditText mMsgEt;
    private ImageView mFaceBtn;
    private TextView mVoiceLen;

    private ProgressDialog mProgressDialog;

    private InputMethodManager imm;

    private TextView zan_num;
    private ImageView gender_logo;
    private TextView job;
    private TextView age;
    private ImageView vip_logo;
    private TextView bussnizlogo;
    private TextView location;
    private TextView authstatus;

    private ImageView play_voice_content2;
    private ImageView animation_img_left2;
    private AnimationDrawable animationDrawable;

    private DirtyFilter mFilter;
    /**
     * List position passed in by the caller; -1 when the "position" extra is absent. It is only
     * read when building the result on exit.
     */
    private int mPosition = -1;

    /**
     * Set when a like or reply succeeds; only then does leaving the screen call setResult with the
     * updated post.
     */
    private boolean bUpdated;

    private LinearLayout mReplyLayout;

    private TextView mContentTv;
    private CircleImageView mHeadPhotoIv;

    private LinearLayout mImageLayout;

    private TextView no_reply;

    private FaceQQ mFace;
    private List<String> keys;
    /**
     * Index of the face page on screen, kept in step by the indicator listener. Face clicks add
     * currentPage * 20 to the cell position to find the face.
     */
    private int currentPage = 0;
    private LinearLayout faceLinearLayout;
    private ViewPager faceViewPager;

    /**
     * Id of the person being answered, sent with the next reply. It is set by updateReplyInput and
     * reset to 0 after a successful reply.
     */
    private long atOthersId;

    /**
     * Chooses the result format on exit: 0 gives RESULT_OK with position mPosition - 1; any other
     * value gives result code 2 with position mPosition - 2.
     */
    private int flag_to;

    /**
     * Passes the post as a string extra; onCreate sees a String under "json" and parses it with
     * Gson.
     */
    public static void start(Context context, StateObj fs) {
        Intent intent = new Intent(context, StateActivity.class);
        intent.putExtra("json", fs.getSubjectObj().toString());
        context.startActivity(intent);
    }

    private StateObjInfo mState;
    private VoicePlayer mVoicePlayer;

    /**
     * initView must run before initQQFace, because initQQFace uses faceViewPager and
     * faceLinearLayout, which are looked up in initView. Any exception while parsing or filling is
     * caught and only printed, so a bad extra leaves the screen unfilled rather than closing it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buzhai_activity_state);

        mFm = getSupportFragmentManager();
        mFilter = new DirtyFilter(this);
        mVoicePlayer = new VoicePlayer(this);

        initView();
        initQQFace();
        try {
            if (getIntent().hasExtra("json")) {
                // The extra may be a JSON string (as sent by start) or an already serialized
                // StateObjInfo, which is cast directly.
                Object extra = getIntent().getExtras().get("json");
                if (extra instanceof String) {
                    mState = new Gson().fromJson((String) extra, StateObjInfo.class);
                } else {
                    mState = (StateObjInfo) extra;
                }
                fillData();
                updateReplyFragment();
            } else {
                // Without "json" the caller must supply an "id", and the post is loaded
                // asynchronously.
                String id = getIntent().getExtras().getString("id");
                getStateInfo(id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent().hasExtra("position")) {
            mPosition = getIntent().getExtras().getInt("position");
        }
        if (getIntent().hasExtra("flag_to")) {
            flag_to = getIntent().getExtras().getInt("flag_to");
        }

    }

    /**
     * Blocks the screen with a cancelable progress dialog while the post is loaded by id. On
     * success the reply's "state" object is parsed into mState and the screen is filled. On either
     * failure callback only the dialog is dismissed, so mState stays unset.
     */
    private void getStateInfo(String id) {
        mProgressDialog = ProgressDialog.show(this, null, "正在获取信息", true, true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        BApi.sharedAPI().getStateInfo(this, id, new BApiResponse() {

            @Override
            public void onHit(String jsonReply) {
            }

            @Override
            public void onResponseSuccess(String jsonReply) {
                mProgressDialog.dismiss();
                try {
                    Gson gson = new Gson();
                    JSONObject obj = new JSONObject(jsonReply).getJSONObject("state");
                    mState = gson.fromJson(obj.toString(), StateObjInfo.class);
                    fillData();
                    updateReplyFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFail(String jsonReply, int ret, String errorMessage) {
                mProgressDialog.dismiss();
            }

            @Override
            public void onRequestFailed(String jsonReply) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Saves the reply draft only when it is non-empty. Only the plain text is kept, so face images
     * come back as their bracketed tags after restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mMsgEt.getText().length() > 0) {
            savedInstanceState.putString("mReplyInput", mMsgEt.getText().toString());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getString("mReplyInput") != null) {
            mMsgEt.setText(savedInstanceState.getString("mReplyInput"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Builds the face picker: one GridView page per 20 faces, with pages rounded up. For example,
     * 45 faces give 45 / 20 + 1 = 3 pages, and 40 faces give exactly 2. The keys are copied into a
     * list in the map's iteration order. Click handling indexes both this list and the map's
     * values array with the same number, and it relies on the two iterations lining up.
     */
    private void initQQFace() {
        mFace = new FaceQQ();
        Set<String> keySet = mFace.getFaceMap().keySet();
        keys = new ArrayList<String>();
        keys.addAll(keySet);
        List<View> mList = new ArrayList<View>();
        int size;
        if (mFace.getFaceMap().size() % 20 == 0) {
            size = mFace.getFaceMap().size() / 20;
        } else {
            size = mFace.getFaceMap().size() / 20 + 1;
        }
        for (int i = 0; i < size; i++) {
            mList.add(getGridView(i));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(mList);
        // The adapter is set before setCurrentItem and before the indicator is attached, so both
        // have pages to work with.
        faceViewPager.setAdapter(adapter);
        faceViewPager.setCurrentItem(currentPage);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(faceViewPager);
        adapter.notifyDataSetChanged();
        // The picker starts hidden; faceWordChange and the reply box clicks toggle it.
        faceLinearLayout.setVisibility(View.GONE);
        indicator.setOnPageChangeListener(new OnPageChangeListener() {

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
     * Creates the grid for page i: 7 columns with no spacing or highlight, filled by a FaceAdapter
     * that receives the page index. Moves on the grid are consumed by forbidenScroll, so the grid
     * itself never scrolls.
     */
    private GridView getGridView(int i) {
        GridView gv = new GridView(this);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(0);
        gv.setVerticalSpacing(0);
        gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the 21st cell of each page is the delete key
                if (position == 20) {
                    int selection = mMsgEt.getSelectionStart();
                    String text = mMsgEt.getText().toString();
                    if (selection > 0) {
                        // The substring runs to the end of the text, so it equals "]" only when
                        // the cursor is at the very end. Only then, and if the text has a '[', is
                        // the whole bracketed tag removed; else one character is deleted.
                        String text2 = text.substring(selection - 1);
                        if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
                            int start = text.lastIndexOf("[");
                            int end = selection;
                            mMsgEt.getText().delete(start, end);
                        } else {
                            mMsgEt.getText().delete(selection - 1, selection);
                        }
                    }
                } else {
                    // Turns the page-local cell into a global face index. For example, on the
                    // second page (currentPage 1), cell 5 gives 1 * 20 + 5 = 25.
                    int count = currentPage * 20 + position;
                    WeakReference<Bitmap> bitmap = ImageUtils.readBitMapFromResource(StateActivity.this, (Integer) mFace.getFaceMap().values().toArray()[count]);
                    // When the face bitmap loads, it is scaled to 40 x 40. A 60 x 60 source gets a
                    // scale of 40/60 ≈ 0.67 on both axes. The result is appended as an image span
                    // at the end of the text, not at the cursor.
                    if (bitmap != null) {
                        int rawHeigh = bitmap.get().getHeight();
                        int rawWidth = bitmap.get().getWidth();
                        int newHeight = 40;
                        int newWidth = 40;
                        float heightScale = ((float) newHeight) / rawHeigh;
                        float widthScale = ((float) newWidth) / rawWidth;
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap.get(), 0, 0, rawWidth, rawHeigh, matrix, true);
                        if (newBitmap != null) {
                            SoftReference<Bitmap> srf = new SoftReference<Bitmap>(newBitmap);
                            VerticalImageSpan imageSpan = new VerticalImageSpan(StateActivity.this, srf.get(), 1);
                            String emojiStr = keys.get(count);
                            SpannableString spannableString = new SpannableString(emojiStr);
                            // The span covers the key from its first '[' to its first ']'
                            // inclusive. For "[smile]" that is 0 to 7, so the whole tag is drawn
                            // as the image.
                            spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mMsgEt.append(spannableString);
                        }

                    } else {
                        // If no bitmap is available, the plain tag text is inserted at the cursor,
                        // and the cursor is moved just past it.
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
     * Returns a touch listener that consumes ACTION_MOVE and passes on every other action, so taps
     * still reach the grid's item click handler.
     */
    private OnTouchListener forbidenScroll() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Releases the voice player; onPause only stops it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        mVoicePlayer.release();
    }

    private BorderScrollView mScrollView;

    /**
     * Looks up every view and routes the clicks of the like count, avatar, back button, voice
     * button, face button, reply box and send button to onClick.
     */
    private void initView() {
        Log.d(TAG, "initView");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mScrollView = (BorderScrollView) findViewById(R.id.scroll);
        // After the first layout, the scroll view is moved to the top. The listener then removes
        // itself so later layouts, such as replies loading, don't jump back up.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
                mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mBack = (ImageView) findViewById(R.id.back);
        faceViewPager = (ViewPager) findViewById(R.id.face_pager);
        faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
        mReplyLayout = (LinearLayout) findViewById(R.id.relpy_layout);

        mFaceBtn = (ImageView) findViewById(R.id.face_btn);
        mContentTv = (TextView) findViewById(R.id.state_content);
        mHeadPhotoIv = (CircleImageView) findViewById(R.id.headphoto);

        mVoiceLo = findViewById(R.id.voice_layout);
        mTimeTv = (TextView) findViewById(R.id.stateTime2);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        no_reply = (TextView) findViewById(R.id.no_reply);

        mImageLayout = (LinearLayout) findViewById(R.id.image_layout);

        play_voice_content2 = (ImageView) findViewById(R.id.play_voice_content2);
        animation_img_left2 = (ImageView) findViewById(R.id.animation_img_left2);
        animation_img_left2.setImageResource(R.drawable.brilarix_chat_voice_animation_left_item);
        // The voice animation is loaded from its resource and stopped, so the icon stays still
        // until playback starts in onClick.
        animationDrawable = (AnimationDrawable) animation_img_left2.getDrawable();
        animationDrawable.stop();
        mVoiceLen = (TextView) findViewById(R.id.voice_len_tv);
        zan_num = (TextView) findViewById(R.id.zan_num);
        mReplyIv = (ImageView) findViewById(R.id.send);
        mMsgEt = (EditText) findViewById(R.id.reply_input);

        gender_logo = (ImageView) findViewById(R.id.gender_logo);
        job = (TextView) findViewById(R.id.job);
        age = (TextView) findViewById(R.id.age);
        bussnizlogo = (TextView) findViewById(R.id.bussnizlogo);
        location = (TextView) findViewById(R.id.location);
        authstatus = (TextView) findViewById(R.id.authstatus);
        vip_logo = (ImageView) findViewById(R.id.vip_logo);
        zan_num.setOnClickListener(this);
        mHeadPhotoIv.setOnClickListener(this);
        mBack.setOnClickListener(this);
        play_voice_content2.setOnClickListener(this);
        mFaceBtn.setOnClickListener(this);
        mMsgEt.setOnClickListener(this);
        mReplyIv.setOnClickListener(this);

    }

    /**
     * Copies mState into the header views. Author, time, gender, job, age, business, likes and
     * location are always set. The badges, voice clip, text and pictures are shown or hidden
     * according to the post.
     */
    private void fillData() {
        TextHelp.setImageHead(mState.getHeadPhotoUrl(), SettingUtils.getInstance().getMyrawHeaderUrl(), mState.getGender(), mHeadPhotoIv, this);
        mTimeTv.setText(DateUtils.formatDateTime(DateUtils.readableTimeToMills(mState.getTime())));
        mNameTv.setText(mState.getUsername());
        TextHelp.setIsmenOrWumen(gender_logo, mState.getGender());
        TextHelp.setTextLimit(job, mState.getPosition());
        age.setText(mState.getAge() + "岁");
        TextHelp.setBussin(bussnizlogo, mState.getBusiness());
        zan_num.setText(mState.getZanNumber() + "");
        TextHelp.setLeftImage(StateActivity.this, zan_num, mState.isZan());// 如果已经赞过
        TextHelp.setLocation(location, mState.getLat1E6(), mState.getLon1E6());
        // The auth badge is only ever made visible here, never hidden, so it keeps its layout
        // visibility when the post is not authenticated.
        if (mState.isAuthStatus() == true) {
            authstatus.setVisibility(View.VISIBLE);
        }
        if (mState.getSvip() == 1) {
            vip_logo.setVisibility(View.VISIBLE);
        } else {
            vip_logo.setVisibility(View.GONE);
        }
        if (mState.getVoiceUrl() != null) {
            mVoiceLo.setVisibility(View.VISIBLE);
        } else {
            mVoiceLo.setVisibility(View.GONE);
        }
        mVoiceLen.setText(mState.getVoiceLength() + "");
        // Empty or null text hides the content view. Otherwise, bracketed face tags are turned
        // into images by convertNormalStringToSpannableString.
        if (mState.getContent() == null || "".equals(mState.getContent())) {
            mContentTv.setVisibility(View.GONE);
        } else {
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setText(convertNormalStringToSpannableString(mState.getContent()), BufferType.SPANNABLE);
        }

        // Pictures take priority over voice: when picture URLs exist, the voice layout and its
        // length are hidden even if a voice URL was set above.
        if (mState.getPictureUrls() != null) {
            mImageLayout.setVisibility(View.VISIBLE);
            mVoiceLo.setVisibility(View.GONE);
            mVoiceLen.setVisibility(View.GONE);
            showImages();
        } else {
            mImageLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Splits the comma-separated URLs and lays them out nine per inflated buzhai_pictures
     * container, using slots image_iv0 to image_iv8. For example, with 11 URLs, index 9 starts a
     * second container at child position 1 and fills its first two slots. Each image keeps its
     * overall index as a tag for the viewer.
     */
    private void showImages() {
        String[] parts = mState.getPictureUrls().split(",");
        LayoutInflater inflater = LayoutInflater.from(this);
        View picContainer = null;
        ImageView iv = null;
        for (int idx = 0; idx < parts.length; idx++) {
            if (idx % 9 == 0) {
                picContainer = inflater.inflate(R.layout.buzhai_pictures, null);
                mImageLayout.addView(picContainer, idx / 9);
                iv = (ImageView) picContainer.findViewById(R.id.image_iv0);
            } else if (idx % 9 == 1) {
                iv = (ImageView) picContainer.findViewById(R.id.image_iv1);
            } else if (idx % 9 == 2) {
                iv = (ImageView) picContainer.findViewById(R.id.image_iv2);
            } else if (idx % 9 == 3) {
                iv = (ImageView) picContainer.findViewById(R.id.image_iv3);
            } else if (idx % 9 == 4) {
                iv = (ImageView) picContainer.findViewById(R.id.image_iv4);
            } else if (idx % 9 == 5) {
                iv = (ImageView) picContainer.findViewById(R.id.image_iv5);
            } else if (idx % 9 == 6) {
                iv = (ImageView) picContainer.findViewById(R.id.image_iv6);
            } else if (idx % 9 == 7) {
                iv = (ImageView) picContainer.findViewById(R.id.image_iv7);
            } else if (idx % 9 == 8) {
                iv = (ImageView) picContainer.findViewById(R.id.image_iv8);
            }

            iv.setVisibility(View.VISIBLE);
            iv.setScaleType(ScaleType.CENTER_CROP);
            BApplication.mApp.displayImage(parts[idx], iv);
            iv.setTag(R.id.tag_first, idx);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL string is split again at click time, so the viewer gets the full
                    // list, and the tapped image's index is passed as "selection".
                    if (mState.getPictureUrls() == null || "".equals(mState.getPictureUrls())) {
                        return;
                    }
                    String[] parts = mState.getPictureUrls().split(",");
                    ArrayList<String> pictures = new ArrayList<String>();
                    for (String part : parts) {
                        pictures.add(part);
                    }
                    int curr = (Integer) v.getTag(R.id.tag_first);
                    Intent intent = new Intent(StateActivity.this, ShowLivingPicturesActivity.class);
                    intent.putStringArrayListExtra("pictures", pictures);
                    intent.putExtra("selection", curr);
                    intent.putExtra("isMy", false);
                    startActivity(intent);
                }
            });

        }

    }

    /**
     * Handles the like request started from onClick. The like view is disabled before the request,
     * and every outcome except onHit enables it again. Only success marks the post as liked, adds
     * one to the count, redraws it and sets bUpdated.
     */
    BApiResponse mZanResponse = new BApiResponse() {

        @Override
        public void onResponseSuccess(String jsonReply) {
            mState.setZan(true);
            zan_num.setEnabled(true);
            mState.setZanNumber(mState.getZanNumber() + 1);
            updateZanDrawable();
            bUpdated = true;
        }

        @Override
        public void onResponseFail(String jsonReply, int ret, String errorMessage) {
            zan_num.setEnabled(true);
            // A fail with code 1102 opens the head dialog from DialogUtils; other fail codes only
            // re-enable the like view.
            if (ret == 1102) {
                DialogUtils.showHeadDialog(StateActivity.this, false);
            }
        }

        @Override
        public void onRequestFailed(String jsonReply) {
            zan_num.setEnabled(true);
        }

        @Override
        public void onHit(String jsonReply) {

        }
    };

    /**
     * Shows the liked icon and caps the displayed count: 42 shows "42", and 100 shows "99+".
     */
    private void updateZanDrawable() {
        TextHelp.setLeftImage(StateActivity.this, zan_num, true);
        int num = mState.getZanNumber();
        if (num > 99) {
            zan_num.setText("99+");
        } else {
            zan_num.setText("" + num);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Closes the keyboard and the face panel and stops any voice playback when the screen leaves
     * the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        imm.hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
        faceLinearLayout.setVisibility(View.GONE);
        if (mVoicePlayer != null) {
            mVoicePlayer.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStart()");
        super.onStop();
    }

    /**
     * Puts a new ReplyListFragment for this post's id into reply_fragment, with "function" 0. It
     * is kept off the back stack, so the back key closes the screen rather than removing the
     * fragment.
     */
    private void updateReplyFragment() {
        Log.d(TAG, "updateReplyFragment() ");
        mReplyListFragment = new ReplyListFragment();
        Bundle args = new Bundle();
        args.putString("id", mState.getId());
        args.putInt("function", 0);// 状态
        mReplyListFragment.setArguments(args);
        FragmentTransaction ft = mFm.beginTransaction();
        ft.disallowAddToBackStack();
        ft.replace(R.id.reply_fragment, mReplyListFragment);
        ft.commit();
    }

    /**
     * Called by the reply fragment. Each bottom-edge event cancels any pending message 0 and
     * schedules a new one 200 ms later, so a burst of bottom events within 200 ms produces a
     * single onScrollBottom call.
     */
    @Override
    public void addScrollViewListener() {
        mScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {

            public void onTop() {

            }

            public void onBottom() {
                mTimeoutHandler.removeMessages(0);
                mTimeoutHandler.sendEmptyMessageDelayed(0, 200);
            }
        });
    }

    /**
     * Toggles the face panel. When opening it, the keyboard is hidden first and the calling thread
     * sleeps 80 ms before the panel is shown.
     */
    private void faceWordChange() {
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
     * Created on the main thread, so message 0 is handled there and forwarded to the fragment's
     * onScrollBottom once the 200 ms delay has passed.
     */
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
        };
    };

    /**
     * Shows either the reply list or the "no reply" view, never both.
     */
    @Override
    public void showReplies(boolean show) {
        if (show) {
            no_reply.setVisibility(View.GONE);
            mReplyLayout.setVisibility(View.VISIBLE);
        } else {
            no_reply.setVisibility(View.VISIBLE);
            mReplyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Builds the same result as onKeyDown. For example, with mPosition 5, flag_to 0 returns
        // position 4 with RESULT_OK, and any other flag_to returns 3 with code 2. When nothing was
        // updated, no result is set.
        case R.id.back:
            if (bUpdated) {
                Intent intent = new Intent();
                intent.putExtra("subject", mState);
                intent.putExtra("modify", true);
                if (flag_to == 0) {
                    intent.putExtra("position", mPosition - 1);
                    setResult(RESULT_OK, intent);
                } else {
                    intent.putExtra("position", mPosition - 2);
                    setResult(2, intent);
                }
            }
            finish();
            break;
        case R.id.face_btn:
            faceWordChange();
            break;
        // Tapping the reply box brings up the keyboard and closes the face panel, so the two never
        // show together.
        case R.id.reply_input:
            imm.showSoftInput(mMsgEt, 0);
            if (faceLinearLayout.getVisibility() == View.VISIBLE) {
                faceLinearLayout.setVisibility(View.GONE);
            }
            break;
        case R.id.send:
            replySubject();
            break;
        case R.id.headphoto:
            // Your own avatar opens EditActivity. For another user's avatar, if DialogUtils.isNull
            // reports the current user's company, school or business as missing, an edit dialog is
            // shown instead of that user's profile.
            if (mState.getUserId() == BApi.sharedAPI().getUserId()) {
                // 是自己的个人主页
                Intent intent = new Intent(this, EditActivity.class);
                startActivity(intent);
            } else {
                // 是他人的主页
                String company = SettingUtils.getInstance().getCompany();
                String bussiness = Constants.businessArray[SettingUtils.getInstance().getBusiness()];
                String school = SettingUtils.getInstance().getSchool();
                if (DialogUtils.isNull(company, school, bussiness)) {
                    DialogUtils.show2EditDialog(this, false, company, school);
                } else {
                    UserInfoActivity.startMe(this, mState.getUserId());
                }
            }
            break;
        case R.id.play_voice_content2:
            if (mVoicePlayer != null) {
                if (mState.getVoiceUrl() != null) {
                    // The animation is started before the playing check. If this URL is already
                    // playing, both the player and the animation stop, so a second tap toggles
                    // playback off. Otherwise the animation keeps running until the completion
                    // listener stops it.
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                    if (mVoicePlayer.isPlaying(mState.getVoiceUrl())) {
                        mVoicePlayer.stop();
                        animationDrawable.stop();
                    } else {
                        mVoicePlayer.play(mState.getVoiceUrl(), null);
                        mVoicePlayer.setCompletionListener(new VoicePlayerCompletionListener() {

                            @Override
                            public void onComplete() {
                                animationDrawable.stop();
                            }
                        });
                    }
                }
            }
            break;
        case R.id.zan_num:
            if (mState.isZan()) {
                Toast.makeText(this, "您已经赞过", 0).show();
            } else {
                // The like view is disabled until mZanResponse answers, which blocks repeat taps
                // while the request is pending.
                zan_num.setEnabled(false);
                BApi.sharedAPI().zanState(this, mState.getId(), mZanResponse);
            }
            break;

        default:
            break;
        }

    }

    /**
     * Sends the trimmed draft as a reply to the post, addressed to atOthersId. Blank input does
     * nothing. Text flagged by DirtyFilter is not sent, and the returned word is shown in a toast.
     */
    private void replySubject() {
        String input = mMsgEt.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            return;
        }
        String dirty = mFilter.isDirty(input);
        if (dirty != null) {
            Toast.makeText(this, "请勿回复敏感文字" + dirty, Toast.LENGTH_SHORT).show();
        } else {
            mReplyIv.setEnabled(false);// 屏蔽回复，防止连点
            final ProgressDialog dialog = ProgressDialog.show(this, null, null, true, true);
            BApi.sharedAPI().replyState(this, mState.getUserId(), mState.getId(), input, atOthersId, new BApiResponse() {

                @Override
                public void onHit(String jsonReply) {
                }

                @Override
                public void onResponseSuccess(String jsonReply) {
                    // On success, the dialog is dismissed and the reply list reloaded. The send
                    // button is re-enabled, and the draft, its target id, the keyboard and the
                    // face panel are cleared. The local reply count goes up by one and bUpdated is
                    // set.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (mReplyListFragment != null) {
                        mReplyListFragment.refresh();
                    }

                    mReplyIv.setEnabled(true);// 回复成功，重新启用回复按钮
                    atOthersId = 0;
                    mMsgEt.setText(null);
                    imm.hideSoftInputFromWindow(mMsgEt.getWindowToken(), 0);
                    faceLinearLayout.setVisibility(View.GONE);
                    Toast.makeText(StateActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                    bUpdated = true;
                    mState.setPinglunNumber(mState.getPinglunNumber() + 1);
                }

                @Override
                public void onResponseFail(String jsonReply, int ret, String errorMessage) {
                    // On a fail reply only the dialog and the send button are restored. Code 1102
                    // also opens the head dialog, as it does for likes.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    mReplyIv.setEnabled(true);// 回复错误，重新启用回复按钮
                    if (ret == 1102) {
                        DialogUtils.showHeadDialog(StateActivity.this, false);
                    }
                }

                @Override
                public void onRequestFailed(String jsonReply) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    mReplyIv.setEnabled(true);// 网络错误，重新启用回复按钮
                }
            });
        }
    }


    /**
     * Returns the current time in milliseconds, prefixed by type when type is non-null.
     */
    @SuppressWarnings("unused")
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(type).append(System.currentTimeMillis()).toString();
    }

    /**
     * Called by the reply fragment to quote someone. It stores their id for the next replySubject,
     * replaces the draft and moves the cursor to its end.
     */
    @Override
    public void updateReplyInput(String text, long ReplyerId) {
        atOthersId = ReplyerId;
        mMsgEt.setText(text);
        if (mMsgEt.getText() instanceof Spannable) {
            Spannable spanText = (Spannable) mMsgEt.getText();
            Selection.setSelection(spanText, mMsgEt.getText().length());
        }
    }

    /**
     * Updates only the model's reply count; bUpdated is not set here.
     */
    @Override
    public void updateReplyNumber(int number) {
        mState.setPinglunNumber(number);
    }

    /**
     * Replaces each bracketed tag of non-whitespace characters with its face image. Only matches
     * shorter than 8 characters, brackets included, that exist in the face map get an image:
     * "[smile]" (7) does, while "[laughing]" (10) stays as text.
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
        String hackTxt;
        // A message that both starts with '[' and ends with ']' gets a trailing space, so the text
        // never ends inside an image span.
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);

        Matcher localMatcher = EMOTION_URL.matcher(value);
        while (localMatcher.find()) {
            String emojiText = localMatcher.group(0);
            int start = localMatcher.start();
            int end = localMatcher.end();
            if ((end - start) < 8 && mFace.getFaceMap().containsKey(emojiText)) {
                int face = (Integer) mFace.getFaceMap().get(emojiText);
                WeakReference<Bitmap> bitmap = ImageUtils.readBitMapFromResource(StateActivity.this, face);
                if (bitmap != null) {
                    VerticalImageSpan localImageSpan = new VerticalImageSpan(StateActivity.this, bitmap.get(), 1);
                    value.setSpan(localImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return value;
    }

    /**
     * The back key builds the same result as the back button and then finishes. It always returns
     * true for back, so the default back handling never runs; other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bUpdated) {
                Intent intent = new Intent();
                intent.putExtra("subject", mState);
                intent.putExtra("modify", true);
                if (flag_to == 0) {
                    intent.putExtra("position", mPosition - 1);
                    setResult(RESULT_OK, intent);
                } else {
                    intent.putExtra("position", mPosition - 2);
                    setResult(2, intent);
                }
            }
            finish();
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    /**
     * Nothing to update for this screen; it exists only to satisfy BaseReplyUtils.
     */
    @Override
    public void updateApplied(boolean applied) {

    }

    /**
     * Shows a centered dialog with two buttons, which open VipActivity or KnowUsActivity and then
     * dismiss the dialog.
     */
    @SuppressWarnings("deprecation")
    private void showItemDialog() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        View mView = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindows_check_vip, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        // The window content is set after show(), because AlertDialog installs its own layout when
        // it is first shown and would replace content set earlier.
        Window window = dialog.getWindow();
        window.setContentView(mView);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogStyle);

        Button join = (Button) mView.findViewById(R.id.join);
        Button know = (Button) mView.findViewById(R.id.know);
        join.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StateActivity.this, VipActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        know.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StateActivity.this, KnowUsActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }
}
