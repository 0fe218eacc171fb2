/*
 * Builds and shows centered modal dialogs over an Activity. Each method inflates a layout, shows
 * an AlertDialog, swaps the inflated view in as the window content, then wires click handlers.
 * Those handlers dismiss the dialog and may also edit a shared image-path list, start another
 * activity, open the system location settings, call BApi, or finish the host activity. Integer
 * flag parameters pick which branch sets the texts and handlers. isNull applies the same
 * profile-completeness test that showMyEditDialog and show2EditDialog use to choose their message.
 */
package com.brilarix.buzhai.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.AutonymActivity;
import com.brilarix.buzhai.activity.AutonymPicActivity;
import com.brilarix.buzhai.activity.EditActivity;
import com.brilarix.buzhai.activity.VipActivity;
import com.brilarix.buzhai.adapter.PicSelectpublish2Adapter;

import java.util.List;

/**
 * Static helpers only: the class holds no state, and every call builds and shows a new dialog
 * bound to the given Activity.
 */
public class DialogUtils {
	/**
	 * Flag 1 confirms deleting datas[position]. Flag 2 confirms leaving, and its ok handler
	 * finishes the host. Flags 3 to 6 are single-button notices: flags 4 to 6 set their own
	 * message and flag 3 keeps the layout's text. layoutid must contain the view ids that the
	 * chosen flag looks up.
	 */
	@SuppressLint("CutPasteId")
	public static void showWarnDialog(final int position, int layoutid,
			int flag, final Activity context, final List<String> datas,final PicSelectpublish2Adapter adapter) {
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 获取XML文件中的布局视图
		View mView = LayoutInflater.from(context).inflate(layoutid, null);
		// 创建一个对话框对象
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// 显示对话框
		dialog.show();
		// The content is replaced after show(), so the AlertDialog's own layout, which it installs
		// when first shown, does not overwrite the custom view.
		Window window = dialog.getWindow(); // 得到对话框
		window.setContentView(mView); // 设置弹出框加载的布局

		window.setGravity(Gravity.CENTER); // 设置对话框居中显示
		window.setWindowAnimations(R.style.DialogStyle); // 设置对话框弹出的动画效果
		if (flag == 1) {

			// The join view is the confirming button and know is the cancelling one, whatever
			// their ids suggest.
			Button ok = (Button) mView.findViewById(R.id.join);
			Button cancel = (Button) mView.findViewById(R.id.know);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
						dialog.dismiss();
						// Removal needs at least two entries and an in-range position, so the last
						// entry is never removed. For example, nine photos with no "add" lose one,
						// leaving 8, and "add" is appended so the picker slot returns.
						if(datas.size()>1&&position<=datas.size()-1){
							datas.remove(position);
							if(datas.size()<=9&&!datas.contains("add")){
								datas.add("add");
							}
						
						    // The same list instance that was just mutated is handed back so the
						    // adapter redraws from it.
						    adapter.setdate(datas);
						}
						
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		if (flag == 2) {
			// Touching outside cannot close this dialog; only the two buttons can, and ok also
			// finishes the host activity.
			dialog.setCanceledOnTouchOutside(false);
			Button ok = (Button) mView.findViewById(R.id.join);
			Button cancel = (Button) mView.findViewById(R.id.know);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					context.finish();
					

				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		if(flag==3){
			TextView tv_ok = (TextView)mView.findViewById(R.id.tv_ok);
			// setTextSize(float) is in scaled pixels, so this button text follows the user's font
			// scale.
			tv_ok.setTextSize(20);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		if(flag==4){
			TextView tv_ok = (TextView)mView.findViewById(R.id.tv_ok);
			TextView tv_content = (TextView)mView.findViewById(R.id.textView2);
			tv_content.setText("用户名不可以为空，填写你的用户名");
			tv_ok.setTextSize(20);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
		if(flag==5){
			TextView tv_ok = (TextView)mView.findViewById(R.id.tv_ok);
			TextView tv_content = (TextView)mView.findViewById(R.id.textView2);
			tv_content.setText("你的出生日期不对，填写你的出生日期");
			tv_ok.setTextSize(20);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	
		if(flag==6){
			TextView tv_ok = (TextView)mView.findViewById(R.id.tv_ok);
			TextView tv_content = (TextView)mView.findViewById(R.id.textView2);
			tv_content.setText("这是一款基于LBS的应用，为确保正常使用，请您手动开启GPS定位权限");
			tv_ok.setTextSize(20);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
	
		

		
	}

	
	/**
	 * Prompts for an avatar upload. Join starts EditActivity with extra "goheader"="header",
	 * dismisses, and finishes the host only when isfinish is true. The activity is started before
	 * finish() so the host is still valid when it launches.
	 */
	public static void showHeadDialog(final Activity context, final boolean isfinish) {
			// 获取屏幕尺寸
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// 获取XML文件中的布局视图
			View mView = LayoutInflater.from(context).inflate(R.layout.buzhai_popupwindows_check_vip, null);
			// 创建一个对话框对象
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			// 显示对话框
			dialog.show();
			final Window window = dialog.getWindow(); // 得到对话框
			window.setContentView(mView); // 设置弹出框加载的布局

			window.setGravity(Gravity.CENTER); // 设置对话框居中显示
			window.setWindowAnimations(R.style.DialogStyle); // 设置对话框弹出的动画效果

			TextView join = (TextView) mView.findViewById(R.id.join);
			TextView know = (TextView) mView.findViewById(R.id.know);
			TextView cont = (TextView) mView.findViewById(R.id.content);
			cont.setText(context.getResources().getString(R.string.dialog_party5)); 
			
			join.setText("上传头像");

			join.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 来到编辑界面上传头像
					Intent intent = new Intent(context, EditActivity.class);
					intent.putExtra("goheader", "header");
					context.startActivity(intent);
					dialog.dismiss();
					if (isfinish) {
						context.finish();
					}
				}
			});
			
			know.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关闭dialog
					dialog.dismiss();
				}
			});
		}
	/**
	 * Picks the message from the profile fields. An empty or null compName, when possition is not
	 * "在校学生", shows dialog_party7; otherwise an empty school shows dialog_party6; otherwise the
	 * layout's default text stays. Example: compName "", possition "在校学生", school "" falls to the
	 * second branch.
	 */
	public static void showMyEditDialog(final Activity context, String compName,String school,String possition) {
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 获取XML文件中的布局视图
		View mView = LayoutInflater.from(context).inflate(R.layout.buzhai_popupwindows_check_vip, null);
		// 创建一个对话框对象
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// 显示对话框
		dialog.show();
		final Window window = dialog.getWindow(); // 得到对话框
		window.setContentView(mView); // 设置弹出框加载的布局

		window.setGravity(Gravity.CENTER); // 设置对话框居中显示
		window.setWindowAnimations(R.style.DialogStyle); // 设置对话框弹出的动画效果

		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);
		TextView cont = (TextView) mView.findViewById(R.id.content);

