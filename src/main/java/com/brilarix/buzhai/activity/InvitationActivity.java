/*
 * Shows an invite page whose labels and background depend on an intent extra, and lets a user
 * share a personal invite code by SMS or WeChat. onCreate binds the views, fills them, then
 * registers the SMS and WeChat handlers and gets the shared social controller. A click on the
 * invite label checks identity verification and membership, then requests the code from the
 * server. On success the code is built into the SMS, WeChat-friend and WeChat-Moments contents,
 * and the share panel opens; the post listener reports the outcome by toast.
 */
package com.brilarix.buzhai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.adapter.PicSelectpublish2Adapter;
import com.brilarix.buzhai.utils.DialogUtils;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationActivity extends Activity implements View.OnClickListener {
	private TextView tv_invitation,textView2,type;
	private Button back;
	private RelativeLayout content_reg;
	/**
	 * Set in sharetoSMSorWX during onCreate; the share, content and onDestroy methods all depend
	 * on it being non-null.
	 */
	private UMSocialService mController;
	/**
	 * incode_num stays null until a successful code request; isVipActivity holds the raw intent
	 * extra and may be null.
	 */
	private String incode_num,isVipActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		isVipActivity = getIntent().getStringExtra("isVipActivity");
		// initView must come first, since initData writes into the views it looks up.
		initView();
		initData();
		sharetoSMSorWX();
	}
	@Override
	protected void onDestroy() {
		// Unregisters even when shareWechat never registered the listener.
		mController.unregisterListener(mSnsPostListener);
		super.onDestroy();
	}
	private void sharetoSMSorWX() {
		// The SMS and WeChat handlers are added to the SDK before the controller is fetched and
		// configured.
		addSMS();
		addWXPlatform();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Drops the two platforms SINA and TENCENT from the share panel, leaving the ones added
		// above.
		mController.getConfig().removePlatform(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		mController.setShareMedia(new UMImage(this, R.drawable.ic_launcher));
	}

	private void getInvitationNum() {
		BApi.sharedAPI().getUserInvitation(this, new BApi.BApiResponse() {
			@Override
			public void onResponseSuccess(String jsonReply) {
				try {
					JSONObject obj = new JSONObject(jsonReply);
					// A reply without "ret", or with any value but 200, is ignored silently with
					// no toast.
					if (obj.has("ret")&& obj.getInt("ret") == 200) {
						incode_num = obj.getString("incode");
						initSMS();
						initwechat();
						initwechatPP();
						// The panel opens only after all three contents embed the new code;
						// initSMS and the WeChat builders read incode_num.
						shareWechat();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onResponseFail(String jsonReply, int ret,String errorMessage) {
				// A 500 gives the server-error toast; any other code, for example 404, gives the
				// data-error toast.
				switch (ret) {
				case 500:
					Toast.makeText(InvitationActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
					break;

				default:
					Toast.makeText(InvitationActivity.this, "数据异常！",Toast.LENGTH_SHORT).show();
					break;
				}
			}
			@Override
			public void onRequestFailed(String jsonReply) {
				LogUtil.i("==- jjj" + jsonReply);
			}
			@Override
			public void onHit(String jsonReply) {
			}
		});
	}

	private void initData() {
		// Comparing against the literal means a missing (null) extra falls to the else branch.
		if("isVipActivity".equals(isVipActivity)){
			type.setText("邀请好友");
			content_reg.setBackgroundResource(R.drawable.invitation_no);
			textView2.setText(getResources().getString(R.string.yaoqingpy_content));
		}else{
			type.setText("邀请有礼");
			content_reg.setBackgroundResource(R.drawable.invitation_ok);
			textView2.setText(getResources().getString(R.string.yaoqing_content));
		}
	}

	private void initView() {
		back=(Button)findViewById(R.id.back);
		tv_invitation = (TextView) findViewById(R.id.tv_invitation);
		textView2 = (TextView)findViewById(R.id.textView2);
		type = (TextView)findViewById(R.id.type);
		content_reg = (RelativeLayout) findViewById(R.id.content_reg);
		back.setOnClickListener(this);
		tv_invitation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_invitation:
			// Unverified users get the verification dialog and no request is made.
			if (!SettingUtils.getInstance().getIdAuth()) {// 未实名验证
				showItemDialog();
			} else {
				// A non-member (level 0) outside the VIP flow gets a notice dialog; members, or
				// any user in the VIP flow, request the code.
				if (SettingUtils.getInstance().getMySVip() == 0 && !("isVipActivity".equals(isVipActivity))) {// 0非会员
					DialogUtils.showWarnDialog_del(0,R.layout.buzhai_popupwindows_check_comment_succese,3,InvitationActivity.this, null,
							null, null, "nofinish");
				} else {
					getInvitationNum();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only flag 4 fills in and wires the buttons; with any other flag the inflated layout is shown
	 * as is.
	 */
	public void showWarnDialogShare(int position,int popWidthMax,int flag,Activity context,final List<String> datas,final PicSelectpublish2Adapter adapter,TextView tv,String inva_num){
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm); 
        final View mView = LayoutInflater.from(context).inflate(popWidthMax, null);
    	AlertDialog dialog= new AlertDialog.Builder(context).create();//创建一个AlertDialog对话框
	    dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set after show() so it replaces the content AlertDialog installs
        // when shown.
        window.setContentView(mView);//设置弹出框加载的布局 
        window.setGravity(Gravity.CENTER);//设置对话框位置 
        window.setWindowAnimations(R.style.DialogStyle);//设置窗口弹出动画 
        if(flag==4){
        	final AlertDialog dialog2=dialog;
        	final TextView tv_content = (TextView) mView.findViewById(R.id.content);
        	TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
			final Button ok = (Button) mView.findViewById(R.id.join);
			final Button cancel = (Button) mView.findViewById(R.id.know);
			tv_content.setText("邀请好友");
			tv_title.setText("您的邀请码为："+inva_num);
			ok.setText("短信分享");
			cancel.setText("微信分享");
			// Each button dismisses the dialog before opening the share panel, so the two never
			// overlap.
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
					shareMSM();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
					shareWechat();
				}
			});
        }
    }
	private void showItemDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Asks an unverified user to complete identity verification before inviting.
		final View mView = LayoutInflater.from(this).inflate(R.layout.buzhai_popupwindows_check_vip, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(mView);// 设置弹出框加载的布局
        window.setGravity(Gravity.CENTER);// 设置对话框位置
        window.setWindowAnimations(R.style.DialogStyle);// 设置窗口弹出动画

		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);
		TextView context = (TextView) mView.findViewById(R.id.content);
		context.setText(getResources().getString(R.string.renzheng_ty5));
		join.setText("去认证");
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Going to verification also finishes this screen, so returning from there does
				// not land back here.
				Intent intent = new Intent(InvitationActivity.this,AutonymActivity.class);
				startActivity(intent);
				finish();

			}
		});
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,SocializeEntity entity) {
			// Any status but 200 is shown with its code appended, for example a failure toast
			// ending in 40000.
			if (stCode == 200) {
				Toast.makeText(InvitationActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(InvitationActivity.this, "分享失败" + stCode,Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Opens the same share panel as shareWechat but does not register the post listener itself.
	 */
	public void shareMSM() {
		mController.openShare(InvitationActivity.this, false);

	}
	// 微信分享
	public void shareWechat() {
		// Registered here so share results are toasted; onDestroy removes it.
		mController.registerListener(mSnsPostListener);
		mController.openShare(InvitationActivity.this, false);
	}
	// 短信
	public void initSMS() {
		SmsShareContent sms = new SmsShareContent();
		// The code sits mid-message, so a null incode_num would print as "null"; call only after
		// the request succeeds.
		sms.setShareContent("送你一个不宅的唯一邀请码"
				+ incode_num
				+ "，注册时输入邀请码你就能获得价值299元的精英会员。靠谱单身男女都在这里，你也来吧！不宅下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.brilarix.buzhai");
		mController.setShareMedia(sms);
	}

	// 分享微信好友
	public void initwechat() {
		// 添加微信分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();

		// Both branches set the same title; the share texts differ only by a space before 点击下载.
		if("isVipActivity".equals(isVipActivity)){
			weixinContent.setShareContent("注册时输入邀请码你就能获得价值299元的精英会员。靠谱单身男女都在这里，你也来吧！ " + "点击下载");
			weixinContent.setTitle("送你一个不宅的唯一邀请码" + incode_num);
		}else{
			weixinContent.setShareContent("注册时输入邀请码你就能获得价值299元的精英会员。靠谱单身男女都在这里，你也来吧！" + "点击下载");
			weixinContent.setTitle("送你一个不宅的唯一邀请码" + incode_num);
		}
		weixinContent.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.brilarix.buzhai");
		weixinContent.setShareMedia(new UMImage(this, R.drawable.wechat_logo));
		// Each init method passes a content object of a different type to the same controller.
		mController.setShareMedia(weixinContent);
	}

	// 微信朋友圈分享
	public void initwechatPP() {
		// 添加微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent("注册时输入邀请码你就能获得价值299元的精英会员。靠谱单身男女都在这里，你也来吧！ " + "点击下载");
		// The Moments title carries both the code and the download prompt, unlike the friend
		// title.
		circleMedia.setTitle("送你一个不宅的唯一邀请码：" + incode_num + "  点击下载");
		circleMedia.setShareImage(new UMImage(this, R.drawable.wechat_logo));
		circleMedia
				.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.brilarix.buzhai");
		mController.setShareMedia(circleMedia);
	}

	/**
	 * @功能描述 : 添加短信平台
	 */
	private void addSMS() {
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		// Registers SMS as a share platform with the SDK.
		smsHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// The second handler, marked for circle, adds Moments as a separate platform with the same
		// credentials.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
}
