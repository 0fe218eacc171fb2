/*
 * Keeps the app's per-device and per-user values in the one SharedPreferences object that
 * BApplication supplies. Each value has a typed getter and setter under a fixed string key.
 * Callers go through getInstance, which builds one shared object on first use, and every later
 * call reuses the same preferences handle. Every method that changes a key does so through an
 * editor followed by commit, so the write finishes synchronously before the method returns. The
 * boolean result of commit is ignored. Missing keys read back as defaults chosen per method, such
 * as null, 0, -1, true or a fixed string.
 */
package com.brilarix.buzhai.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.brilarix.buzhai.BApplication;

/**
 * Suppresses the lint check that flags editors obtained from edit() and never committed; every
 * editor opened below is committed before its method returns.
 */
@SuppressLint("CommitPrefEdits")
public class SettingUtils {
	/**
	 * Created lazily by getInstance and then reused; only this class can assign it, and nothing
	 * here resets it.
	 */
	private static SettingUtils mSettingsUtls;
	/**
	 * Read once, when the instance is constructed, so BApplication.mApp must already be set before
	 * the first getInstance call, or construction fails with a NullPointerException.
	 */
	private final SharedPreferences settings = BApplication.mApp.getSharedPreferences();
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SettingUtils getInstance(){
		if(mSettingsUtls==null){
			mSettingsUtls = new SettingUtils();
		}
		return mSettingsUtls;
	}
	
	public String getMobile(){
		// Returns null when no mobile number has been saved.
		return settings.getString("mobile", null);
	}
	
