/*
 * Keeps an address history in one SQLite table through a lazily created singleton. Each row holds
 * a user id, name, district, adcode, latitude, longitude, use count and time. init opens the
 * database through the inner helper, and every other method works on the resulting ContactDb
 * handle. saveorupdate is the combined entry point: a name already stored has its count raised by
 * updateNum, and a new name is inserted with count 1. The private query, insert, update and delete
 * helpers are synchronized on the instance, and insert and update show a toast when storage is
 * full.
 */
package com.brilarix.buzhai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.bean.ContactInfo;
import com.brilarix.buzhai.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 
 * 功能：地址历史数据库表操作（增删改查） 类名：ContactDbManager
 */
public class ContactDbManager {

	/**
	 * Built from the context of the first getInstance call. Later calls ignore their context
	 * argument.
	 */
	private static ContactDbManager self;
	/**
	 * Null after a failed open. insert and update catch the resulting exception and return 0, but
	 * query, delete and deleteOne do not catch it.
	 */
	private SQLiteDatabase ContactDb;
	// 数据名称
	private final String DATABASE_NAME = "maphistory.db";
	// 定义表名
	private final String CONTACT_TABLE = "mhistory";
	private Context mContext;

	private static final int DATABASE_VERSION = 1;

	// DB中的表字段key
	public static final String KEY_ID = "_id";
	public static final String KEY_USERID = "map_userid";
	public static final String KEY_NAME = "map_name";
	public static final String KEY_NUM = "map_num";
	public static final String KEY_ADCODE = "map_adcode";
	public static final String KEY_DISTRICT = "map_district";
	public static final String KEY_LATLN = "map_latln";
	public static final String KEY_LONGLN = "map_longln";
	public static final String KEY_TIME = "map_time";

