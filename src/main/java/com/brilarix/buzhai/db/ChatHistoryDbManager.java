package com.brilarix.buzhai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.widget.Toast;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.entity.ChatHistory;
import com.brilarix.buzhai.entity.ChatSession;
import com.brilarix.buzhai.utils.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ChatHistoryDbManager {

    private static final String TAG = ChatHistoryDbManager.class.getSimpleName();

    private final String DATABASE_NAME = "chatHistory.db";
    private final String HISTORY_TABLE = "chatHistory";
    private static final int DATABASE_VERSION = 1;

    public static final String KEY_ID = "_id";
    public static final String KEY_OWNER_USER_ID = "owner_user_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_NAME_PINYIN = "user_name_pinyin";
    public static final String KEY_USER_NAME_PINYIN_FIRST_CHAR = "user_name_first_char";
    public static final String KEY_USER_HEAD_URL = "user_head_url";
    public static final String KEY_USER_PUSH_USERID = "push_userId";
    public static final String KEY_USER_PUSH_CHANNELID = "push_channelId";
    public static final String KEY_USER_PUSH_DEV_TYPE = "push_dev_type";
    public static final String KEY_MY_HEAD_URL = "my_head_url";
    public static final String KEY_MESSAGE_TYPE = "message_type";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MESSAGEID = "messageid";
    public static final String KEY_VOICE_LEN = "voice_len";
    public static final String KEY_MESSAGE_TIME = "message_time";
    public static final String KEY_IS_INCOME = "is_come"; // 是否为接收的消息
    public static final String KEY_IS_READ = "is_read"; // 是否已读
    public static final String KEY_ADMIN = "admin";
    public static final String KEY_IS_TOP = "is_top";
    public static final String KEY_SVIP = "svip";

    /**
     * Database creation SQL statement
     */
    private final String DATABASE_CREATE =
            "create table " + HISTORY_TABLE + " ("
                    + KEY_ID + " INTEGER primary key autoincrement, "
                    + KEY_OWNER_USER_ID + " INTEGER not null, "
                    + KEY_USER_ID + " INTEGER not null, "
                    + KEY_USER_NAME + " TEXT not null, "
                    + KEY_USER_NAME_PINYIN + " TEXT, "
                    + KEY_USER_NAME_PINYIN_FIRST_CHAR + " TEXT, "
                    + KEY_USER_HEAD_URL + " TEXT, "
                    + KEY_USER_PUSH_USERID + " TEXT , "
                    + KEY_USER_PUSH_CHANNELID + " INTEGER , "
                    + KEY_USER_PUSH_DEV_TYPE + " INTEGER , "
                    + KEY_MY_HEAD_URL + " TEXT, "
                    + KEY_MESSAGE_TYPE + " INTEGER not null, "
                    + KEY_MESSAGE + " TEXT, "
                    + KEY_VOICE_LEN + " INTEGER, "
                    + KEY_MESSAGE_TIME + " INTEGER not null, "
                    + KEY_IS_INCOME + " INTEGER not null, "
                    + KEY_IS_READ + " INTEGER not null, "
                    + KEY_MESSAGEID + " TEXT); ";

    private final Context mContext;
    private SQLiteDatabase chatHistoryDb;

    private static ChatHistoryDbManager self;

    public static ChatHistoryDbManager getInstance(Context context) {
        if (self == null) {
            self = new ChatHistoryDbManager(context);
        }
        return self;
    }

    private ChatHistoryDbManager(Context context) {
        mContext = context;
        init();
    }

    public boolean init() {
        Log.d(TAG, "init()");
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        try {
            chatHistoryDb = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            chatHistoryDb = null;
            Log.e(TAG, "Database Opening exception.");
            MobclickAgent.reportError(BApplication.mContext, "Database Opening exception.");
        }

        return (chatHistoryDb != null);
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            this(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
            update(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            if (newVersion > oldVersion) {
                update(db);
            }
        }

        private void update(SQLiteDatabase db) {
            switch (db.getVersion() + 1) {
                case 1:
                case 2:
                case 3:
                case 4:
                    db.execSQL("ALTER TABLE " + HISTORY_TABLE + " ADD " + KEY_ADMIN + " INTEGER");
                    db.execSQL("ALTER TABLE " + HISTORY_TABLE + " ADD " + KEY_IS_TOP + " INTEGER");
                    db.execSQL("update " + HISTORY_TABLE + " set " + KEY_ADMIN + " = '0' , " + KEY_IS_TOP + " = '0'");
                    db.setVersion(DATABASE_VERSION);
                case 5:
                    db.execSQL("ALTER TABLE " + HISTORY_TABLE + " ADD " + KEY_SVIP + " INTEGER");
                    db.execSQL("update " + HISTORY_TABLE + " set " + KEY_SVIP + " = '0'");
                    db.setVersion(DATABASE_VERSION);
                default:
                    break;
            }
        }
    }

    public ArrayList<Long> findSessionIds() {
        Log.d(TAG, "findSessionIds() ");
        ArrayList<Long> sessions = null;
        String[] columns = new String[]{KEY_USER_ID};
        String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
        where += " AND (" + KEY_ADMIN + " < 101)";

        Cursor cursor = this.query(columns, where, null, null);
        if (null != cursor) {
            sessions = new ArrayList<Long>();
            int memberIdCol = cursor.getColumnIndex(KEY_USER_ID);
            while (cursor.moveToNext()) {
                long memberId = cursor.getLong(memberIdCol);
                if (!sessions.contains(memberId)) {
                    sessions.add(memberId);
                }
            }
            cursor.close();
        } else {
            Log.d(TAG, "found 0 results in local db");
        }

        return sessions;
    }

    public ChatSession findSession(long memberId) {
        Log.d(TAG, "findSession() " + memberId);
        ChatSession chatSession = null;
        String[] columns = new String[]{KEY_USER_ID, KEY_USER_NAME, KEY_USER_NAME_PINYIN, KEY_USER_NAME_PINYIN_FIRST_CHAR,
                KEY_USER_HEAD_URL, KEY_USER_PUSH_USERID, KEY_USER_PUSH_CHANNELID, KEY_USER_PUSH_DEV_TYPE, KEY_MESSAGE_TYPE,
                KEY_MESSAGE, KEY_VOICE_LEN, KEY_MESSAGE_TIME, KEY_IS_INCOME, KEY_ADMIN, KEY_IS_TOP, KEY_IS_READ, KEY_SVIP};
        String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
        where += " AND (" + KEY_USER_ID + " = " + memberId + ")";
        Log.d(TAG, "get " + where);
        Cursor cursor = this.query(columns, where, null, KEY_MESSAGE_TIME + " desc ");
        if (null != cursor) {
            if (cursor.getCount() != 0) {
                chatSession = new ChatSession();
                int memberIdCol = cursor.getColumnIndex(KEY_USER_ID);
                int memberNameCol = cursor.getColumnIndex(KEY_USER_NAME);
                int memberNamePinyinCol = cursor.getColumnIndex(KEY_USER_NAME_PINYIN);
                int memberNamePinyinFirstCharCol = cursor.getColumnIndex(KEY_USER_NAME_PINYIN_FIRST_CHAR);
                int memberUrlCol = cursor.getColumnIndex(KEY_USER_HEAD_URL);
                int memberPushUserIdCol = cursor.getColumnIndex(KEY_USER_PUSH_USERID);
                int memberPushChannelIdCol = cursor.getColumnIndex(KEY_USER_PUSH_CHANNELID);
                int memberPushDevTypeCol = cursor.getColumnIndex(KEY_USER_PUSH_DEV_TYPE);
                int messageTypeCol = cursor.getColumnIndex(KEY_MESSAGE_TYPE);
                int messageCol = cursor.getColumnIndex(KEY_MESSAGE);
                int voiceLenCol = cursor.getColumnIndex(KEY_VOICE_LEN);
                int messageTimeCol = cursor.getColumnIndex(KEY_MESSAGE_TIME);
                int isComeCol = cursor.getColumnIndex(KEY_IS_INCOME);
                int isTopCol = cursor.getColumnIndex(KEY_IS_TOP);
                int isReadCol = cursor.getColumnIndex(KEY_IS_READ);
                int svipCol = cursor.getColumnIndex(KEY_SVIP);

                int unreadMsgNumber = 0;
                int isTop = 0;
                boolean firstLine = true;
                int svip = -1;
                while (cursor.moveToNext()) {
                    if (firstLine) {
                        chatSession.setMemberId(cursor.getLong(memberIdCol));
                        chatSession.setMemberName(cursor.getString(memberNameCol));
                        chatSession.setMemberNamePinyin(cursor.getString(memberNamePinyinCol));
                        chatSession.setMemberNamePinyinFirstChar(cursor.getString(memberNamePinyinFirstCharCol));
                        chatSession.setVoiceLen(cursor.getInt(voiceLenCol));
                        if (chatSession.getVoiceLen() == 0) {
                            chatSession.setContent(cursor.getString(messageCol));
                        } else if (chatSession.getVoiceLen() > 0) {
                            chatSession.setContent("语音消息");
                        } else if (chatSession.getVoiceLen() == -2) {
                            chatSession.setContent("一个礼物");
                        } else {
                            chatSession.setContent("图片消息");
                        }
                        chatSession.setLastMessageTime(cursor.getLong(messageTimeCol));
                        firstLine = false;
                    }

                    int top = cursor.getInt(isTopCol);
                    if (top == 1) {
                        isTop = 1;
                    }

                    if (chatSession.getMemberUrl() == null) {
                        String memberUrl = cursor.getString(memberUrlCol);
                        if (memberUrl != null && !"".equals(memberUrl)) {
                            chatSession.setMemberUrl(memberUrl);
                        }
                    }

                    int isCome = cursor.getInt(isComeCol);
                    if (chatSession.getPushChannelId() <= 0 && isCome == 1) {
                        chatSession.setPushUserId(cursor.getString(memberPushUserIdCol));
                        chatSession.setPushChannelId(cursor.getLong(memberPushChannelIdCol));
                        chatSession.setPushDevType(cursor.getInt(memberPushDevTypeCol));
                    }

                    if (svip == -1) {
                        svip = -1;
                        try {
                            svip = cursor.getInt(svipCol);
                        } catch (Exception e) {
                        }
                    }

                    int isReadFlag = cursor.getInt(isReadCol);
                    if (isReadFlag != 1) {
                        unreadMsgNumber++;
                    } else {
                        if (chatSession.getPushChannelId() > 0 && chatSession.getMemberUrl() != null) {
                            break;
                        }
                    }
                }
                if (svip < 0) {
                    svip = 0;
                }
                chatSession.setSvip(svip);
                chatSession.setIsTop(isTop);

                chatSession.setUnreadMsgCount(unreadMsgNumber);
                cursor.close();
            } else {
                cursor.close();
                Log.d(TAG, "found 0 results in local db");
            }
        } else {
            Log.d(TAG, "found 0 results in local db");
        }

        return chatSession;
    }

    public int clearUnreadMsgReplies(int admin) {
        Log.d(TAG, "clearUnreadSubjectReplies ");

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, 1);
        String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
        where += " AND (" + KEY_ADMIN + " = '" + admin + "')";
        where += " AND (" + KEY_IS_READ + " = 0)";

        return update(values, where, null);
    }

    public int clearUnreadSubjectReplies(String subjectObjectId) {
        Log.d(TAG, "clearUnreadSubjectReplies ");

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, 1);
        String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
        where += " AND (" + KEY_MESSAGE + " = ?)";
        where += " AND (" + KEY_IS_READ + " = 0)";

        return update(values, where, new String[]{String.valueOf(subjectObjectId)});
    }

    public int clearUnreadUserName(String subjectObjectId) {
        Log.d(TAG, "clearUnreadSubjectReplies ");

        ContentValues values = new ContentValues();
        values.put(KEY_IS_READ, 1);
        String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
        where += " AND (" + KEY_USER_NAME + " = ?)";
        where += " AND (" + KEY_IS_READ + " = 0)";

        return update(values, where, new String[]{String.valueOf(subjectObjectId)});
    }

    public int findUnreadReplies(String id, int admin_code) {
        Log.d(TAG, "findUnreadReplies ");
        int unreadMsgNumber = 0;

        long memberId = BApi.sharedAPI().getUserId();
        String[] columns = new String[]{KEY_ID};
        String where = "(" + KEY_OWNER_USER_ID + " = " + memberId + ")";
        where += " AND (" + KEY_IS_READ + " = 0)";

        String ADMIN_MIN_CONTITION = " (" + KEY_ADMIN + " = " + admin_code + ")";
        where += " AND (" + ADMIN_MIN_CONTITION + ")";

        String objectId = " (" + KEY_MESSAGE + " = ?)";
        where += " AND (" + objectId + ")";

        Log.d(TAG, where);
        Cursor cursor = this.query(columns, where, new String[]{String.valueOf(id)}, null);
        if (null != cursor) {
            unreadMsgNumber = cursor.getCount();
            cursor.close();
            Log.d(TAG, "found " + unreadMsgNumber + " unread message in local db");
        } else {
            Log.d(TAG, "found 0 results in local db");
        }

        return unreadMsgNumber;
    }

    public int findUnreadMsg() {
        int unreadMsgNumber = 0;

        long memberId = BApi.sharedAPI().getUserId();
        if (memberId > 0) {
            String[] columns = new String[]{KEY_ID};
            String where = "(" + KEY_OWNER_USER_ID + " = " + memberId + ")";
            where += " AND (" + KEY_IS_READ + " = 0)";

            String ADMIN_MIN_CONTITION = "(" + KEY_ADMIN + " < 101)";
            where += " AND (" + ADMIN_MIN_CONTITION + ")";

            Cursor cursor = this.query(columns, where, null, null);
            if (null != cursor) {
                unreadMsgNumber = cursor.getCount();
                cursor.close();
            } else {
                Log.d(TAG, "found 0 results in local db");
            }
        }

        return unreadMsgNumber;
    }

    public int findUnreadNotify(int minAdmin) {
        Log.d(TAG, "findUnreadNotify ");
        int unreadMsgNumber = 0;

        long memberId = BApi.sharedAPI().getUserId();
        if (memberId > 0) {
            String[] columns = new String[]{KEY_ID};
            String where = "(" + KEY_OWNER_USER_ID + " = " + memberId + ")";
            where += " AND (" + KEY_IS_READ + " = 0)";

            String ADMIN_MIN_CONTITION = " (" + KEY_ADMIN + " = " + minAdmin + ")";

            where += " AND (" + ADMIN_MIN_CONTITION + ")";
            Cursor cursor = this.query(columns, where, null, null);
            if (null != cursor) {
                unreadMsgNumber = cursor.getCount();
                cursor.close();
            } else {
                Log.d(TAG, "found 0 results in local db");
            }
        }

        return unreadMsgNumber;
    }

    public int findMessageId(String messageId) {
        int flag = 0;

        long memberId = BApi.sharedAPI().getUserId();
        if (memberId > 0) {
            String[] columns = new String[]{KEY_USER_NAME, KEY_MESSAGEID};
            Cursor cursor = this.query(columns, null, null, null);
            if (null != cursor) {
                int messageIdCol = cursor.getColumnIndex(KEY_MESSAGEID);
                while (cursor.moveToNext()) {
                    if (messageId.equals(cursor.getString(messageIdCol))) {
                        flag = 1;
                        break;
                    }
                }
                cursor.close();
            }
        }

        return flag;
    }

    public boolean isHasUnReaderByUser(long userid) {
        boolean flag = false;

        long memberId = BApi.sharedAPI().getUserId();
        if (memberId > 0) {
            int unreadMsgNumber = 0;
            String[] columns = new String[]{KEY_ID};
            String where = "(" + KEY_OWNER_USER_ID + " = " + memberId + ")";
            where += " AND (" + KEY_USER_ID + " = " + userid + ")";
            where += " AND (" + KEY_IS_READ + " = 0)";

            Cursor cursor = this.query(columns, where, null, null);
            if (null != cursor) {
                unreadMsgNumber = cursor.getCount();
                cursor.close();
                if (unreadMsgNumber > 0) {
                    flag = true;
                }
            }
        }

        return flag;
    }

    public void changeTop(long memberId) {
        if (memberId > 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_IS_TOP, 1);
            String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
            where += " AND (" + KEY_USER_ID + " = " + memberId + ")";
            update(values, where, null);
        }
    }

    public void cancelTop(long memberId) {
        if (memberId > 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_IS_TOP, 0);
            String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
            where += " AND (" + KEY_USER_ID + " = " + memberId + ")";
            update(values, where, null);
        }
    }

    public void updateReadStateBySession(long memberId) {
        Log.d(TAG, "updateReadStateBySession " + memberId);
        if (memberId > 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_IS_READ, 1);
            String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
            where += " AND (" + KEY_USER_ID + " = " + memberId + ")";
            where += " AND (" + KEY_IS_READ + " = 0)";
            update(values, where, null);
        }
    }

    public void updateSvipBySession(long memberId, long svip) {
        Log.d(TAG, "updateSvipBySession " + memberId);
        if (memberId > 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_SVIP, svip);
            String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
            where += " AND (" + KEY_USER_ID + " = " + memberId + ")";
            update(values, where, null);
        }
    }

    public void updateSystemReadStateBySession(long memberId, int minAdmin, int maxAdmin) {
        Log.d(TAG, "updateReadStateBySession " + memberId);
        if (memberId >= 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_IS_READ, 1);
            String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
            if (memberId > 0) {
                where += " AND (" + KEY_USER_ID + " = " + memberId + ")";
            }
            if (minAdmin != maxAdmin) {
                where += " AND (" + KEY_ADMIN + " > " + minAdmin + " and " + KEY_ADMIN + "< " + maxAdmin + ")";
            } else {
                where += " AND (" + KEY_ADMIN + " = " + minAdmin + ")";
            }
            Log.d(TAG, "updateReadStateBySession " + where);
            update(values, where, null);
        }
    }

    public ArrayList<ChatHistory> findSessionByAdmin(long memberId, int min_admin_code, int max_admin_code, int page) {
        Log.d(TAG, "findSessionByAdmin() " + memberId);
        ArrayList<ChatHistory> chatHistories = new ArrayList<ChatHistory>();

        String[] columns = new String[]{KEY_ID, KEY_USER_ID, KEY_USER_NAME, KEY_USER_NAME_PINYIN, KEY_USER_NAME_PINYIN_FIRST_CHAR,
                KEY_USER_HEAD_URL, KEY_USER_PUSH_USERID, KEY_USER_PUSH_CHANNELID, KEY_USER_PUSH_DEV_TYPE, KEY_MY_HEAD_URL, KEY_MESSAGE_TYPE,
                KEY_MESSAGE, KEY_VOICE_LEN, KEY_MESSAGE_TIME, KEY_IS_INCOME, KEY_ADMIN, KEY_IS_READ};
        String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
        if (memberId > 0) {
            where += " AND (" + KEY_USER_ID + " = " + memberId + ")";
        }
        if (min_admin_code != max_admin_code) {
            where += " AND (" + KEY_ADMIN + " >= " + min_admin_code + ") AND (" + KEY_ADMIN + " < " + max_admin_code + ")";
        } else {
            where += " AND (" + KEY_ADMIN + " = " + min_admin_code + ")";
        }
        Log.d(TAG, "get " + where);
        Cursor cursor = pageQuery(columns, where, null, KEY_MESSAGE_TIME + " desc ", page, 10);

        if (null != cursor) {
            int messageIdCol = cursor.getColumnIndex(KEY_ID);
            int memberIdCol = cursor.getColumnIndex(KEY_USER_ID);
            int memberNameCol = cursor.getColumnIndex(KEY_USER_NAME);
            int memberNamePinyinCol = cursor.getColumnIndex(KEY_USER_NAME_PINYIN);
            int memberNamePinyinFirstCharCol = cursor.getColumnIndex(KEY_USER_NAME_PINYIN_FIRST_CHAR);
            int memberUrlCol = cursor.getColumnIndex(KEY_USER_HEAD_URL);
            int memberPushUserIdCol = cursor.getColumnIndex(KEY_USER_PUSH_USERID);
            int memberPushChannelIdCol = cursor.getColumnIndex(KEY_USER_PUSH_CHANNELID);
            int memberPushDevTypeCol = cursor.getColumnIndex(KEY_USER_PUSH_DEV_TYPE);
            int myUrlCol = cursor.getColumnIndex(KEY_MY_HEAD_URL);
            int messageTypeCol = cursor.getColumnIndex(KEY_MESSAGE_TYPE);
            int messageCol = cursor.getColumnIndex(KEY_MESSAGE);
            int voiceLenCol = cursor.getColumnIndex(KEY_VOICE_LEN);
            int messageTimeCol = cursor.getColumnIndex(KEY_MESSAGE_TIME);
            int isComeCol = cursor.getColumnIndex(KEY_IS_INCOME);
            int isReadCol = cursor.getColumnIndex(KEY_IS_READ);
            int adminCol = cursor.getColumnIndex(KEY_ADMIN);

            while (cursor.moveToNext()) {
                ChatHistory ch = new ChatHistory();
                ch.setMessageId(cursor.getLong(messageIdCol) + "");
                ch.setUserId(cursor.getLong(memberIdCol));
                ch.setUserName(cursor.getString(memberNameCol));
                ch.setUserNamePinyin(cursor.getString(memberNamePinyinCol));
                ch.setUserNamePinyinFirstChar(cursor.getString(memberNamePinyinFirstCharCol));
                ch.setUserHeadUrl(cursor.getString(memberUrlCol));
                ch.setPushUserId(cursor.getString(memberPushUserIdCol));
                ch.setPushChannelId(cursor.getLong(memberPushChannelIdCol));
                ch.setPushDevType(cursor.getInt(memberPushDevTypeCol));
                ch.setMyHeadUrl(cursor.getString(myUrlCol));
                ch.setMessageType(cursor.getInt(messageTypeCol));
                ch.setMessage(cursor.getString(messageCol));
                ch.setVoiceLen(cursor.getInt(voiceLenCol));
                ch.setMessageTime(cursor.getLong(messageTimeCol));
                ch.setIsCome(cursor.getInt(isComeCol));
                ch.setIsRead(cursor.getInt(isReadCol));
                ch.setAdmin(cursor.getInt(adminCol));
                chatHistories.add(0, ch);
            }

            cursor.close();

        } else {
            Log.d(TAG, "found 0 results in local db");
            return null;
        }

        return chatHistories;
    }

    public ArrayList<ChatHistory> findSessionByUserID(String memberId) {
        ArrayList<ChatHistory> chatHistories = new ArrayList<ChatHistory>();

        String[] columns = new String[]{KEY_ID, KEY_USER_ID, KEY_USER_NAME, KEY_USER_HEAD_URL, KEY_MY_HEAD_URL, KEY_MESSAGE};
        String where = "(" + KEY_MESSAGE + " = ?)";
        Cursor cursor = this.query(columns, where, new String[]{String.valueOf(memberId)}, null);
        if (null != cursor) {
            int messageIdCol = cursor.getColumnIndex(KEY_ID);
            int memberIdCol = cursor.getColumnIndex(KEY_USER_ID);
            int memberNameCol = cursor.getColumnIndex(KEY_USER_NAME);
            int memberUrlCol = cursor.getColumnIndex(KEY_USER_HEAD_URL);
            int myUrlCol = cursor.getColumnIndex(KEY_MY_HEAD_URL);
            int messageCol = cursor.getColumnIndex(KEY_MESSAGE);

            while (cursor.moveToNext()) {
                ChatHistory ch = new ChatHistory();
                ch.setMessageId(cursor.getLong(messageIdCol) + "");
                ch.setUserId(cursor.getLong(memberIdCol));
                ch.setUserName(cursor.getString(memberNameCol));
                ch.setUserHeadUrl(cursor.getString(memberUrlCol));
                ch.setMyHeadUrl(cursor.getString(myUrlCol));
                ch.setMessage(cursor.getString(messageCol));
                chatHistories.add(0, ch);
            }

            cursor.close();

        }

        return chatHistories;
    }

    public ArrayList<ChatHistory> findBySession(long memberId, int page) {
        Log.d(TAG, "findBySession() " + memberId);
        ArrayList<ChatHistory> chatHistories = new ArrayList<ChatHistory>();

        String[] columns = new String[]{KEY_ID, KEY_USER_ID, KEY_USER_NAME, KEY_USER_NAME_PINYIN, KEY_USER_NAME_PINYIN_FIRST_CHAR,
                KEY_USER_HEAD_URL, KEY_USER_PUSH_USERID, KEY_USER_PUSH_CHANNELID, KEY_USER_PUSH_DEV_TYPE, KEY_MY_HEAD_URL, KEY_MESSAGE_TYPE,
                KEY_MESSAGE, KEY_VOICE_LEN, KEY_MESSAGE_TIME, KEY_IS_INCOME};
        String where = null;
        if (memberId > 0) {
            where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
            where += " AND (" + KEY_USER_ID + " = " + memberId + ")";
        }
        Cursor cursor = pageQuery(columns, where, null, KEY_MESSAGE_TIME + " desc ", page, 10);

        if (null != cursor) {
            int messageIdCol = cursor.getColumnIndex(KEY_ID);
            int memberIdCol = cursor.getColumnIndex(KEY_USER_ID);
            int memberNameCol = cursor.getColumnIndex(KEY_USER_NAME);
            int memberNamePinyinCol = cursor.getColumnIndex(KEY_USER_NAME_PINYIN);
            int memberNamePinyinFirstCharCol = cursor.getColumnIndex(KEY_USER_NAME_PINYIN_FIRST_CHAR);
            int memberUrlCol = cursor.getColumnIndex(KEY_USER_HEAD_URL);
            int memberPushUserIdCol = cursor.getColumnIndex(KEY_USER_PUSH_USERID);
            int memberPushChannelIdCol = cursor.getColumnIndex(KEY_USER_PUSH_CHANNELID);
            int memberPushDevTypeCol = cursor.getColumnIndex(KEY_USER_PUSH_DEV_TYPE);
            int myUrlCol = cursor.getColumnIndex(KEY_MY_HEAD_URL);
            int messageTypeCol = cursor.getColumnIndex(KEY_MESSAGE_TYPE);
            int messageCol = cursor.getColumnIndex(KEY_MESSAGE);
            int voiceLenCol = cursor.getColumnIndex(KEY_VOICE_LEN);
            int messageTimeCol = cursor.getColumnIndex(KEY_MESSAGE_TIME);
            int isComeCol = cursor.getColumnIndex(KEY_IS_INCOME);
            int isReadCol = cursor.getColumnIndex(KEY_IS_READ);

            while (cursor.moveToNext()) {
                ChatHistory ch = new ChatHistory();
                ch.setMessageId(cursor.getLong(messageIdCol) + "");
                ch.setUserId(cursor.getLong(memberIdCol));
                ch.setUserName(cursor.getString(memberNameCol));
                ch.setUserNamePinyin(cursor.getString(memberNamePinyinCol));
                ch.setUserNamePinyinFirstChar(cursor.getString(memberNamePinyinFirstCharCol));
                ch.setUserHeadUrl(cursor.getString(memberUrlCol));
                ch.setPushUserId(cursor.getString(memberPushUserIdCol));
                ch.setPushChannelId(cursor.getLong(memberPushChannelIdCol));
                ch.setPushDevType(cursor.getInt(memberPushDevTypeCol));
                ch.setMyHeadUrl(cursor.getString(myUrlCol));
                ch.setMessageType(cursor.getInt(messageTypeCol));
                ch.setMessage(cursor.getString(messageCol));
                ch.setVoiceLen(cursor.getInt(voiceLenCol));
                ch.setMessageTime(cursor.getLong(messageTimeCol));
                ch.setIsCome(cursor.getInt(isComeCol));
                if (isReadCol > 0) {
                    ch.setIsRead(cursor.getInt(isReadCol));
                }
                chatHistories.add(0, ch);
            }

            cursor.close();

        } else {
            Log.d(TAG, "found 0 results in local db");
            return null;
        }

        return chatHistories;
    }

    public int deleteSession(long memberId) {
        Log.d(TAG, "deleteSession() " + memberId);

        String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
        where += " and (" + KEY_USER_ID + " = " + memberId + ") ";

        int count = delete(where, null);
        Log.d(TAG, "Deleted rows:" + count);

        return count;
    }

    public int cleanAll() {
        Log.d(TAG, "cleanAll() ");
        int count = delete(null, null);
        Log.d(TAG, "Deleted rows:" + count);

        return count;
    }

    public int clearMyMessageSince(long timestamp) {
        Log.d(TAG, "clearMyMessageSince " + timestamp);

        String where = "(" + KEY_OWNER_USER_ID + " = " + BApi.sharedAPI().getUserId() + ")";
        where += " AND (" + KEY_MESSAGE_TIME + " >= " + timestamp + ")";
        int count = delete(where, null);
        Log.d(TAG, "Deleted rows:" + count);

        return count;
    }

    public boolean save(ChatHistory chatHistory) {
        Log.d(TAG, "save ");
        boolean flag = false;
        if (chatHistory.getUserId() < 0) {
            Log.e(TAG, "error chat history item.");
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_OWNER_USER_ID, BApi.sharedAPI().getUserId());
            values.put(KEY_USER_ID, chatHistory.getUserId());
            values.put(KEY_USER_NAME, chatHistory.getUserName());
            values.put(KEY_USER_HEAD_URL, chatHistory.getUserHeadUrl());
            values.put(KEY_USER_PUSH_USERID, chatHistory.getPushUserId());
            values.put(KEY_USER_PUSH_CHANNELID, chatHistory.getPushChannelId());
            values.put(KEY_USER_PUSH_DEV_TYPE, chatHistory.getPushDevType());
            values.put(KEY_MY_HEAD_URL, chatHistory.getMyHeadUrl());
            values.put(KEY_MESSAGE_TYPE, chatHistory.getMessageType());
            values.put(KEY_MESSAGE, chatHistory.getMessage());
            values.put(KEY_VOICE_LEN, chatHistory.getVoiceLen());
            values.put(KEY_MESSAGE_TIME, DateUtils.mills2ReadableTime(chatHistory.getMessageTime()));
            values.put(KEY_IS_INCOME, chatHistory.getIsCome());
            values.put(KEY_ADMIN, chatHistory.getAdmin());
            values.put(KEY_IS_READ, chatHistory.getIsRead());
            values.put(KEY_IS_TOP, chatHistory.getIsTop());
            values.put(KEY_SVIP, chatHistory.getSvip());
            values.put(KEY_MESSAGEID, chatHistory.getMessageId());
            long insertedId = insert(values);
            if (insertedId > 0) {
                Log.d(TAG, "insert chat history success");
                flag = true;
            } else {
                Log.e(TAG, "save chat history failed");
            }
        }

        return flag;
    }


    private synchronized Cursor pageQuery(String[] projection, String selection,
                                          String[] selectionArgs, String sortOrder, int page, int pageSize) {
        Log.d(TAG, "pageQuery ");
        Cursor cursor = null;
        if (page < 1) {
            return null;
        }

        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(HISTORY_TABLE);

        cursor = qBuilder.query(chatHistoryDb, projection,
                selection, selectionArgs, null, null, sortOrder, (page - 1) * pageSize + "," + pageSize);

        return cursor;
    }

    private synchronized Cursor query(String[] projection, String selection,
                                      String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query ");
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(HISTORY_TABLE);

        Cursor cursor = qBuilder.query(chatHistoryDb, projection,
                selection, selectionArgs, null, null, sortOrder);

        return cursor;
    }

    private synchronized long insert(ContentValues _initialValues) {
        Log.d(TAG, "insert");
        String tablename = HISTORY_TABLE;
        try {
            return chatHistoryDb.insert(tablename, "not_null", _initialValues);
        } catch (SQLiteFullException e1) {
            Toast.makeText(BApplication.mContext, "您的手机SD卡空间已满", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private synchronized int delete(String where, String[] whereArgs) {
        Log.d(TAG, "delete");
        return chatHistoryDb.delete(HISTORY_TABLE, where, whereArgs);
    }

    private synchronized int update(ContentValues values, String where, String[] whereArgs) {
        Log.d(TAG, "update");
        int row = 0;
        try {
            row = chatHistoryDb.update(HISTORY_TABLE, values, where, whereArgs);
        } catch (SQLiteFullException e1) {
            Toast.makeText(BApplication.mContext, "您的手机SD卡空间已满", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

}
