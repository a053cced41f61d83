/*
 * Keeps a queue of text records in one SQLite table. addData appends a row and reports the table
 * size. getCountUpData reads the oldest rows, up to ULAccountService.ACCOUNT_DATA_THRESHOLD, and
 * deleteData removes every row up to an id, so a caller can process a batch and then drop it by
 * its last id. One process-wide instance, built on the application context, serves all callers,
 * and the data methods synchronize on it. onClearDB closes and drops that instance so the next
 * getInstance opens a new one.
 */
package cn.norrovia.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.norrovia.core.ULLog;

import java.util.ArrayList;

/**
 * 用户统计数据的本地数据库
 */
public class ULAccountDBManager extends SQLiteOpenHelper {
    private static final String TAG = "ULAccountDBManager";

    private static final String DB_NAME = "ul_account.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "account_data";

    private static ULAccountDBManager instance = null;

    private ULAccountDBManager(Context context) {
        // Using the application context keeps the shared instance from holding on to the caller's
        // Activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized ULAccountDBManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; contexts passed later are ignored.
            instance = new ULAccountDBManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored row before recreating the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * 添加一条数据，返回当前数据总条数
     */
    public synchronized long addData(String data) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("data", data);
        db.insert(TABLE_NAME, null, values);
        // The count is read after the insert, so with 4 stored rows the result is 5.
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * 取最早的数据，最多ACCOUNT_DATA_THRESHOLD条
     */
    public synchronized ArrayList<ULAccountBean> getCountUpData() {
        ArrayList<ULAccountBean> list = new ArrayList<ULAccountBean>();
        SQLiteDatabase db = getWritableDatabase();
        // Ascending id with a row limit yields the oldest rows first; AUTOINCREMENT ids are never
        // reused, so id order matches insertion order.
        Cursor cursor = db.query(TABLE_NAME, new String[]{"id", "data"}, null, null, null, null,
                "id ASC", String.valueOf(ULAccountService.ACCOUNT_DATA_THRESHOLD));
        try {
            while (cursor.moveToNext()) {
                list.add(new ULAccountBean(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 删除id及之前的数据
     */
    public synchronized void deleteData(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes the whole prefix: with rows 3 to 9 stored, deleteData(5) removes 3, 4 and 5.
        int count = db.delete(TABLE_NAME, "id <= ?", new String[]{String.valueOf(id)});
        ULLog.d(TAG, "deleteData: " + count);
    }

    public static synchronized void onClearDB() {
        if (instance != null) {
            // Locking the instance makes close wait for any running data method, since those lock
            // the same object.
            synchronized (instance) {
                instance.close();
            }
            instance = null;
        }
    }
}