	/**
	 * 数据库表构造
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Column types: _id is an autoincrement key, user id and time are Long, latitude and
		 * longitude are double, and the count is int.
		 */
		String sql = "create table if not exists " + CONTACT_TABLE + "("
				+ KEY_ID + " INTEGER primary key autoincrement ," + KEY_USERID
				+ " Long," + KEY_NAME + " varchar," + KEY_DISTRICT
				+ " varchar," + KEY_ADCODE + " varchar," + KEY_LATLN
				+ " double," + KEY_LONGLN + " double," + KEY_NUM + " int,"
				+ KEY_TIME + " Long" + ")";

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context) {
			this(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls this only when the database file is first created. "if not
			// exists" also keeps a repeat run harmless.
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The upgrade path changes no schema; it only records the version.
			if (newVersion > oldVersion) {
				update(db);
			}
		}

		private void update(SQLiteDatabase db) {
			db.setVersion(DATABASE_VERSION);
		}

	}

	/**
	 * 功能：单例接口
	 */
	public static ContactDbManager getInstance(Context context) {

		if (self == null) {
			self = new ContactDbManager(context);
		}
		return self;
	}

	/**
	 * 获得一个表操作对象
	 * 
	 * @param ctx
	 */
	private ContactDbManager(Context ctx) {
		mContext = ctx;
		init();
	}

	/**
	 * DB建表
	 */
	public boolean init() {

		// getWritableDatabase creates or opens the file, which is when onCreate or onUpgrade runs.
		DatabaseHelper DbHelper = new DatabaseHelper(mContext);

		try {
			ContactDb = DbHelper.getWritableDatabase();
		} catch (SQLiteException e) {

			// On failure the error is reported through MobclickAgent and init returns false.
			ContactDb = null;
			MobclickAgent.reportError(BApplication.mContext,
					"Database Opening exception.");
		}

		return ContactDb == null ? false : true;
	}

	/**
	 * 批量保存地址信息到DB
	 * 
	 * @param contactInfos
	 * @return
	 */
	public boolean saveContact(ArrayList<ContactInfo> contactInfos) {
		boolean b = false;
		if (contactInfos == null || contactInfos.size() == 0) {
			return b;
		}
		// One ContentValues is reused; clear() keeps one row's fields out of the next. Batch rows
		// get no time value.
		ContentValues val = new ContentValues();

		for (ContactInfo cf:contactInfos) {
			val.clear();
			val.put(KEY_USERID, cf.getUserId());
			val.put(KEY_NAME, cf.getName());
			val.put(KEY_DISTRICT, cf.getDistrict());
			val.put(KEY_ADCODE, cf.getAdcode());
			val.put(KEY_LATLN, cf.getLatln());
			val.put(KEY_LONGLN, cf.getLongln());
			val.put(KEY_NUM, 1);
			
			// b becomes true when any single insert gives a positive row id. One failed row does
			// not stop the rest.
			long a = (insert(val));
			if(a > 0){
				b = true;
			}
		}
		return b;
	}

	/**
	 * 查询
	 * 
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 * @return
	 */
	private synchronized Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sort) {
		// The caller must close the returned cursor.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(CONTACT_TABLE);
		Cursor c = qb.query(ContactDb, projection, selection, selectionArgs,
				null, null, sort);
		return c;
	}

	/**
	 * 插入
	 * 
	 * @param _initialValues
	 * @return
	 */
	private synchronized long insert(ContentValues _initialValues) {
		String tablename = CONTACT_TABLE;
		try {
			// The "not_null" column name only matters when the values are empty. Platform insert
			// returns -1 on error and a caught exception returns 0, which is why callers test for
			// a result above 0.
			return ContactDb.insert(tablename, "not_null", _initialValues);
		}

		catch (SQLiteFullException e) {
			Toast.makeText(BApplication.mContext, "您的手机SD卡空间已满", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 删除所有记录
	 * 
	 * @return
	 */
	private synchronized int delete() {

		// A null where clause removes every row and returns how many were removed.
		return ContactDb.delete(CONTACT_TABLE, null, null);
	}

	/**
	 * 更新记录
	 * 
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	private synchronized int update(ContentValues values, String where,
			String[] whereArgs) {

		int count = 0;// 更新的条数
		try {
			// Returns the number of changed rows, or 0 after any caught exception.
			count = ContactDb.update(CONTACT_TABLE, values, where, whereArgs);

		} catch (SQLiteFullException e) {
			Toast.makeText(BApplication.mContext, "您的手机SD卡空间已满", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return count;
	}
	/**
	 * 保存地址信息到DB
	 * 
	 * @param cf
	 * @return
	 */
	public boolean saveContact(ContactInfo cf) {
		boolean flag = false;
		// A user id of 0 is refused as well as a null record.
		if (cf == null||cf.getUserId() == 0) {
			return flag;
		}
		ContentValues val = new ContentValues();

			val.clear();
			val.put(KEY_USERID, cf.getUserId());
			val.put(KEY_NAME, cf.getName());
			val.put(KEY_DISTRICT, cf.getDistrict());
			val.put(KEY_ADCODE, cf.getAdcode());
			val.put(KEY_LATLN, cf.getLatln());
			val.put(KEY_LONGLN, cf.getLongln());
			val.put(KEY_NUM, 1);
			// The insert time in milliseconds is what deleteOne later matches on.
			val.put(KEY_TIME,System.currentTimeMillis());
			long a = (insert(val));
			if(a > 0)
				flag = true;
		
		LogUtil.i("==-229991 ishasUeriD"+ flag);
		return flag;
	}
	/**
	 * 查询所有地址名称
	 * 
	 * @return
	 */
	public ArrayList<String> findAllUser() {

		ArrayList<String> contacts = new ArrayList<String>();

		String[] columns = new String[] {
				KEY_USERID, KEY_NAME, KEY_NAME,
				KEY_DISTRICT, KEY_ADCODE, KEY_LATLN, KEY_LONGLN, KEY_NUM, KEY_TIME};

		// Rows of every user come back, in no set order because the sort is null.
		Cursor cur = query(columns, null, null, null);

		if (cur != null) {

			int messageIdIndex = cur.getColumnIndex(KEY_NAME);
			while (cur.moveToNext()) {
				contacts.add(cur.getString(messageIdIndex));
			}
			cur.close();
			return contacts;
		} else {
			// An empty table gives an empty list; null only comes from a null cursor.
			return null;
		}
	}
	/**
	 * 查询所有地址信息
	 * 
	 * @return
	 */
	public ArrayList<ContactInfo> findAllContactInfo() {

		ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();

		String[] columns = new String[] {
				KEY_USERID, KEY_NAME,
				KEY_DISTRICT, KEY_ADCODE, KEY_LATLN, KEY_LONGLN, KEY_NUM, KEY_TIME};

		Cursor cur = query(columns, null, null, null);

		if (cur != null) {
			int indexUserId = cur.getColumnIndex(KEY_USERID);
			int indexName = cur.getColumnIndex(KEY_NAME);
			int indexDistrict = cur.getColumnIndex(KEY_DISTRICT);
			int indexAdcode = cur.getColumnIndex(KEY_ADCODE);
			int indexLatln = cur.getColumnIndex(KEY_LATLN);
			int indexLongln = cur.getColumnIndex(KEY_LONGLN);
			int indexNum = cur.getColumnIndex(KEY_NUM);
			int indexTime = cur.getColumnIndex(KEY_TIME);
			while (cur.moveToNext()) {
				// User id and count are read into the projection but not copied into ContactInfo.
				ContactInfo info = new ContactInfo();
				info.setName(cur.getString(indexName));
				info.setAdcode(cur.getString(indexAdcode));
				info.setCurtime(cur.getLong(indexTime));
				info.setDistrict(cur.getString(indexDistrict));
				info.setLatln(cur.getDouble(indexLatln));
				info.setLongln(cur.getDouble(indexLongln));
				
				contacts.add(info);
			}
			cur.close();
			return contacts;
		} else {
			// Unlike findAllUser, a null cursor gives an empty list rather than null.
			return contacts;
		}
	}
	/**
	 * 判断数据库中是否已有该地址名称
	 * 
	 * @param usrid
	 * @return
	 */
	public boolean ishasUserId(String usrid) {
		
		// The argument is compared with each stored name, not with user ids.
		ArrayList<String> curusers = findAllUser();
		

		for (int i = 0; i < curusers.size(); i++) {
			if (usrid.equals(curusers.get(i))) {
				return true;
			}
		}
		LogUtil.i("==-22 ishasUeriDfalse");
		return false;
	}
	/**
	 * 对该地址的num进行递增
	 * @param map_name
	 * @return
	 */
	private synchronized int updateNum(String map_name) {
		// Example: a stored count of 3 is written back as 4. The statement matches on name only,
		// so every row with that name gets the new value.
		int a =  findNumByAddressName(map_name);
		int count = 0;
		ContentValues vl = new ContentValues();
		vl.put(KEY_NUM, a+1);
		String where = "(" + KEY_USERID +" = "+BApi.sharedAPI().getUserId() + ") AND (" + KEY_NAME + " = "
		+ map_name + ")";
		LogUtil.i("==-22200- ishasUD" +a);
		String ddd = "Update "+CONTACT_TABLE+" set "+KEY_NUM+" = ? where "+KEY_NAME+" = ?";
		try{
			ContactDb.execSQL(ddd, new Object[] { a + 1, map_name });
			// execSQL reports no row count, so success means 1 even when no row matched.
			count = 1;
		}catch (Exception e) {
			LogUtil.i("==-2221 ishasUeriD");
			count = 0;
		}
		
		return count;
	}
	/**
	 * 根据name获取数据库中该地址的访问次数【num】
	 * @param map_name
	 * @return
	 */
	public int findNumByAddressName(String map_name){
		
		// Scans all rows and takes the first name match. An unknown name gives 0, so updateNum
		// would write 1.
		int num = 0;
		String[] columns = new String[] {
				KEY_USERID, KEY_NAME, KEY_NAME,
				KEY_DISTRICT, KEY_ADCODE, KEY_LATLN, KEY_LONGLN, KEY_NUM};

		Cursor cur = query(columns,null,null,null);
		if (cur != null) {
			int messageIdIndex = cur.getColumnIndex(KEY_NUM);
			int messageName = cur.getColumnIndex(KEY_NAME);
			
			while(cur.moveToNext()){
				if(map_name.equals(cur.getString(messageName))){
					num = cur.getInt(messageIdIndex);
					break;
				}
			}
			cur.close();
		}
		return num;
	}
	/**
	 * 1.地址没有相同：保存地址到数据库中
	 * 2.地址有相同：更新该地址的使用次数
	 * @param cf
	 * @return
	 */
	public boolean saveorupdate(ContactInfo cf){
		boolean flag = false;
		// The record's name is the lookup key for both branches.
		if(ishasUserId(cf.getName())){
			int a = updateNum(cf.getName());
			LogUtil.i("==-233 ishasUeriD:"+ a);
			if(a!=0)
				flag = true;
			return flag;
		}else{
			// The new row starts with count 1 and the current time. saveContact returns false for
			// user id 0.
			flag = saveContact(cf);
			return flag;
		}
		
	}
	/**
	 * 删除当前所有地址
	 */
	public int deleteAll(){
		return delete();
	}
	public int deleteOne(ContactInfo cf){
		// Deletes the current user's rows whose time equals this record's exact millisecond value.
		// Both values are concatenated into the SQL text.
		String where = "(" + KEY_USERID +" = "+BApi.sharedAPI().getUserId() + ") AND (" + KEY_TIME + " = "
				+ cf.getCurtime() + ")";
		return ContactDb.delete(CONTACT_TABLE, where, null);
	}
}
