/*
 * Static helpers that fill Android views for the app's list and party screens. They pick icons and
 * backgrounds from flags, gender and status codes, format distances from the last known location,
 * shorten text, and turn stored image paths into server download URLs. getUrl and setImageHead
 * work as a pair: when there is no path, getUrl returns the marker "men" or "wumen", and
 * setImageHead turns that marker back into a placeholder image. The distance methods read
 * BApplication.mApp's last location on every call, so they show "0m" until a location is known.
 */
package com.brilarix.buzhai.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.Constants;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.PartyObjInfo;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class TextHelp {

	public static void setLeftImage(Context mContext, TextView tv, boolean flag){
		Drawable img;
		if(flag){
			img = mContext.getResources().getDrawable(R.drawable.buzhai_state_zan_true);
		}else{
			img = mContext.getResources().getDrawable(R.drawable.buzhai_state_zan_false);
		}
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
		// from its intrinsic minimum size first or the icon has no area.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		tv.setCompoundDrawables(img, null, null, null);	
	}
	
	public static void setLeftImage2(Context mContext, TextView tv, boolean flag){
		if(flag){
			tv.setBackgroundResource(R.drawable.add_party);
		}else{
			tv.setBackgroundResource(R.drawable.add_party_no);
		}
	}
	
	
	public static void setBussin(TextView tv, int bg){
		// An index outside the color array falls back to entry 11 of both the color and text
		// arrays, so a negative or oversized code still gets a label.
		if(bg<Constants.businessColor.length && bg>=0){
			tv.setBackgroundColor(Color.parseColor(Constants.businessColor[bg]));
			tv.setText(Constants.businessTextArray[bg]);
		}else{
			//default
			tv.setBackgroundColor(Color.parseColor(Constants.businessColor[11]));
			tv.setText(Constants.businessTextArray[11]);
		}
	}
	
	public static void setLocation(TextView tv, int lat1E6, int lon1E6 ){
		if(BApplication.mApp.getLastLocation() != null){
			GeoPoint its = new GeoPoint(lat1E6, lon1E6);
			// Math.abs guards the sign of the helper's result. Example: 1234 m becomes 1.234 and
			// is shown as "1.23km", while 999 m stays "999m".
			int distance = Utils.calDistanceBetweenInMeters(Utils.fromLocation(BApplication.mApp.getLastLocation()), its);
			distance=Math.abs(distance);
			if(distance>=1000){
				DecimalFormat fnum = new DecimalFormat("##0.00");
				String dd=fnum.format(distance/(float)1000);
				tv.setText(dd+"km");
			}else{
				tv.setText(distance+"m");
			}
		}else{
			tv.setText("0m");
		}
	}
	
	/**
	 * Builds the same text as setLocation but returns it, for callers that embed the distance in a
	 * longer string.
	 */
	public static String getLocation(int lat1E6, int lon1E6 ){
		String s ="";
		if(BApplication.mApp.getLastLocation() != null){
			GeoPoint its = new GeoPoint(lat1E6, lon1E6);
			int distance = Utils.calDistanceBetweenInMeters(Utils.fromLocation(BApplication.mApp.getLastLocation()), its);
			distance=Math.abs(distance);
			if(distance>=1000){
				DecimalFormat fnum = new DecimalFormat("##0.00");
				String dd=fnum.format(distance/(float)1000);
				s=dd+"km";
			}else{
				s=distance+"m";
			}
		}else{
			s="0m";
		}
		return s;
	}
	
	
	
	public static void setIsmenOrWumen(ImageView iv, int l ){
		if(l == 1){
			//men
			iv.setImageResource(R.drawable.menlogo);
		}else{
			//wumen
			iv.setImageResource(R.drawable.wumenlogo);
		}
	}
	
	public static void setLeftGender(Context mContext, TextView tv, int gender){
		Drawable img ;
		if(gender==0){
			img = mContext.getResources().getDrawable(R.drawable.menlogo);
			tv.setText("男宅");
		}else if(gender == 1){
			tv.setText("女宅");
			img = mContext.getResources().getDrawable(R.drawable.wumenlogo);
		}else {
			tv.setText("不限");
			// The early return leaves the TextView's existing compound drawable untouched, because
			// no icon is set for the unrestricted case.
			return ;
		}
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		tv.setCompoundDrawables(img, null, null, null);	
	}
	
	public static void setLeftGenderParty(Context mContext, TextView tv, int gender){
		if(gender==0){
			tv.setText("男宅");
		}else if(gender == 1){
			tv.setText("女宅");
		}else {
			tv.setText("男女不限");
			return ;
		}
	}
	
	public static void setTextColor(TextView tv,String tv1, String tv2 ){
		// The first string is shown in dark grey and the second in a lighter grey, separated by a
		// space.
		tv.setText(Html.fromHtml("<font color=#333333>"+tv1+"</font><font color=#888888> "+tv2+"</font>"));
	}
	
	public static void setTextLimit(TextView tv, String str){
		if(str!=null && !"".equals(str)){
			// Keeps only the first 10 characters and adds "..", so "abcdefghijkl" becomes
			// "abcdefghij..". Null or empty input clears the view.
			if(str.length()>10){
				tv.setText(str.substring(0, 10)+"..");
			}else{
				tv.setText(str);
			}
		}else{
			tv.setText("");
		}
	
	}
	
	public static void setPartyContextStr(){
		
	}
	
	public static void setEditText(final EditText et){
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String ss = et.getText()+"";
				// A leading dot gets a zero in front, so ".5" becomes "0.5". setText fires this
				// watcher again, but the new text starts with "0", so it does not repeat.
				if( ss.startsWith(".")){
					et.setText("0"+ss);
				}
				
			}
		});
	}
	
	
	/**
	 * Maps a range label to its seek bar value.
	 */
	public static int getRange2Statu(String range ){
		// The mapping is "5KM" to 10, "50KM" to 50 and "5000KM" to 0. Any other label, including
		// null, gives 50.
		if("5KM".equals(range)){
			return 10;
		}else if ("50KM".equals(range)){
			return 50;
		}else {
			if("5000KM".equals(range))
				return 0;
		
			return 50;
		}
		
	}
	
	public static void setImageHead(String photoUrl,String rawphotoUrl,int gender,ImageView view,Context context){
		if(photoUrl!=null && !"".equals(photoUrl)){
			// "men" and "wumen" are the markers that getUrl produces for a missing path; they map
			// to the audit placeholder images instead of being loaded as URLs.
			if ("men".equals(photoUrl)) {
				view.setImageResource(R.drawable.auditmen);
			}else if("wumen".equals(photoUrl)){
				view.setImageResource(R.drawable.auditwumen);
			}else {
				BApplication.mApp.displayImage(photoUrl, view);
			}
			
		}else{
			// With no photo at all, gender 1 shows the male placeholder and every other value
			// shows the female one.
			if(gender==1){
				view.setImageResource(R.drawable.auditmen);
			}else{
				view.setImageResource(R.drawable.auditwumen);
			}
		}
	}

	public static void addBannerImage(String photoUrl,ImageView view,Context context){
		// Picasso shows the default banner both while loading and when the load fails.
		Picasso.with(context).load(getUrl_banner(photoUrl)).placeholder(R.drawable.buzhai_banner_defult).error(R.drawable.buzhai_banner_defult).into(view);
	}
	
	public static String getUrl(String url){
		String s ;
		if(url == null){
			// A null path is replaced by a marker chosen from the user's own stored gender, not
			// the profile owner's.
			if(SettingUtils.getInstance().getMyGender()==1){
				s = "men";
			}else {
				s = "wumen";
			}
		}else {
			s = url;
			//外网图片地址，需要转换新型式
			if(!url.startsWith("http")){
				// The path must contain a '.', because the name is split at the last dot. Example:
				// "a/b.jpg" becomes SERVER + "download_get.action?fn=a/b_thumb.jpg".
				String fileName = url.substring(0,url.lastIndexOf("."));
				String fileSuffix = url.substring(url.lastIndexOf("."));
				s = BApi.SERVER + "download_get.action?fn="+fileName+"_thumb"+fileSuffix;
			}
		}
		return s;
	}
	
	public static String getUrl_banner(String url){
		String s = url;
		//外网图片地址，需要转换新型式
		if(!url.startsWith("http")){
			String fileName = url.substring(0,url.lastIndexOf("."));
			String fileSuffix = url.substring(url.lastIndexOf("."));
			s = BApi.SERVER + "download_get.action?fn="+fileName+fileSuffix;
		}
		return s;
	}
	
	
	public static void setImageHead2(String photoUrl,String rawphotoUrl,int gender,ImageView view,TextView tv,int status){
		
		// Status 0 labels the photo as failed review, 1 as under review, and any other value hides
		// the label.
		if(status == 0){
			tv.setVisibility(View.VISIBLE);
			tv.setText("审核失败");
		}else if(status==1){
			tv.setVisibility(View.VISIBLE);
			tv.setText("审核中");
		}else{
			tv.setVisibility(View.GONE);
		}
	
		// The literal string "null" counts as a missing photo, the same as null or empty.
		if(photoUrl!=null && !"".equals(photoUrl) && !"null".equals(photoUrl)){
			BApplication.mApp.displayImage(photoUrl, view);
		}else{
			if(gender==1){
				view.setImageResource(R.drawable.auditmen);
			}else{
				view.setImageResource(R.drawable.auditwumen);
			}
		}
	}
	
	
	
	public static String getmapchooseType(int num){
		String address = SettingUtils.getInstance().getAddress();
		if(num == 0){
			// Mode 0 prefixes "我在:" and cuts the address to 7 characters plus "...". Any other
			// mode only cuts it to 11 characters.
			if(address.length()>7){
				address = "我在:"+address.substring(0,7)+"...";
			}else{
				address = "我在:"+address;
			}
		}else{
			if(address.length()>11){
				address = address.substring(0,11) +"...";
			}
		}
		return address;
	}
	
	
	public static void setPartyTime(TextView mPartyTime,PartyObjInfo mParty){
		String weekStr = mParty.getWeeks();
		// A week value of null or the text "null" is shown as nothing.
		if(weekStr==null || "null".equals(weekStr)){
			weekStr = "";
		}
		// The appointment time is parsed to milliseconds and then formatted two ways, joined by a
		// tab, the week and a space.
		mPartyTime.setText(DateUtils.formatDateTime4(DateUtils.readableTimeToMills(mParty.getAppointmentTime()))+"\t"+weekStr+" "+DateUtils.formatDateTime7(DateUtils.readableTimeToMills(mParty.getAppointmentTime())));
		
	}
	
	public static void setPartyAddress(TextView mPartyAddress,PartyObjInfo mParty,int num){
		if(mParty.getCantingAddress()!=null &&!"".equals(mParty.getCantingAddress()) ){
			if(num ==1){
				// Mode 1 appends the distance in parentheses, for example "X(1.23km)", using
				// getLocation.
				mPartyAddress.setText(mParty.getCantingAddress()+"("+getLocation(mParty.getLat1E6(), mParty.getLon1E6())+")");
			}else{
				mPartyAddress.setText(mParty.getCantingAddress());
			}
		}else{
			mPartyAddress.setText("暂时未定");
		}
			
	}
	
	
	public static void setPartyContent(TextView ctv,String contents,Context context){
		SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString cstr = new SpannableString(contents);
        builder.append(cstr);
        // The end icon span is appended after the content text.
        builder.append(getSpanableImage(context,2));
		ctv.setText(builder);
		
	}
	
	/**
	 * @num 1 前面的图标，2 后面图标
	 */
	public static SpannableString getSpanableImage(Context context,int num){
		ImageSpan span;
		if(num == 1){
			 span = new ImageSpan(context,R.drawable.partytv_start);
		}else {
			 span = new ImageSpan(context,R.drawable.partytv_end);
		}
		 // The six placeholder characters are covered entirely by the ImageSpan, so the icon is
		 // drawn in place of the text. Any num other than 1 gives the end icon.
		 SpannableString spanStr = new SpannableString("buzhai");
		 spanStr.setSpan(span, 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		 return spanStr;
	}
	
	public  SpannableString getRigthSpanble(){
		
		
		return null;
	}
	
	public static void setSelection(EditText mPartyConetnt,String mBusinessName){
		// Does nothing when the business name is null or empty.
		if(mBusinessName!=null && !"".equals(mBusinessName)){
			String content_befor = mPartyConetnt.getText().toString();
			if(content_befor != null && !"".endsWith(content_befor)){
				mPartyConetnt.setText(content_befor+mBusinessName);
				// The cursor is placed where the appended business name begins, right after the
				// previous text.
				mPartyConetnt.setSelection(content_befor.length());
			}else{
				mPartyConetnt.setText(mBusinessName);
				mPartyConetnt.setSelection(0);
			}
			
		}
	}
}
