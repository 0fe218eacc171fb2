/*
 * Lets the user write a post with up to nine local pictures and publishes it with the device's
 * last known location. mImageUrls holds the chosen file paths plus a trailing "add" entry whenever
 * fewer than nine are held, and the grid adapter shows that same list, so tapping "add" opens the
 * camera/album chooser and tapping a picture opens a viewer. On send, onPublish uploads one
 * picture at a time; each upload success stores the returned url and calls onPublish again until
 * no paths remain, then publish() sends the text, comma-joined urls, coordinates and city. Upload
 * and publish failures reset the form through setdismmdown.
 */
package com.brilarix.buzhai.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.PicSelectpublishAdapter;
import com.brilarix.buzhai.checkphoto.PhotoListActivity;
import com.brilarix.buzhai.entity.FileUtils;
import com.brilarix.buzhai.utils.Bimp;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布主题活动
 */
public class PublishStateActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Request code for the picture viewer; a result code of 456 from it carries an edited path
     * list.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private static final int TAKE_CAME = 1;
    /**
     * Static, so it outlives this instance; it is set true after a successful publish and never
     * reset in this class.
     */
    public static boolean isFromPublish = false;
    private GridView noGridview;
    private Button mBack;
    private TextView mSend;
    private EditText mContentEt;
    private AMapLocation mMyLocation;
    private PicSelectpublishAdapter adapter;
    private InputMethodManager imm;
    /**
     * Value of the "picsActivity" extra; 345 makes initDate replace the whole list with the
     * "newPics" extra.
     */
    private int pics;
    /**
     * True after the camera was chosen, false after the album; onRestart merges album picks only
     * when false.
     */
    private boolean Is_takecamere;

    private final ArrayList<String> mUploadedPicUrl = new ArrayList<String>();// 存放已经上传的图片的url
    /**
     * Local paths followed by the "add" entry while fewer than nine paths are held, e.g. three
     * photos give size 4. onPublish consumes it from the front while uploading.
     */
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    /**
     * Full path the camera is told to write to, kept so onActivityResult can check the file.
     */
    private String Camere_Strname = null;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("gxd", "PublishStateActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buzhai_activity_publish_state);
        initDate();
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Album picks arrive through the shared BApplication.ImageUrls list; clearing it after
        // merging stops the next restart from adding them again.
        if (BApplication.ImageUrls.size() > 0) {
            if (!Is_takecamere) {
                // The "add" entry is taken out before merging and re-added after so it stays last,
                // e.g. two photos + "add" with three picked become five photos + "add".
                if (mImageUrls.contains("add")) {
                    mImageUrls.remove("add");
                }

                mImageUrls.addAll(BApplication.ImageUrls);
                if (mImageUrls.size() < 9) {
                    mImageUrls.add("add");
                }
                adapter.setdate(mImageUrls);
                BApplication.ImageUrls.clear();
                BApplication.activitylist.clear();
            }


        }


    }

    /**
     * Builds the initial list from up to three intent sources: a camera file path, the Bimp
     * picture list, and a "newPics" list.
     */
    private void initDate() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();


        if (intent.hasExtra("Camere_Strname")) {
            Camere_Strname = intent.getStringExtra("Camere_Strname");
            if (Camere_Strname != null && !"".equals(Camere_Strname)) {
                mImageUrls.add(Camere_Strname);
            }

        }

        // From PublishStateDialogActivity ("isPhoto"), the camera or album pictures are in
        // Bimp.getDrr().
        if (intent.getBooleanExtra("isPhoto", false)) {
            mImageUrls.addAll(Bimp.getDrr());
        }

        if (intent.hasExtra("picsActivity")) {
            pics = intent.getIntExtra("picsActivity", 0);
            if (pics == 345) {
                // This replaces the list outright, discarding any path added above.
                mImageUrls = intent.getStringArrayListExtra("newPics");
            }
        }
        if (mImageUrls.size() < 9) {
            mImageUrls.add("add");
        }
    }

    public void initView() {
        mBack = (Button) findViewById(R.id.back);
        mSend = (TextView) findViewById(R.id.send);
        mContentEt = (EditText) findViewById(R.id.content);
        // 设置输入字符长度次为600
        mContentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(600)});
        mSend.setOnClickListener(this);
        mBack.setOnClickListener(this);
        noGridview = (GridView) findViewById(R.id.noScrollgridview);
        noGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter receives the same list object; later changes are pushed to it with setdate.
        adapter = new PicSelectpublishAdapter(this, mImageUrls);
        noGridview.setAdapter(adapter);
        noGridview.setOnItemClickListener(this);
    }

    // 立即发布
    private void onPublish() {
        HomeActivity.FLAG_ISREMOVEGPS = true;
        // The "add" entry is removed first so it is never uploaded and size counts only real
        // paths.
        if (mImageUrls.contains("add")) {
            mImageUrls.remove("add");
        }
        // Reached when no picture was chosen or every picture has been uploaded; the size check
        // below then fails, so only one of the two paths runs.
        if (mImageUrls.size() == 0) {
            publish();
        }
        // Uploads the first path and removes it; uploadPictureResponse calls back here, so three
        // pictures give three uploads and then publish().
        if (mImageUrls.size() > 0) {
            BApi.sharedAPI().uploadPicture(PublishStateActivity.this,
                    mImageUrls.remove(0), uploadPictureResponse);
        }
    }

    private final BApi.BApiResponse mPublishResponse = new BApi.BApiResponse() {

        @Override
        public void onResponseSuccess(String jsonReply) {
            progressDialog.dismiss();
            PublishStateActivity.this.setResult(RESULT_OK, null);

            // FileUtils.deleteDir is called once the post is accepted.
            FileUtils.deleteDir();
            isFromPublish = true;
            finish();
        }

        @Override
        public void onResponseFail(String jsonReply, int ret, String errorMessage) {

            progressDialog.dismiss();
            mSend.setClickable(true);
            // Codes 1102 and 1105 each show an extra prompt; every branch also resets the form
            // with a failure toast.
            switch (ret) {
                case 1102:
                    setdismmdown(true);
                    DialogUtils.showHeadDialog(PublishStateActivity.this, true);
                    break;
                case 1105:
                    setdismmdown(true);
                    Utils.promptInfoRate(PublishStateActivity.this);
                    break;
                default:
                    setdismmdown(true);
                    break;
            }

        }

        // Network failure and onHit only dismiss the progress dialog and re-enable sending; the
        // text and pictures are kept.
        @Override
        public void onRequestFailed(String jsonReply) {

            progressDialog.dismiss();
            mSend.setClickable(true);
        }

        @Override
        public void onHit(String jsonReply) {
            progressDialog.dismiss();
            mSend.setClickable(true);
        }

    };

    // 上传图片
    private final BApi.BApiResponse uploadPictureResponse = new BApi.BApiResponse() {

        @Override
        public void onResponseSuccess(String jsonReply) {
            try {
                // The reply must hold a "url" field; if it is missing the JSONException path
                // resets the form without a toast and reports the error to MobclickAgent.
                String url = new JSONObject(jsonReply).getString("url");
                mUploadedPicUrl.add(url);
                onPublish();
            } catch (JSONException e) {
                e.printStackTrace();
                setdismmdown(false);
                // 捕获异常，上传到友盟后台服务器
                MobclickAgent
                        .reportError(PublishStateActivity.this, "上传图片文件出现异常!");
            }

        }

        // Any upload failure resets the whole form, dropping urls already uploaded and the paths
        // not yet sent.
        @Override
        public void onResponseFail(String jsonReply, int ret,
                                   String errorMessage) {
            setdismmdown(true);
            mSend.setClickable(true);
        }

        @Override
        public void onRequestFailed(String jsonReply) {
            setdismmdown(true);
            mSend.setClickable(true);
        }

        // Does nothing, so the progress dialog and the disabled send button are left as they are.
        @Override
        public void onHit(String jsonReply) {
        }

    };

    // 发布主题
    private void publish() {
        double lat, lng;
        mMyLocation = BApplication.mApp.getLastLocation();
        // Without a location the post is not sent; the form is reset without the failure toast.
        if (mMyLocation != null) {
            lat = mMyLocation.getLatitude();
            lng = mMyLocation.getLongitude();
        } else {
            Toast.makeText(PublishStateActivity.this, "你目前的位置不明", Toast.LENGTH_SHORT)
                    .show();
            setdismmdown(false);
            return;
        }
        final StringBuffer urls = new StringBuffer();

        // Joins trimmed urls with commas, e.g. ["a ", "b"] gives "a,b".
        for (final String url : mUploadedPicUrl) {
            if (urls.length() > 0) {
                urls.append(",");
            }
            urls.append(url.trim());
        }
        String url = null;
        // url stays null rather than empty when no picture was uploaded.
        if (urls.length() > 0) {
            url = urls.toString();
        }


        String city = SettingUtils.getInstance().getMapCity();

        // Coordinates go out as integers in millionths of a degree, e.g. 39.908722 becomes
        // 39908722; the cast truncates.
        BApi.sharedAPI().publishSubject(this, mContentEt.getText().toString(),
                url, null, (short) 0, (int) (lat * 1E6), (int) (lng * 1E6),
                city, mPublishResponse);
    }

    /**
     * Returns the screen to an empty form: both lists are cleared, only the "add" entry is shown,
     * and the typed text is erased; the toast appears only when isToash is true.
     */
    public void setdismmdown(boolean isToash) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        mUploadedPicUrl.clear();
        mImageUrls.clear();
        if (mImageUrls.size() < 9) {
            mImageUrls.add("add");
        }
        adapter.setdate(mImageUrls);
        mContentEt.setText("");
        if (isToash) {
            Toast.makeText(PublishStateActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a bottom dialog offering camera, album or cancel.
     */
    private void showItemDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        View mView = LayoutInflater.from(this).inflate(
                R.layout.buzhai_popupwindows_check_photo, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        Window window = dialog.getWindow();

        window.setContentView(mView);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);
        Button mCamera = (Button) mView
                .findViewById(R.id.item_popupwindows_camera);
        Button mPhoto = (Button) mView
                .findViewById(R.id.item_popupwindows_Photo);
        Button mCancel = (Button) mView
                .findViewById(R.id.item_popupwindows_cancel);
        mCamera.setText("拍照");
        mPhoto.setText("从相册选择照片");
        mCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both choices write to or read from external storage, so each one checks that it
                // is mounted first.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(PublishStateActivity.this,
                            "内存卡不可以，请检查你的内存卡", Toast.LENGTH_SHORT).show();

                } else {
                    // Marks the camera route so onRestart does not merge album results when the
                    // camera screen returns.
                    Is_takecamere = true;
                    photo();
                    dialog.dismiss();
                }
            }
        });
        mPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(PublishStateActivity.this,
                            "内存卡不可以，请检查你的内存卡", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(PublishStateActivity.this,
                            PhotoListActivity.class);
                    // The list size includes the "add" entry, so three photos give 10 - 4 = 6
                    // more, keeping the total at nine.
                    int mSelect = 10 - mImageUrls.size();
                    intent.putExtra("canCheckedCount", mSelect);
                    intent.putExtra("flag_activity", 123);
                    // The album screen is started without a result; its picks are read from
                    // BApplication.ImageUrls in onRestart.
                    Is_takecamere = false;
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public String getString(String str) {
        if (str == null) {
            return "";
        }
        for (int i = str.length() - 1; i > 0; i--) {
            str.charAt(i);
        }
        return null;
    }

    /**
     * Checks the location on every resume and shows a warning dialog when none is known yet.
     */
    public void onResume() {
        super.onResume();
        mMyLocation = BApplication.mApp.getLastLocation();
        if (mMyLocation == null) {
            DialogUtils.showWarnDialog_del(
                    0,
                    R.layout.buzhai_popupwindows_check_delete_pic,
                    6, this, null, null,
                    null, "");

        }
    }

    public void photo() {

        Intent openCameraIntent = null;
        openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The file name is the current time in milliseconds plus ".jpg", stored under the
        // BuZhai/myimage folder on external storage.
        Camere_Strname = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory()
                + "/BuZhai/myimage/", Camere_Strname);
        Camere_Strname = Environment.getExternalStorageDirectory()
                + "/BuZhai/myimage/" + Camere_Strname;
        // The folder is created before the camera app is asked to write into it.
        file.getParentFile().mkdirs();

        // EXTRA_OUTPUT tells the camera app to save the full image to this file.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(openCameraIntent, TAKE_CAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // The viewer returns the edited list under "mImageUrls"; it replaces the current
                // list and the "add" entry is restored.
                if (resultCode == 456) {
                    mImageUrls.clear();
                    mImageUrls = data.getStringArrayListExtra("mImageUrls");
                    if (mImageUrls.size() < 9) {
                        mImageUrls.add("add");
                    }
                    adapter.setdate(mImageUrls);
                }
                break;

            // resultCode is not checked; a file of length zero, which File.length also reports for
            // a missing file, is treated as no photo taken.
            case TAKE_CAME:
                if (mImageUrls.contains("add")) {
                    mImageUrls.remove("add");
                }
                if (Camere_Strname != null) {
                    File f = new File(Camere_Strname);
                    if (f.length() > 0)
                        mImageUrls.add(Camere_Strname);
                }

                if (mImageUrls.size() < 9) {
                    mImageUrls.add("add");
                }
                adapter.setdate(mImageUrls);

                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The position indexes mImageUrls directly because the grid shows that same list.
        if ("add".equals(mImageUrls.get(arg2))) {
            showItemDialog();
        } else {
            Intent intent = new Intent(this, ShowOtherPicturesActivity.class);
            // The viewer gets the list including the "add" entry, and its result arrives as
            // TAKE_PICTURE.
            intent.putStringArrayListExtra("pictures", mImageUrls);
            intent.putExtra("selection", arg2);
            intent.putExtra("local", true);
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                // Back with empty text finishes at once even if pictures were chosen; only typed
                // text triggers the confirmation.
                if (mContentEt.getText().toString().trim().length() == 0) {
                    finish();
                } else {
                    showWarnDialog();

                }

                break;
            case R.id.send:
                mMyLocation = BApplication.mApp.getLastLocation();
                // Sending needs a known location; otherwise the same warning dialog as in onResume
                // is shown.
                if (mMyLocation == null) {
                    DialogUtils.showWarnDialog_del(
                            0,
                            R.layout.buzhai_popupwindows_check_delete_pic,
                            6, this, null,
                            null, null, "");

                } else {
                    imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
                    // A size below 2 means at most the "add" entry is present, e.g. empty text
                    // with ["add"] shows the toast; nine photos carry no "add" entry and pass.
                    if (mContentEt.getText().toString().trim().length() == 0
                            && mImageUrls.size() < 2) {
                        Toast.makeText(this, "你还没有发布的内容！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Sending stays disabled until a failure callback re-enables it or the screen
                    // finishes, which blocks repeat taps.
                    mSend.setClickable(false);
                    progressDialog = ProgressDialog.show(this, null,
                            "发布中...请稍候", true, true);
                    progressDialog.setCancelable(true);
                    onPublish();

                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mContentEt.setClickable(true);
            // A size above 1 means at least one picture is held; returning true consumes the back
            // key so the confirmation dialog handles it.
            if (mContentEt.getText().toString().trim().length() != 0
                    || mImageUrls.size() > 1) {
                showWarnDialog();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showWarnDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        View mView = LayoutInflater.from(this).inflate(
                R.layout.buzhai_popupwindows_check_vip, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(mView);

        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogStyle);
        final TextView content = (TextView) mView.findViewById(R.id.content);
        final TextView mTitle = (TextView) mView.findViewById(R.id.join);
        final TextView mMessage = (TextView) mView.findViewById(R.id.know);

        // Confirm finishes the screen without saving; cancel only closes the dialog.
        content.setText("您还有未发布的内容，确定要放弃么？");
        mTitle.setText("确认");
        mMessage.setText("取消");
        mTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }
        });
        mMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    protected void onDestroy() {
        // Bimp's static picture state is cleared and FileUtils.deleteDir is called here; the
        // progress dialog is cancelled and released before the activity goes away.
        Bimp.max = 0;
        Bimp.getDrr().clear();
        Bimp.bmp.clear();
        FileUtils.deleteDir();
        Constants.removeLocationManagerProxy();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        super.onDestroy();
    }

}
