/*
 * Keeps a local SQLite table of chat contacts, each row holding a username, nickname, avatar
 * string and an integer grade. A single shared instance opens the database once through its inner
 * helper, which creates the table when the file is new, and keeps the writable handle in ContactDb
 * for every later call. Public methods build ContentValues or column lists and go through the
 * private query, insert and update wrappers, which are synchronized on the instance. Lookups by
 * username load all rows and scan them in memory rather than filtering in SQL.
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
import com.brilarix.buzhai.bean.EaseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EaseDbManager
{
    public static final String KEY_USERNAME = "username";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_GRADER = "usergrader";
    public static final String KEY_AVATAR = "useravatar";
    public static final String KEY_ID = "_id";

    private static final int DATABASE_VERSION = 1;
    private static EaseDbManager self = null;
    private final String DATABASE_NAME = "easehistory.db";
    private final String CONTACT_TABLE = "ease";
    private Context mContext = null;
    /**
     * Writable handle shared by all wrappers; it stays null when init could not open the database.
     */
    private SQLiteDatabase ContactDb = null;

    private EaseDbManager(Context context)
    {
        mContext = context;
        init();
    }

    /**
     * Not synchronized: the first caller's context is kept for the life of the instance, and
     * contexts passed later are ignored.
     */
    public static EaseDbManager getInstance(Context context)
    {
        if (self == null)
            self = new EaseDbManager(context);
        return self;
    }

    /**
     * Returns whether the database could be opened; on SQLiteException it reports the error
     * through MobclickAgent and leaves ContactDb null. The constructor does not check this result.
     */
    public boolean init()
    {
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        try {
            ContactDb = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            ContactDb = null;
            MobclickAgent.reportError(BApplication.mContext,"Database Opening exception.");
        }
        if (ContactDb == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens easehistory.db at version 1 and creates the ease table, with an autoincrement _id,
     * when the file is new.
     */
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        String sql = "create table if not exists ease(_id INTEGER primary key autoincrement ,"
                + "username varchar,nickname varchar,useravatar varchar,"
                + "usergrader int)";

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        public DatabaseHelper(Context context)
        {
            this(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(sql);
        }

        /**
         * Only stamps the version number when it rises; no table or column changes are applied.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion)
        {
            if (newVersion > oldVersion) {
                update(db);
            }
        }

        private void update(SQLiteDatabase db)
        {
            db.setVersion(DATABASE_VERSION);
        }
    }

    /**
     * Returns false for a null record or a failed insert. It does not look for an existing row
     * with the same username, so saving one user twice stores two rows.
     */
    public boolean saveEaseInfo(EaseInfo ef)
    {
        if (ef == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, ef.getUsername());
        values.put(KEY_NICKNAME, ef.getNickname());
        values.put(KEY_AVATAR, ef.getUseravater());
        values.put(KEY_GRADER, ef.getUsergrader());

        // insert() returns 0 when it caught an exception and -1 when no row was written; both map to false.
        return insert(values) <= 0 ? false : true;

    }

    /**
     * Passing a null selection and sort returns every row in whatever order SQLite yields; the
     * caller owns the returned cursor and must close it.
     */
    private synchronized Cursor query(String[] projection, String selection,
                                      String[] selectionArgs, String sort)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CONTACT_TABLE);

        Cursor c = qb.query(ContactDb, projection, selection, selectionArgs,
                null, null, sort);
        return c;
    }

    private synchronized long insert(ContentValues _initialValues)
    {
        String tablename = CONTACT_TABLE;
        try {
            // The "not_null" argument is the null-column hack, which SQLite only consults when the
            // values are empty.
            return ContactDb.insert(tablename, "not_null", _initialValues);
        } catch (SQLiteFullException e) {
            Toast.makeText(BApplication.mContext, "您的手机SD卡空间已满", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Clears the whole table, since there is no where clause, and returns how many rows were
     * removed.
     */
    private synchronized int delete()
    {
        return ContactDb.delete(CONTACT_TABLE, null, null);
    }

    /**
     * Returns the number of changed rows, or 0 when an exception was caught.
     */
    private synchronized int update(ContentValues values, String where, String[] whereArgs)
    {
        int rowCount = 0;
        try {
            rowCount = ContactDb.update(CONTACT_TABLE, values, where, whereArgs);
        } catch (SQLiteFullException e) {
            Toast.makeText(BApplication.mContext, "您的手机SD卡空间已满", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowCount;
    }

    /**
     * 从数据库(SQLite)里找出所有联系人，把他们封装成ArrayList<EaseInfo>
     */
    public ArrayList<EaseInfo> findAllUser()
    {

        ArrayList<EaseInfo> contacts = new ArrayList<EaseInfo>();

        String[] columns = {KEY_USERNAME, KEY_NICKNAME, KEY_AVATAR,
                KEY_GRADER};
        Cursor cur = query(columns, null, null, null);

        // Column indices are looked up once before the loop. An empty table yields an empty list;
        // null is returned only when the query gives no cursor.
        if (cur != null) {
            int nameIndex = cur.getColumnIndex(KEY_USERNAME);
            int nickIndex = cur.getColumnIndex(KEY_NICKNAME);
            int avatarIndex = cur.getColumnIndex(KEY_AVATAR);
            int graderIndex = cur.getColumnIndex(KEY_GRADER);
            while (cur.moveToNext()) {
                EaseInfo ef = new EaseInfo();
                ef.setUsername(cur.getString(nameIndex));
                ef.setNickname(cur.getString(nickIndex));
                ef.setUseravater(cur.getString(avatarIndex));
                ef.setUsergrader(cur.getInt(graderIndex));

                contacts.add(ef);
            }
            cur.close();
            return contacts;
        } else {
            return null;
        }
    }

    /**
     * Walks the full list and returns the first record whose username equals name, or null. name
     * must not be null, since equals is called on it.
     */
    public EaseInfo gethasUsernamse(String name)
    {
        ArrayList<EaseInfo> users = findAllUser();
        for (int i = 0; i < users.size(); i++) {
            if (name.equals(users.get(i).getUsername())) {
                return users.get(i);
            }
        }
        return null;
    }

    /**
     * Overwrites avatar and nickname on every row whose username matches, using a bound argument.
     * When no row matches, nothing is inserted and the row count is discarded.
     */
    public void updateUserAvatar(String username, String avatar, String nickname)
    {
        ContentValues values = new ContentValues();
        values.put(KEY_AVATAR, avatar);
        values.put(KEY_NICKNAME, nickname);
        String where = "(" + KEY_USERNAME + " = ?)";
        update(values, where, new String[] {username});
    }

    /**
     * Reports whether any stored username equals userId, but only when BApi's current user id is
     * above 0; otherwise it returns false without querying.
     */
    public boolean findUserIdhasChat(String userId)
    {
        if (BApi.sharedAPI().getUserId() > 0) {

            String[] columns = {KEY_USERNAME, KEY_AVATAR};
            Cursor cur = query(columns, null, null, null);

            if (cur != null) {
                int messageIdIndex = cur.getColumnIndex(KEY_USERNAME);
                while (cur.moveToNext()) {
                    String messageId = cur.getString(messageIdIndex);
                    if (userId.equals(messageId)) {
                        // The cursor is closed on this early-return path as well as after the
                        // loop.
                        cur.close();
                        return true;
                    }
                }
                cur.close();
                return false;
            } else {

                return false;
            }
        } else {
            return false;
        }
    }

}