		//判断应该提示哪条信息
		if((compName==null||"".equals(compName))&&!"在校学生".equals(possition)){
			cont.setText(context.getResources().getString(R.string.dialog_party7));
		}else if(school==null||"".equals(school)){
			cont.setText(context.getResources().getString(R.string.dialog_party6));
		}

		// Here join only dismisses so the user keeps editing, while know also finishes the host
		// activity.
		join.setText("继续修改");
		know.setText("知道了");
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 继续填写
				dialog.dismiss();
			}
		});
		
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭dialog
				dialog.dismiss();
				context.finish();
			}
		});
	}

	/**
	 * Variant of showWarnDialog with two extra inputs. tv is greyed when the list empties, and
	 * inva_num is both the invitation code shown by flag 4 and, in flag 3, the "nofinish" marker
	 * that keeps the host open.
	 */
	public static void showWarnDialog_del(final int position, int layoutid,
			int flag, final Activity context, final List<String> datas,final PicSelectpublish2Adapter adapter,final TextView tv ,final String inva_num) {
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 获取XML文件中的布局视图
		View mView = LayoutInflater.from(context).inflate(layoutid, null);
		// 创建一个对话框对象
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// 显示对话框
		dialog.show();
		Window window = dialog.getWindow(); // 得到对话框
		window.setContentView(mView); // 设置弹出框加载的布局

		window.setGravity(Gravity.CENTER); // 设置对话框居中显示
		window.setWindowAnimations(R.style.DialogStyle); // 设置对话框弹出的动画效果
		if (flag == 1) {

			Button ok = (Button) mView.findViewById(R.id.join);
			Button cancel = (Button) mView.findViewById(R.id.know);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
						dialog.dismiss();
						if(datas.size()>1&&position<=datas.size()-1){
							// After this removal, a missing "add" is appended, so the list ends
							// with at least two entries unless "add" is the only one left.
							datas.remove(position);		
							if(datas.size()<=9&&!datas.contains("add")){
								datas.add("add");
							}
							// Size 1 is reached only when the lone remaining entry is "add". For
							// example, ["a","add"] with position 0 becomes ["add"], and tv turns
							// grey.
							if(datas.size()==1){
								tv.setBackgroundColor(Color.parseColor("#878787"));
							}
						    adapter.setdate(datas);
						}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// Flag 2 is a title-only notice with the content hidden. Join ("知道了") just closes it,
		// while know ("继续上传") opens AutonymPicActivity without finishing the host.
		if (flag == 2) {
			dialog.setCanceledOnTouchOutside(false);
			TextView tv_content = (TextView) mView.findViewById(R.id.content);
			TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
			Button ok = (Button) mView.findViewById(R.id.join);
			Button cancel = (Button) mView.findViewById(R.id.know);	
			tv_content.setVisibility(View.GONE);
			tv_title.setText(context.getResources().getString(R.string.autonyming));
			ok.setText("知道了");
			cancel.setText("继续上传");
			ok.setTextColor(context.getResources().getColor(R.color.text3_backround_color));
			cancel.setTextColor(context.getResources().getColor(R.color.text3_backround_color));
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();			
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					dialog.dismiss();
					Intent intent=new Intent(context, AutonymPicActivity.class);
					context.startActivity(intent);
				}
			});
		}
		// Flag 3 is a membership prompt that cannot be closed by touching outside. Join closes it
		// and finishes the host unless inva_num equals "nofinish"; know opens VipActivity and then
		// always finishes the host.
		if (flag == 3) {
			dialog.setCanceledOnTouchOutside(false);
			TextView tv_content = (TextView) mView.findViewById(R.id.content);
			TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
			Button ok = (Button) mView.findViewById(R.id.join);
			Button cancel = (Button) mView.findViewById(R.id.know);	
			tv_content.setVisibility(View.GONE);
			tv_title.setText(context.getResources().getString(R.string.gotovip));
			ok.setText("取消");
			cancel.setText("加入会员");
			ok.setTextColor(context.getResources().getColor(R.color.text3_backround_color));
			cancel.setTextColor(context.getResources().getColor(R.color.text3_backround_color));
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();	
					if(!"nofinish".equals(inva_num)){
						context.finish();
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent=new  Intent(context, VipActivity.class);
					context.startActivity(intent);
		
					context.finish();
				}
			});
		}
		// Flag 4 puts the invitation code into the title. Both buttons dismiss the dialog and
		// finish the host activity.
		if (flag == 4) {
			TextView tv_content = (TextView) mView.findViewById(R.id.content);
			TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
			Button ok = (Button) mView.findViewById(R.id.join);
			Button cancel = (Button) mView.findViewById(R.id.know);	
			tv_content.setText("邀请好友");
			tv_title.setText("您的邀请码为："+inva_num);
			ok.setText("短信分享");
			cancel.setText("微信分享");
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();	
					context.finish();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();	
					context.finish();
				}
			});
		}
		// Flag 6 asks for location services. Either button finishes the host; know first opens the
		// system location-source settings screen.
		if (flag == 6) {
			TextView tv_content = (TextView) mView.findViewById(R.id.content);
			Button ok = (Button) mView.findViewById(R.id.join);
			Button cancel = (Button) mView.findViewById(R.id.know);			
			tv_content.setText("请您打开定位服务，以便我们为你提供准确的位置信息");		
			ok.setText("知道了");
			cancel.setText("开启定位");
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();	
					context.finish();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent();
				    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				    context.startActivity(intent); 
				    context.finish();
				}
			});
		}
		// Flag 7 shows the same settings shortcut, but neither button finishes the host, so the
		// user returns to it from settings.
		if (flag == 7) {
			TextView tv_content = (TextView) mView.findViewById(R.id.content);
			Button ok = (Button) mView.findViewById(R.id.join);
			Button cancel = (Button) mView.findViewById(R.id.know);			
			tv_content.setText("参与不宅神秘活动需要准备的位置信息，请在手机设置中开启定位服务");		
			ok.setText("知道了");
			cancel.setText("开启定位");
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();		
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent();
				    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				    context.startActivity(intent); 
				}
			});
		}
	}
	
	/**
	 * The occupation used in the check is looked up from the stored SettingUtils business index in
	 * Constants.businessArray, so that index must lie within the array. Both missing-field
	 * branches show dialog_party10. When both fields are filled, the layout's default text stays.
	 */
	public static void show2EditDialog(final Activity context, final boolean isfinish, String compName, String school) {
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 获取XML文件中的布局视图
		View mView = LayoutInflater.from(context).inflate(R.layout.buzhai_popupwindows_check_vip, null);
		// 创建一个对话框对象
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// 显示对话框
		dialog.show();
		final Window window = dialog.getWindow(); // 得到对话框
		window.setContentView(mView); // 设置弹出框加载的布局

		window.setGravity(Gravity.CENTER); // 设置对话框居中显示
		window.setWindowAnimations(R.style.DialogStyle); // 设置对话框弹出的动画效果

		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);
		TextView cont = (TextView) mView.findViewById(R.id.content);
		
		String bussiness=Constants.businessArray[SettingUtils.getInstance().getBusiness()];
		//判断应该提示哪条信息
		if((compName==null||"".equals(compName))&&!"在校学生".equals(bussiness)){
			cont.setText(context.getResources().getString(R.string.dialog_party10)); 
		}else if(school==null||"".equals(school)){
			cont.setText(context.getResources().getString(R.string.dialog_party10)); 
		}
		join.setText("编辑资料");

		// Join opens EditActivity with no extras, unlike showHeadDialog, then dismisses and
		// finishes the host only when isfinish is true.
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 来到editactivity
				Intent intent = new Intent(context, EditActivity.class);
				context.startActivity(intent);
				dialog.dismiss();
				if (isfinish) {
					context.finish();
				}

			}
		});
		
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭dialog
				dialog.dismiss();
			}
		});
	}
	

	/**
	 * Returns true when the profile is incomplete. That means compName is null or empty for anyone
	 * whose occupation is not "在校学生", or else school is null or empty. Null and "" count alike.
	 * Example: com null, sch "x", bus "在校学生" returns false; the same with sch "" returns true.
	 */
	public static boolean isNull(String com, String sch,String bus) {
		if((com==null||"".equals(com))&&!"在校学生".equals(bus)){
			return true;
		}else if(sch==null||"".equals(sch)){
			return true;
		}
		return false;
	}

	/**
	 * Confirms an action on the item with this id. Join passes context, id and response to
	 * BApi.sharedAPI().backOther and then dismisses, so the outcome reaches the caller only
	 * through response. Know just closes the dialog.
	 */
	public static void showbackDialog(final Activity context, final long id,final BApi.BApiResponse response) {
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 获取XML文件中的布局视图
		View mView = LayoutInflater.from(context).inflate(R.layout.buzhai_popupwindows_check_vip, null);
		// 创建一个对话框对象
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// 显示对话框
		dialog.show();
		final Window window = dialog.getWindow(); // 得到对话框
		window.setContentView(mView); // 设置弹出框加载的布局

		window.setGravity(Gravity.CENTER); // 设置对话框居中显示
		window.setWindowAnimations(R.style.DialogStyle); // 设置对话框弹出的动画效果

		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);
		TextView cont = (TextView) mView.findViewById(R.id.content);
		cont.setText(context.getResources().getString(R.string.dialog_party9));

		join.setText("确定");
		know.setText("取消");
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call is made before dismiss(), while the dialog's Activity is still in
				// front.
				BApi.sharedAPI().backOther(context, id,response);
				dialog.dismiss();			
			}
		});
		
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭dialog
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Flag 1100 offers membership and leads to VipActivity, while flag 1101 offers verification
	 * and leads to AutonymActivity. Any other flag keeps the layout's default text and button
	 * label.
	 */
	public static void showItemDialog(final int flag, final Activity context) {
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 获取XML文件中的布局视图
		View mView = LayoutInflater.from(context).inflate(R.layout.buzhai_popupwindows_check_vip, null);
		// 创建一个对话框对象
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// 显示对话框
		dialog.show();
		final Window window = dialog.getWindow(); // 得到对话框
		window.setContentView(mView); // 设置弹出框加载的布局

		window.setGravity(Gravity.CENTER); // 设置对话框居中显示
		window.setWindowAnimations(R.style.DialogStyle); // 设置对话框弹出的动画效果

		TextView join = (TextView) mView.findViewById(R.id.join);
		TextView know = (TextView) mView.findViewById(R.id.know);
		TextView contv = (TextView) mView.findViewById(R.id.content);
		if(flag==1100){
			contv.setText(context.getResources().getString(R.string.dialog_party4));
			join.setText("成为精英会员");	
		}else if(flag==1101){
			contv.setText(context.getResources().getString(R.string.dialog_party3));
			join.setText("去认证");	
		}
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(flag==1100){
					Intent intent=new Intent(context, VipActivity.class);
					context.startActivity(intent);
				}else if(flag==1101){
					Intent intent=new Intent(context, AutonymActivity.class);
					context.startActivity(intent);
				}			
				// The host is finished after any join click, even for a flag that started nothing,
				// so that case simply closes the screen.
				context.finish();
			}
		});
		
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭dialog
				dialog.dismiss();
			}
		});
	}
	
}
