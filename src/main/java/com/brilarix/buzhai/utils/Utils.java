/*
 * Static helpers shared across the app: file copying, input checks for passwords, phone numbers,
 * e-mails and nicknames, dp/px and screen-size lookups, distance between two points and throttling
 * of location reports, list sizing, prompt dialogs, sign-off, URI parsing, network checks and
 * bitmap scaling. Several helpers read shared state instead of taking it as arguments: the
 * no-argument screen-size methods and small read BApplication.mContext, location helpers read
 * BApplication.mApp's last location, and sign-off and report checks go through the SettingUtils
 * singleton. checkReportStatus builds on calDistanceBetweenInMeters, which expects points made the
 * way fromLocation makes them (degrees times one million). signOff and autoSignOff both clear the
 * stored user id and send the same exit broadcast.
 */
package com.brilarix.buzhai.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Tag for the debug logs written by calDistanceBetweenInMeters and checkReportStatus.
	 */
	private final static String TAG = Utils.class.getSimpleName();
	
	/**
	 * Created once for the China locale and reused by hanZiCompare, so Chinese strings compare by
	 * that locale's collation rules rather than by raw char codes.
	 */
	private static Collator cmp = Collator.getInstance(Locale.CHINA);
	// 复制文件
	public static void copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A missing source file creates nothing and raises nothing; any exception during the
			// copy is printed and not rethrown, so the caller gets no signal of failure.
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				// read returns -1 at end of file, and each pass writes only the bytes just read,
				// so the last short chunk is not padded: a 3000-byte file is written as 1444, 1444
				// and 112 bytes.
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so an error closing the output still lets the
			// input be closed.
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static int hanZiCompare(String s1, String s2) {
		return cmp.compare(s1, s2);
	}
	
	public static int dpToPx(Resources res, int dp) {
		// applyDimension returns a float and the cast truncates it, whereas dipToPixels rounds to
		// nearest.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

	public static boolean ispassword(String name) {
		if (name == null || "".equals(name)) {
			return false;
		}
		// Length 6 through 17 inclusive is accepted; the characters themselves are not checked.
		if (name.length() < 6 || name.length() > 17) {
			return false;
		}
		return true;
	}
	
	public static boolean isMobilePhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		}
		String pn = phoneNumber.trim();
		// The number is trimmed before the country prefix is removed, so "+86" followed directly
		// by 1 and ten digits passes, but a space after "+86" stays in the string and fails the
		// match.
		if(pn.startsWith("+86")) {
	        pn = pn.substring(3);
		}
		// matches() requires the whole string to be a 1 followed by exactly ten digits.
		Pattern pattern = Pattern.compile("1\\d{10}");
		Matcher matcher = pattern.matcher(pn);
		return matcher.matches();
	}
	
	public boolean isNumeric(String str) {
		// This is an instance method, so it needs a Utils object; because of the star quantifier
		// an empty string returns true.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 验证邮箱输入是否合法
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	
	/**
	 * 将double四舍五入到指定小数位，返回float
	 * 
	 * @param d
	 *            需要处理的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return
	 */
	public static float round(double d, int scale) {
		BigDecimal b = BigDecimal.valueOf(d);
		// BigDecimal.valueOf goes through the double's shortest decimal string, so 2.675 at scale
		// 2 rounds half-up to 2.68; the final float may still not hold that value exactly.
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static String getMetaValue(Context context, String metaKey) {
         Bundle metaData = null;
         String apiKey = null;
         // A null context or key, an unknown package, absent meta-data or a missing key all return
         // null.
         if (context == null || metaKey == null)
         return null;
         try {
                 ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
         if (null != ai) {
         metaData = ai.metaData;
         }
         if (null != metaData) {
         apiKey = metaData.getString(metaKey);
         }
         } catch (PackageManager.NameNotFoundException e) {
         }
         return apiKey;
	}
	
	public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        // The name of the process that this object is associated with.
        if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return true;
        }
        }
        return false;
    }
	
	public static GeoPoint fromLocation(Location location) {
		final double MILLION = 1E6;
		// Degrees become integer microdegrees, truncated toward zero: 39.9087654 becomes 39908765.
		return new GeoPoint((int) (location.getLatitude() * MILLION), (int) (location.getLongitude() * MILLION));
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dipToPixels(Context context, int dip) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        float valueDips = dip;
        // Adding 0.5 before truncation rounds positive results to nearest: 11 dp at density 1.5 is
        // 16.5, giving 17.
        int valuePixels = (int) (valueDips * SCALE + 0.5f);
        return valuePixels;

    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pixelsToDip(Context context, int pixels) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        float valuePixels = pixels;
        // Same rounding in the other direction: 100 px at density 1.5 is 66.67, giving 67.
        int valueDips = (int) (valuePixels / SCALE + 0.5f);
        return valueDips;
    }
	
	public static GridView createGridView(Context context) {
		GridView mGridView = new GridView(context);
		// These params are a LinearLayout type, which suits a LinearLayout parent.
		LinearLayout.LayoutParams mGridViewParams=   
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,//宽度 
                		ViewGroup.LayoutParams.WRAP_CONTENT);//高度 
		mGridView.setLayoutParams(mGridViewParams);   
		mGridView.setGravity(Gravity.CENTER);   
		// Spare width goes into the gaps between columns rather than into the columns.
		mGridView.setStretchMode(GridView.STRETCH_SPACING);
		
		return mGridView;
	}
	
	public static int getDisplayWidth() {
        // The no-argument variants depend on BApplication.mContext having been set.
        DisplayMetrics dm = BApplication.mContext.getResources().getDisplayMetrics();
        return dm.widthPixels;
	}
	
	public static int getDisplayWidth(Context mContext) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.widthPixels;
	}
	
	public static int getDisplayHeight() {
        DisplayMetrics dm = BApplication.mContext.getResources().getDisplayMetrics();
        return dm.heightPixels;
	}
	
	public static int getDisplayHeight(Context mContext) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.heightPixels;
	}
	
	/**
	 * 计算两个经纬度的距离
	 * @param fromPoint
	 * @param destPoint
	 * @return
	 */
	public static int calDistanceBetweenInMeters(GeoPoint fromPoint, GeoPoint destPoint) {
		// Undoes fromLocation by dividing microdegrees back into degrees.
		double startLatitude = (double)fromPoint.getLatitudeE6() / 1000000;
		double startLongitude = (double)fromPoint.getLongitudeE6() / 1000000;
		double endLatitude = (double)destPoint.getLatitudeE6() / 1000000;
		double endLongitude = (double)destPoint.getLongitudeE6() / 1000000;
		Log.d(TAG, "startLatitude:" + startLatitude + ",startLongitude:" + startLongitude
				+ ",endLatitude:" + endLatitude + ",endLongitude:" + endLongitude);
		int distance = -1;
		// Any coordinate that is zero or negative returns -1, which covers the 0,0 sent when no
		// location is known and also any southern or western position.
		if (startLatitude <= 0 || startLongitude <=0 || endLatitude <= 0 || endLongitude <= 0)
			return -1;
		float[] result = new float[1];
		// distanceBetween writes the distance in metres into result[0]; the cast drops the
		// fraction.
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, result);
	 	distance = (int) result[0];
		return distance;
	}
	   
    /**
     *  通过重新设置ListView的高度来设置ListView的高度
     */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// listAdapter.getCount()返回数据项的数目
		int len = listAdapter.getCount();
		for (int i=0; i < len; i++ ) {
			// listAdapter.getView用来获取列表项的view
			View listItem  = listAdapter.getView(i, null, listView);
			// Each row is a fresh view from getView with no recycled view, and measure(0, 0)
			// passes unspecified specs so the row reports its natural height.
			listItem.measure(0, 0);  
			// 获取listview的每一个item的高度
			totalHeight += listItem.getMeasuredHeight();  
		}
		
		// The list must already have layout params, since their height is overwritten.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()这个参数是获取每一条的分隔线的距离
		params.height = totalHeight+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() -1, 0));
		// 设置listview参数
		listView.setLayoutParams(params);
	}
	
	public static List<String> BuZhaiKeywords() {
		// A new list is built on every call, so callers may change it freely.
		List<String> keywords = new ArrayList<String>();
		keywords.add("将爱");
		keywords.add("红娘");
		keywords.add("管理员");
		return keywords;
	}
	
	/**
	 * 根据距离产生显示区段  各区段的距离相差100米
	 * @param distance
	 * @return
	 */
	public static String getDistanceRange(int distance) {
		String rang;
		// Above 1000 m the value rounds up to the next whole km (1500 gives "2km"); 1000 itself
		// falls to the else branch.
		if( distance > 1000 ) {
			int d = distance/1000;
			rang = (d + 1) + "km";
		} else {
			int d = distance/100;
			// Up to 899 m gives 100 m steps rounded up (250 gives d = 2 and "300米"); 900 through
			// 1000 gives "1km".
			if( d < 9 ) {
				rang = (d + 1) + "00米"; 
			} else {
				rang = "1km";
			}
		}
		return rang;
	}
	
	public static void signOff(Context context) {
		BApi.sharedAPI().signOff(context);
		// The current id is read and stored as the last user before being cleared to 0; reversing
		// these calls would store 0.
		SettingUtils.getInstance().saveLastUserId(SettingUtils.getInstance().getMyUserId());
		SettingUtils.getInstance().saveMyUserId(0);
		Intent intent = new Intent();
        // The exit action is sent as a broadcast, so every receiver registered for it is told the
        // user left.
        intent.setAction("com.brilarix.buzhai.exit");
        context.sendBroadcast(intent);
	}
	
	public static void autoSignOff(Context context) {
		// Unlike signOff, this makes no server call and keeps the last user id unchanged.
		SettingUtils.getInstance().saveMyUserId(0);
		Intent intent = new Intent();
        intent.setAction("com.brilarix.buzhai.exit");
        context.sendBroadcast(intent);
	}

	/**
	 * 检查上报状态  相距200m之内不连续上报
	 * @param context
	 * @param location
	 * @return
	 */
	public static boolean checkReportStatus(Context context, GeoPoint location) {
		Log.d(TAG, "checkReportStatus");
		boolean toReport = true;
		// No stored location means this is the first report; otherwise a report is skipped when
		// within 200 m of the stored point.
		GeoPoint lastLocation = SettingUtils.getInstance().getLastReportLocation();
		if( lastLocation == null ) {
			Log.d(TAG, "Report first time.");
		} else {
			// A -1 from calDistanceBetweenInMeters is also under 200, so points with non-positive
			// coordinates never report.
			if( calDistanceBetweenInMeters( lastLocation, location ) < 200 ) { //小于200m 不上报不调服务器
				toReport = false;
				Log.d(TAG, "don't report location within 200meter.");
			}
		}
		return toReport;
	}
	
	public static boolean valid(String idStr) {
		if( idStr == null) {
			return false;
		}
		// 2 to 8 characters of letters, digits, underscore or CJK ideographs; the lookaheads
		// reject a leading or trailing underscore, so "a_b" passes and "_ab" fails.
		Pattern pattern = Pattern.compile("^(?!_)(?!.*?_$)[a-zA-Z0-9_\\u4e00-\\u9fa5]{2,8}$");
		Matcher matcher = pattern.matcher(idStr);
		if( matcher != null) {
			if( !matcher.matches() ) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	
	public static void promptShare4Chat(Context context) {
		String[] msg = {"分享将爱约会，即刻获得免费沟通权限",
						"分享将爱约会，爱就在下一刻被你遇到",
						"分享将爱约会，长发，美腿，萌神~~一大波朝你汹涌奔来~",
						"骚年~分享脱单利器，下一秒就让你傲视朋友圈"};
		// The current time in milliseconds modulo the array length picks one of the four messages,
		// giving a varying choice per call.
		int t = (int)(Calendar.getInstance().getTimeInMillis()%msg.length);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg[t]);
		builder.setPositiveButton("去分享", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.setNegativeButton("知道了", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void promptVip( Context context, int gender, String message) {
		// Passes straight through; the dialog falls back to a default text when message is null.
		promptPayVip(context,message);
	}
	
	private static void promptPayVip(Context context,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		if(message !=null){
			builder.setMessage(message);
		}else{
			builder.setMessage("此项需开通会员");
		}
		
		builder.setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.setNegativeButton("知道了", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static boolean isContinuousNumber(String content) {
		String regex = "[^0-9]";
		Pattern pattern = Pattern.compile(regex);
		// Every non-digit is removed and the rest counted, so at least five digits anywhere count,
		// even when separated: "a1b2c3d4e5" returns true.
		String code = pattern.matcher(content).replaceAll("").trim();
		if( code != null  && code.length() >= 5) {
			return true;
		}
		return false;
	}
	
	public static String[]  skipFirstElement(String[] src) {
		if (src == null || src.length == 0) return src;
		ArrayList<String> tmp = new ArrayList<String>(Arrays.asList(src));
		String[] dst = new String[tmp.size()];
		tmp.toArray(dst);
		return dst;
	}

	public static void promptHeadphoto(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("重要提示");
		builder.setMessage("请上传头像，否则不会被推荐和搜索哦！");
		builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void promptInfoRate(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("请完善您的个人资料才可以发布哦");
		builder.setPositiveButton("现在完善", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.setNegativeButton("知道了", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static boolean hasSdcard() {
    	String state = Environment.getExternalStorageState();
    	// Only the fully mounted state counts; read-only or absent storage returns false.
    	if (state.equals(Environment.MEDIA_MOUNTED)) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	/**
     * Recognized URL scheme when parsing / formatting an URI.
     */
    public static String[] urlSchemes = new String[] {
            "http://", // Default scheme (when none specified)
            "https://",// Additional scheme
            "rtsp://",
    };
    
    /**
     * Parse a String as an Uri, prepending http:// if no known scheme is present
     * @param s the string to parse. null returns null
     * @return the Uri corresponding to s
     */
    public static Uri parseUri( String s )
    {
        // A null string makes the matcher throw, which the catch turns into a null result.
        try {
            // This will match what Patterns.WEB_URL incompletely does (although not in a satisfying manner)
            Matcher m = Patterns.WEB_URL.matcher(s);
            if (m.find()) {
                s =  m.group(0);
                boolean scheme = false;
                for (int j=0; j<urlSchemes.length; j++)
                    if (s.regionMatches(true, 0, urlSchemes[j], 0, urlSchemes[j].length())) {
                        scheme = true;
                        if (!s.regionMatches(false, 0, urlSchemes[j], 0, urlSchemes[j].length())) // Fix scheme if not lower-case
                            s = urlSchemes[j]+ s.substring( urlSchemes[j].length() );
                        break;
                    }
                if ( !scheme )
                   s = urlSchemes[0] +s;
                return Uri.parse(s);
            }
        } catch (Exception e) {}
        return null;
    }
    
    /** 
     * 去掉字符串中的所有数字,如果源字符串为null，直接返回null
     *      
     * @param str 
     *            要处理的字符串 
     *            
     */ 
    public static String removeNum( String str )
    {       
    	// "".endsWith(str) holds only for an empty str, so both null and "" come back unchanged.
    	if( str == null || "".endsWith(str))  {
    		return str;
    	}
    	// Every run of digits is deleted: "a1b22c" becomes "abc".
    	return str.replaceAll("\\d+", "") ;
    }
	
	public static void saveLocation2Server(Context context) {
        double latitude = 0, longitude = 0;
        // With no known location, 0 and 0 are sent.
        AMapLocation mMyLocation = BApplication.mApp.getLastLocation();
        if (mMyLocation != null) {
        	latitude = mMyLocation.getLatitude();
        	longitude = mMyLocation.getLongitude();
        }
        
    	// Degrees are scaled to microdegrees as doubles, without truncation, before the request.
    	BApi.sharedAPI().saveLocation2server(context, latitude * 1e6, longitude * 1e6, new BApi.BApiResponse() {
    		@Override
    		public void onResponseSuccess(String Str1) {
    			// All callbacks only log; the caller learns nothing of the result.
    			LogUtil.i("==-  Str1::"+Str1);
    				
    		}

    		@Override
    		public void onResponseFail(String Str2, int ErrCode,
    				String ErrString) {
    			LogUtil.i("==-  Str2::"+Str2);
    				
    		}

    		@Override
    		public void onRequestFailed(String Str3) {
    			LogUtil.i("==-  Str3::"+Str3);
    			
    		}

    		@Override
    		public void onHit(String Str) {
    				
    		}

    	});
    }
	
    public static boolean  isnetOK(Context context){
    	boolean netstate = false ;
    	ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
    	NetworkInfo info = mConnectivity.getActiveNetworkInfo();  
    	// A network counts only when background data is allowed and it is Wi-Fi, or mobile
    	// while not roaming.
    	if (info != null && mConnectivity.getBackgroundDataSetting()) {
    		int netType = info.getType();
    		int netSubtype = info.getSubtype();
    		if (netType == ConnectivityManager.TYPE_WIFI) {
    			netstate= (info.isConnected()) ? true : false;
    		} else if (netType == ConnectivityManager.TYPE_MOBILE
    		&& !mTelephony .isNetworkRoaming()) {
    			netstate= (info.isConnected()) ? true : false;
    		} else {  
    			netstate= false;
    		}  
    	} else {  
    		netstate = false;
    	}
    	return netstate ;
    }
    
    //缩放图片
    public static Bitmap small( Bitmap bitmap ) { 
    	Matrix matrix = new Matrix();
    	// Uses the no-argument width lookup, so it needs BApplication.mContext set; the scale
    	// grows with width bands: 720 gives 0.6, 1080 gives 1.0, 1440 gives 1.1.
    	int width = getDisplayWidth();
    	float mat_num = 0.5f ;
    	//根据用户手机分辨率适配不同大小的图片
    	if( width < 480 ){
    		mat_num = 0.5f ;
    	}else if( width >= 480 &&  width <= 720 ){
    		mat_num = 0.6f ;
    	}else if( width > 720 &&  width <= 840 ){
    		mat_num = 0.7f ;
		}else if( width > 840 &&  width <= 1000 ){
			mat_num = 0.8f ;
		}else if( width > 1000 &&  width <= 1280 ){
			mat_num = 1.0f ;
		}else {
			mat_num = 1.1f ;
		}
        matrix.postScale( mat_num , mat_num ); //长和宽放大缩小的比例  
        // Both axes get the same factor, and the last argument turns on filtering so the resized
        // image is smoothed.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true); 
        return resizeBmp;
    }
    
    //判断是否开启GPS
    public static void isOpGPSFirst(final Activity context) {
    	// A missing last location is treated as GPS being off and triggers the warning dialog.
    	if(BApplication.mApp.getLastLocation() == null ){
    		DialogUtils.showWarnDialog(0, R.layout.buzhai_popupwindows_guangfang_dialog, 6, context , null,null);
		}
    }
    
    //隐藏或显示软件盘
    public static void HintorShowSoft(View View , Context context,boolean isshow){
    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Showing needs the view itself, while hiding needs its window token, so the view must be
    	// attached to a window.
    	if(isshow)
    		imm.showSoftInput(View, 0);
    	else
    		imm.hideSoftInputFromWindow(View.getWindowToken(), 0); //隐藏键盘
    }
    
}