	public void saveMobile(String mobile) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mobile", mobile);
		editor.commit();
	}
	
	/**
	 * 获取保存在本地的正常用户头像地址
	 */
	public String getMyHeaderUrl() {
		// Reads the myHeadUrl key; a second avatar address is kept separately under rawhead by
		// saveMyrawHeaderUrl and getMyrawHeaderUrl.
		return settings.getString("myHeadUrl", null);
	}

	/**
	 * 保存用户头像地址到本地
	 */
	public void saveMyHeaderUrl(String myHeadUrl) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("myHeadUrl", myHeadUrl);
		editor.commit();
	}
	
	/**
	 * 获取保存在本地的用户头像地址
	 */
	public String getMyrawHeaderUrl() {
		return settings.getString("rawhead", null);
	}
	
	public int getMystatus(){
		// Defaults to 2, not 0, when saveMystatus has never run.
		return settings.getInt("status", 2);
	}
	public void saveMystatus(int status){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("status", status);
		editor.commit();
	}
	
	/**
	 * 保存用户头像地址到本地
	 */
	public void saveMyrawHeaderUrl(String myHeadUrl) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("rawhead", myHeadUrl);
		editor.commit();
	}
	
	public String getPassword(){
		// Returns an empty string rather than null when no password is stored, so callers can test
		// its length without a null check.
		return settings.getString("password", "");
	}
	
	public void savePassword(String encryptPwd){
		// A null or empty argument leaves any stored value untouched; deletePassword is the only
		// method here that clears the key.
		if(encryptPwd!=null&&encryptPwd.length()>0){
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("password", encryptPwd);
			editor.commit();
		}
	}
	
	public void deletePassword(){
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("password");
		editor.commit();
	}
	
	public long getLastLocationReportTime(){
		// Reads 0 when no report time has been saved.
		return settings.getLong("last_report_time", 0L);
	}
	
	public void saveLastLocationReportTime(long reportTime) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("last_report_time", reportTime);
		editor.commit();
	}
	
	public void saveRangeLocation(String range){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("range", range);
		editor.commit();
	}
	
	public String getRangeLocation(){
		// Falls back to the text 50KM when no range was saved; the range is stored as a string
		// with its unit included.
		return settings.getString("range", "50KM");
	}
	
	public GeoPoint getLastReportLocation(){
		int lat = settings.getInt("last_report_loc_lat", 0);
		int lon = settings.getInt("last_report_loc_lon", 0);
		// A 0 in either coordinate counts as no saved point, because 0 is also what a missing key
		// reads as. A point whose stored latitude or longitude is exactly 0 therefore comes back
		// as null.
		if(lat==0||lon==0){
			return null;
		}else{
			return new GeoPoint(lat,lon);
		}
	}
	
	public void saveLastReportLocation(GeoPoint loc) {
		SharedPreferences.Editor editor = settings.edit();
		// Both coordinates are cast to int before storing, and getLastReportLocation passes the
		// same two ints back to the GeoPoint constructor.
		editor.putInt("last_report_loc_lat",(int) loc.getLatitudeE6());
		editor.putInt("last_report_loc_lon",(int) loc.getLongitudeE6());
		editor.commit();
	}
	
	/**
	 * Removes both keys in one commit, so a later getLastReportLocation sees two zeros and returns
	 * null.
	 */
	public void clearLastReportLocation() {
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("last_report_loc_lat");
		editor.remove("last_report_loc_lon");
		editor.commit();
	}
	
	public String getDeviceId(){
		return settings.getString("device_uuid", null);
	}
	
	public void saveDeviceId(String uuid){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("device_uuid", uuid);
		editor.commit();
	}
	
	public String getGetuiClientId(){
		return settings.getString("push_clientId", null);
	}
	
	public void saveGetuiClientId(String clientId){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("push_clientId", clientId);
		editor.commit();
	}
	
	/**
	 * userId is unboxed for putLong, so a null argument throws a NullPointerException before
	 * anything is written.
	 */
	public void savePushCurrUser(Long userId){
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("push_curr_userId", userId);
		editor.commit();
	}
	
	public long getPushCurrUser(){
		// Reads 0 when no push user has been stored.
		return settings.getLong("push_curr_userId", 0L);
	}
	
	/**
	 * The time is stored as decimal text, for example 1500 becomes 1500 as a string.
	 * getCacheResponseDate hands that string back, or 0 as text if none was saved. Only this write
	 * is synchronized on the instance.
	 */
	public synchronized void saveCacheResponseDate(long timeInMills) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cache_response_date", timeInMills+"");
		editor.commit();
	}
	
	public String getCacheResponseDate() {
		return settings.getString("cache_response_date", "0");
	}
	
	/**
	 * Like savePushCurrUser, a null userId throws on unboxing; getCacheResponseOwner reads 0 when
	 * nothing was saved.
	 */
	public void saveCacheResponseOwner(Long userId) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("cache_response_owner", userId);
		editor.commit();
	}
	
	public long getCacheResponseOwner(){
		return settings.getLong("cache_response_owner", 0L);
	}
	/**
	 * 获取声音设置
	 */
	public int getVoiceSetting(){
		// Defaults to 1 when no voice setting has been stored.
		return settings.getInt("voice_setting", 1);
	}
	
	public void saveVoiceSetting(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("voice_setting", value);
		editor.commit();
	}
	
	public boolean isFirstIn(){
		// Reads true until setNotFirstIn runs; no method here writes true back.
		return settings.getBoolean("isFirstIn", true);
	}
	public void setNotFirstIn(){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isFirstIn", false);
		editor.commit();
	}
	
	
	public boolean isCalledByMe(){
		// Defaults to true when setCalledByMe has never been called.
		return settings.getBoolean("selfCalled", true);
	}
	public void setCalledByMe(boolean byMe){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("selfCalled", byMe);
		editor.commit();
	}
	
	public int getMyGender() {
		return settings.getInt("myGender", 0);
	}

	public void saveMyGender(int myGender) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("myGender", myGender);
		editor.commit();
	}
	
	public int getMyDegree() {
		return settings.getInt("myDegree", 0);
	}

	public void saveMyDegree(int myDegree) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("myDegree", myDegree);
		editor.commit();
	}

	public void saveMyUserId(long userId) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("myUserId", userId);
		editor.commit();
	}

	public long getMyUserId() {
		// Reads 0 when no user id is stored; lastUserId below is a separate key that saveMyUserId
		// does not touch.
		return settings.getLong("myUserId", 0);
	}
	
	public void saveLastUserId(long userId) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastUserId", userId);
		editor.commit();
	}

	public long getLastUserId() {
		return settings.getLong("lastUserId", 0);
	}
	

	public void saveMyCurrProvince(int currProvince) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("myCurrProvince", currProvince);
		editor.commit();
	}

	public void saveMyCurrCity(int currCity) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("myCurrCity", currCity);
		editor.commit();
	}
	public int getCurrProvince(){
		// Returns -1 when no province was saved, which is distinct from a stored 0; getCurrCity
		// follows the same rule.
		return settings.getInt("myCurrProvince", -1);
	}
	public int getCurrCity(){
		return settings.getInt("myCurrCity", -1);
	}

	public int getHeadPhotoPass() {
		// Reads 0 when no head photo state has been stored.
		return settings.getInt("HeadPhotoStatus", 0);
	}

	public void saveHeadPhotoPass(int state) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("HeadPhotoStatus", state);
		editor.commit();
	}


	public void saveMyPersonalId(String personId) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("myPersonalId", personId);
		editor.commit();
	}

	public String getMyPersonalId() {
		return settings.getString("myPersonalId", null);
	}
	
	public void saveMyAuthToken(String token) {
		// Uses the same single-key commit as the other setters, written as one chained call;
		// putString with a null value removes the key, after which getMyAuthToken returns null.
		settings.edit().putString("myAuthToken", token).commit();
	}
	
	public String getMyAuthToken(){
		return settings.getString("myAuthToken", null);
	}
	
	public void saveMySVip(int svip){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("mySVip", svip);
		editor.commit();
	}
	
	public int getMySVip(){
		return settings.getInt("mySVip", 0);
	}
	
	public boolean isRememberPwd(){
		// Reads false until setRememberPwd stores a value.
		return settings.getBoolean("remember_pwd", false);
	}
	public void setRememberPwd(boolean remember){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("remember_pwd", remember);
		editor.commit();
	}
	
	public void saveMyUsername(String name) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", name);
		editor.commit();
	}

	public String getMyUsername() {
		return settings.getString("username", null);
	}
	
	public void saveMyAge(int age) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("age", age);
		editor.commit();
	}

	public int getMyAge() {
		return settings.getInt("age", 0);
	}

	/**
	 * 获取用户在线的状态
	 */
	public int getMyOnlineStatus() {
		// Reads 0 when no online status has been saved.
		return settings.getInt("OnlineStatus", 0);
	}
	/**
	 * 保存用户在线的状态
	 */
	public void saveMyOnlineStatus(int online) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("OnlineStatus", online);
		editor.commit();
	}
	/**
	 * 保存尝试活动期间的时间戳
	 */
	public void saveTryLuckyTime(long currentTimeMillis) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("TryLuckyTime", currentTimeMillis);
		editor.commit();
	}

	/**
	 * 获取尝试活动期间的时间戳
	 */
	public long getTryLuckyTime() {
		// Reads 0 when no timestamp has been saved.
		return settings.getLong("TryLuckyTime", 0);
	}

	public void saveMobileVerified(boolean b){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("MobileVerified", b);
        editor.commit();
    }
	
	public boolean isMobileVerified(){
        return settings.getBoolean("MobileVerified", false);
    }
	
	public long getLastMessageSince(){
		// Reads 0 until saveLastMessageSince has run.
		return settings.getLong("lastMessageSince", 0L);
	}
	
	public void saveLastMessageSince(long t){
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastMessageSince", t);
		editor.commit();
	}
	
	public void saveMatchCompleteIndex(int i){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("MatchCompleteIndex", i);
		editor.commit();
	}
	
	public int getMatchCompleteIndex(){
		// Returns -1 when no index has been saved, which is distinct from index 0.
		return settings.getInt("MatchCompleteIndex", -1);
	}
	
	public long getMatchTimeInMills(){
		return settings.getLong("MatchTimeInMills", 0L);
	}

	public void saveMatchTimeInMills(long mills) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("MatchTimeInMills", mills);
		editor.commit();
	}
	
	public long getLastQunHiTime(){
		// Reads 0 when no time has been saved.
		return settings.getLong("LastQunHiTime", 0L);
	}
	
	public void saveLastQunHiTime(long timeInMillis){
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("LastQunHiTime", timeInMillis);
		editor.commit();
	}
	
	public void saveIncomingMatcher(boolean b){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("incomingMatcher", b);
		editor.commit();
	}
	
	public boolean hasIncomingMatcher(){
		// Reads false until saveIncomingMatcher stores a value.
		return settings.getBoolean("incomingMatcher", false);
	}
	
	public void savePromptMatchInfoRate(boolean b){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("promptMatchInfoRate", b);
		editor.commit();
	}
	
	public boolean hadPromptMatchInfoRate(){
		return settings.getBoolean("promptMatchInfoRate", false);
	}
	public void setVideoGuide(boolean b){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("shownVideoGuide", b);
		editor.commit();
	}
	
	public boolean shownVideoGuide(){
		return settings.getBoolean("shownVideoGuide", false);
	}
	
	public void saveMatchCompleteTimeInMills(long mills){
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("matchCompleteTime", mills);
		editor.commit();
	}
	
	public long getMatchCompleteTimeInMills(){
		// Reads 0 when no completion time has been saved.
		return settings.getLong("matchCompleteTime", 0L);
	}
    
	public boolean isZuanshiPrompted(){
		return settings.getBoolean("isZuanshiPrompted",  false);
	}
	
	/**
	 * Only ever writes true, so isZuanshiPrompted returns false until this method first runs and
	 * true from then on.
	 */
	public void setZuanshiPrompted(){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isZuanshiPrompted", true);
		editor.commit();
	}
	public String getLoginDay(){
		return settings.getString("loginDay", null);
	}
	public void setLoginDay(String loginDay){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("loginDay", loginDay);
		editor.commit();
	}
	/**
	 * Latitude and longitude are stored as text built by string concatenation, for example 39.9
	 * becomes 39.9 as a string. getLastLocation parses them back with Double.valueOf, which yields
	 * the same double.
	 */
	public void saveLastLocation(double latitude,double longitude,String provider,long time){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("latitude", latitude+"");
		editor.putString("longitude", longitude+"");
		// A null provider leaves any earlier provider key in place, so getLastLocation may pair
		// these coordinates with an older provider name.
		if(provider!=null){
			editor.putString("provider", provider);
		}
		editor.putLong("time", time);
		editor.commit();
	}
	public AMapLocation getLastLocation(){
		String lat = settings.getString("latitude", null);
		String lon = settings.getString("longitude", null);
		String provider = settings.getString("provider", null);
		long time = settings.getLong("time", 0L);
		// Both coordinate strings must be present; otherwise null is returned and no location
		// object is built.
		if(lat!=null&&lon!=null){
			AMapLocation location = null;
			// A missing provider falls back to the name GPS.
			if(provider!=null){
				location = new AMapLocation(provider); 
			}else{
				location = new AMapLocation("GPS");
			}
			// If either parse throws, the message is logged and the finally block still returns
			// the location. Both parses run before any setter, so in that case none of latitude,
			// longitude or time has been set here.
			try{
				double latitude = Double.valueOf(lat);
				double longitude = Double.valueOf(lon);
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				location.setTime(time);
			}catch(Exception e){
				Log.e("gxd", e.getMessage());
			}finally{
				return location;
			}
		}
		return null;
	}
	
	/**
	 * open is unboxed for putBoolean, so a null argument throws a NullPointerException.
	 */
	public void saveOpen(Boolean open){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("open", open);
		editor.commit();
	}
	
	public boolean getOpen(){
		return settings.getBoolean("open", false);
	}
	
	public void saveCompany(String open){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("company", open);
		editor.commit();
	}
	
	public String getCompany(){
		return settings.getString("company", null);
	}
	
	/**
	 * Stored under the university key, which getSchool reads.
	 */
	public void saveSchool(String position){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("university", position);
		editor.commit();
	}
	public String getSchool(){
		return settings.getString("university", null);
	}
	
	public void savePosition(String position){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("position", position);
		editor.commit();
	}
	
	public String getPosition(){
		return settings.getString("position", null);
	}
	public void saveMyWord(String myWord){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("myWord", myWord);
		editor.commit();
	}
	
	public String getMyWord(){
		return settings.getString("myWord", null);
	}
	
	public void saveBornDate(String mBornDate){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("BornDate", mBornDate);
		editor.commit();
	}
	
	public String getBornDate(){
		return settings.getString("BornDate", null);
	}
	/**
	 * Year, month and day are three separate int keys, independent of the BornDate string; each
	 * reads 0 until saved.
	 */
	public void saveBornYear(int mBornYear){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Year", mBornYear);
		editor.commit();
	}
	public int getBornYear(){
		return settings.getInt("Year", 0);
	}
	public void saveBornMonth(int mBornMonth){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Month", mBornMonth);
		editor.commit();
	}
	
	public int getBornMonth(){
		return settings.getInt("Month", 0);
	}
	public void saveBornDay(int mBornDay){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Day", mBornDay);
		editor.commit();
	}
	
	public int getBornDay(){
		return settings.getInt("Day", 0);
	}

	public void saveBusinesa(int business) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("business", business);
		editor.commit();
	}
	
	public int getBusiness(){
		return settings.getInt("business", 0);
	}
	
	/**
	 * Stored under friendAuthStatus, which getFriendAuth reads, defaulting to false.
	 */
	public void saveFriendAuth(boolean business){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("friendAuthStatus", business);
		editor.commit();
	}
	/**
	 * Shares the authStatus key with saveIdAuth, so each call overwrites the other, and getIdAuth
	 * returns whichever value was written last.
	 */
	public void saveAuthStatus(boolean authStatus) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("authStatus", authStatus);
		editor.commit();
	}
	/**
	 * Stored as an int under authStatus2; getAuthStatus2 reads 0 when nothing was saved.
	 */
	public void saveAuthStatus2(int authStatus2) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("authStatus2", authStatus2);
		editor.commit();
	}
	public void savaAddress(String address){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("address", address);
		editor.commit();
	}
	
	public String getAddress(){
		// Returns an empty string rather than null when no address has been saved.
		return settings.getString("address", "");
	}
	
	public void saveMapCity(String city){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mapcity", city);
		editor.commit();
	}
	
	public String getMapCity(){
		// Falls back to a fixed city name when none was saved; getMapProvince likewise returns a
		// fixed province name by default.
		return settings.getString("mapcity", "北京市");
	}
	
	public void saveMapProvince(String province){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mapprovince",province);
		editor.commit();
	}
	
	public String getMapProvince(){
		return settings.getString("mapprovince", "北京");
	}
	public long getMemberServiceExpire() {
		// Reads 0 when no expiry has been stored.
		return settings.getLong("memberServiceExpire", 0);
	}
	
	public void saveMemberServiceExpire(long memberServiceExpire){
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("memberServiceExpire",  memberServiceExpire);
		editor.commit();
	}
	
	public boolean getFriendAuth(){
		return settings.getBoolean("friendAuthStatus", false);
	}

	/**
	 * Writes the same authStatus key as saveAuthStatus.
	 */
	public void saveIdAuth(boolean authStatus) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("authStatus", authStatus);
		editor.commit();
	}
	public int getAuthStatus2(){
		return settings.getInt("authStatus2", 0);
	}
	public boolean getIdAuth() {
		// Reads false until saveAuthStatus or saveIdAuth has stored a value.
		return settings.getBoolean("authStatus", false);
	}
	
}
