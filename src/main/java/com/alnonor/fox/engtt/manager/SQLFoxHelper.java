/*
 * Keeps an Android SQLite database of seven tables: books, their menus, pages, anchors, words,
 * word anchors and a download flag. It offers generic create, read, update and delete helpers
 * keyed by a column name and a value. Reads build a "key = ?" selection, run it, and pass the
 * Cursor to getValue or getValueList. Those copy each row into ContentValues using a per-table
 * column list, then close the cursor. put reads before it writes, choosing update or insert from
 * what it finds. Any version upgrade drops every table and recreates it empty.
 */
package com.alnonor.fox.engtt.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * sqlite数据库创建、更新操作类
 *
 */
public class SQLFoxHelper extends SQLiteOpenHelper {
    /**
     * Log tag used by the unknown-table branches of the row readers and by every catch block
     * below.
     */
    private static final String TAG = "SQLHelper";

    //DB相关
    /** 当前数据库名*/
    public static final String DB_NAME = "xiaoxueEngTt";
    //========================
    /** 表名*/
    public static final String TABLE_BOOK = "book";
    /**
     * Together with TABLE_BOOK above, these names are used in the CREATE and DROP statements and
     * as case labels in getValue and getValueList. A String switch accepts only compile-time
     * constants, so they must stay static final literals.
     */
    public static final String TABLE_BOOK_MENU = "book_menu";
    public static final String TABLE_BOOK_PAGE = "book_page";
    public static final String TABLE_BOOK_ANCHOR = "book_anchor";
    public static final String TABLE_BOOK_WORD = "book_word";
    public static final String TABLE_BOOK_WORD_ANCHOR = "book_word_anchor";
    public static final String TABLE_BOOK_IS_DOWN = "table_book_is_down";
    /**唯一键*/
    public static final String COLUMN_UN_KEY = "un_key";
    /**
     * Autoincrement primary key of every table, and the only column the readers fetch with getInt.
     */
    public static final String COLUMN_ID = "_id";

    //==TABLE_BOOK ==
    public static final String BOOK_COLUMN_BOOK_NO =  "bookNo";
    /**
     * Column names are scoped to their table, so "name", "page", "free" and "audio" can be reused
     * across tables without clashing.
     */
    public static final String BOOK_COLUMN_NAME =  "name";
    public static final String BOOK_COLUMN_DESC =  "description";
    public static final String BOOK_COLUMN_BOOK_VER =  "bookVer";
    public static final String BOOK_COLUMN_PAGE_COUNT = "pageCount";

    //==TABLE_BOOK_MENU ==
    public static final String BOOK_NO_MENU =  "mbookNo";
    /**
     * The menu table also holds the book-number column mbookNo. The readers below do not copy it,
     * so rows read back have no book number.
     */
    public static final String BOOK_MENU_COLUMN_NAME =  "name";
    public static final String BOOK_MENU_COLUMN_PAGE =  "page";

    //==TABLE_BOOK_PAGE ==
    public static final String BOOK_PAGE_COLUMN_FREE =  "free";
    /**
     * getValueList and getValue return this column as a string, for example "12", even though it
     * is stored as an integer.
     */
    public static final String BOOK_PAGE_COLUMN_PAGE =  "page";
    public static final String BOOK_PAGE_COLUMN_AUDIO =  "audio";
    public static final String BOOK_PAGE_COLUMN_IMAGE =  "image";
    public static final String BOOK_PAGE_COLUMN_ANCHORS =  "anchors";

    //==TABLE_BOOK_ANCHOR ==
    public static final String BOOK_ANCHOR_COLUMN_PAGE =  "page";
    public static final String BOOK_ANCHOR_COLUMN_SEQ =  "seq";
    /**
     * The anchor coordinates and range are stored under the one-letter column names l, r, t, b, s
     * and e. Raw SQL passed to queryMoreCondition must use those names, not the constant names.
     */
    public static final String BOOK_ANCHOR_COLUMN_LEFT =  "l";
    public static final String BOOK_ANCHOR_COLUMN_RIGHT =  "r";
    public static final String BOOK_ANCHOR_COLUMN_TOP =  "t";
    public static final String BOOK_ANCHOR_COLUMN_BOTTOM =  "b";
    public static final String BOOK_ANCHOR_COLUMN_WORDS =  "words";
    public static final String BOOK_ANCHOR_COLUMN_START =  "s";
    public static final String BOOK_ANCHOR_COLUMN_END =  "e";
    public static final String BOOK_ANCHOR_COLUMN_CHINESE =  "chinese";
    /**
     * Created with the anchor table but not copied by either reader, so it can be filtered on but
     * is never returned.
     */
    public static final String BOOK_NO_ANCHOR =  "bookNoAnchor";

    //==TABLE_BOOK_WORD ==
    public static final String BOOK_WORD_COLUMN_FREE =  "free";
    public static final String BOOK_WORD_COLUMN_UNIT =  "unit";
    public static final String BOOK_WORD_COLUMN_AUDIO =  "audio";
    public static final String BOOK_WORD_COLUMN_NAME =  "name";

    //==TABLE_BOOK_WORD_ANCHOR ==
    public static final String BOOK_WORD_ANCHOR_COLUMN_UNIT =  "unit";
    public static final String BOOK_WORD_ANCHOR_COLUMN_SEQ =  "seq";
    public static final String BOOK_WORD_ANCHOR_COLUMN_CHINESE =  "chinese";
    public static final String BOOK_WORD_ANCHOR_COLUMN_SYMBOL =  "symbol";
    public static final String BOOK_WORD_ANCHOR_COLUMN_START =  "start";
    /**
     * The stored column name is wordend, not end. END is an SQLite keyword, and hand-written SQL
     * must use wordend.
     */
    public static final String BOOK_WORD_ANCHOR_COLUMN_END =  "wordend";
    public static final String BOOK_WORD_ANCHOR_COLUMN_EN =  "eng";
    /**
     * Like mbookNo and bookNoAnchor, this column can be queried but is left out of the
     * ContentValues built by the readers.
     */
    public static final String BOOK_WORD_BOOK_NO =  "wbookNo";

    //TABLE_BOOK_IS_DOWN
    public static final String BOOK_IS_DOWN =  "isDown";
    /**
     * Both download columns are integers in the schema but come back from the readers as strings.
     */
    public static final String DOWN_BOOK_NO =  "downBookNo";

    /**
     * SQLiteOpenHelper rejects versions below 1, so 0 or a negative value is opened as version 1.
     * Raising the argument later, for example from 1 to 2, makes the next open run onUpgrade.
     */
    public SQLFoxHelper(Context context, int version) {
        super(context, DB_NAME, null, version <= 0 ?   1  : version);
    }


    /**
     * Only upgrades come here. A version lower than the stored one goes to SQLiteOpenHelper's own
     * onDowngrade instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old and new version numbers are ignored. Every table is dropped, so all stored rows
        // are lost on any upgrade. IF EXISTS lets this run even when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_MENU);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_PAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_ANCHOR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_WORD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_WORD_ANCHOR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_IS_DOWN);
        // SQLiteOpenHelper runs onUpgrade inside a transaction, so the drops and the recreation
        // commit together.
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet. No table declares un_key UNIQUE, so
        // duplicate keys are kept out only by the read-then-write logic in put.
        db.execSQL("CREATE TABLE " + TABLE_BOOK + " (_id INTEGER primary key autoincrement, "
                + COLUMN_UN_KEY + " text, "
                + BOOK_COLUMN_BOOK_NO + " integer, "
                + BOOK_COLUMN_NAME + " text, "
                + BOOK_COLUMN_BOOK_VER + " integer, "
                + BOOK_COLUMN_DESC + " text, "
                + BOOK_COLUMN_PAGE_COUNT + " integer" + ")");

        // When adding a column to any table here, also add it to both switch blocks in
        // getValueList and getValue. Otherwise it is stored but never returned.
        db.execSQL("CREATE TABLE " + TABLE_BOOK_MENU + " (_id INTEGER primary key autoincrement, "
                + "" + COLUMN_UN_KEY + " text, "
                + BOOK_MENU_COLUMN_NAME + " text, "
                + BOOK_MENU_COLUMN_PAGE + " integer,"
                + BOOK_NO_MENU + " integer" + ")");

        // The page table has no book-number column, so its rows are told apart only by un_key and
        // page.
        db.execSQL("CREATE TABLE " + TABLE_BOOK_PAGE + " (_id INTEGER primary key autoincrement, "
                + "" + COLUMN_UN_KEY + " text, "
                + BOOK_PAGE_COLUMN_FREE + " integer, "
                + BOOK_PAGE_COLUMN_PAGE + " integer, "
                + BOOK_PAGE_COLUMN_AUDIO + " text, "
                + BOOK_PAGE_COLUMN_IMAGE + " text, "
                + BOOK_PAGE_COLUMN_ANCHORS + " text" + ")");

        // Every coordinate and range column is declared integer. SQLite's integer affinity turns a
        // numeric string such as "40" into 40 on insert.
        db.execSQL("CREATE TABLE " + TABLE_BOOK_ANCHOR + " (_id INTEGER primary key autoincrement, "
                + "" + COLUMN_UN_KEY + " text, "
                + BOOK_ANCHOR_COLUMN_PAGE + " integer, "
                + BOOK_ANCHOR_COLUMN_SEQ + " integer, "
                + BOOK_ANCHOR_COLUMN_LEFT + " integer, "
                + BOOK_ANCHOR_COLUMN_RIGHT + " integer, "
                + BOOK_ANCHOR_COLUMN_TOP + " integer, "
                + BOOK_ANCHOR_COLUMN_BOTTOM + " integer, "
                + BOOK_ANCHOR_COLUMN_WORDS + " text, "
                + BOOK_ANCHOR_COLUMN_START + " integer, "
                + BOOK_ANCHOR_COLUMN_END + " integer, "
                + BOOK_ANCHOR_COLUMN_CHINESE + " text, "
                + BOOK_NO_ANCHOR + " integer" + ")");

        // A word row is identified by un_key, unit and name.
        db.execSQL("CREATE TABLE " + TABLE_BOOK_WORD + " (_id INTEGER primary key autoincrement, "
                + "" + COLUMN_UN_KEY + " text, "
                + BOOK_WORD_COLUMN_FREE + " integer, "
                + BOOK_WORD_COLUMN_UNIT + " integer, "
                + BOOK_WORD_COLUMN_AUDIO + " text, "
                + BOOK_WORD_COLUMN_NAME + " text" + ")");

        // Column order here differs from the order in the readers. This is harmless, because both
        // readers look columns up by name with getColumnIndex.
        db.execSQL("CREATE TABLE " + TABLE_BOOK_WORD_ANCHOR + " (_id INTEGER primary key autoincrement, "
                + "" + COLUMN_UN_KEY + " text, "
                + BOOK_WORD_ANCHOR_COLUMN_UNIT + " integer, "
                + BOOK_WORD_ANCHOR_COLUMN_SEQ + " integer, "
                + BOOK_WORD_ANCHOR_COLUMN_CHINESE + " text, "
                + BOOK_WORD_ANCHOR_COLUMN_SYMBOL + " text, "
                + BOOK_WORD_ANCHOR_COLUMN_START + " integer, "
                + BOOK_WORD_ANCHOR_COLUMN_END + " integer,"
                + BOOK_WORD_ANCHOR_COLUMN_EN + " text, "
                + BOOK_WORD_BOOK_NO + " integer" + ")");

        // One row per downloaded-state record, looked up by downBookNo or un_key.
        db.execSQL("CREATE TABLE " + TABLE_BOOK_IS_DOWN + " (_id INTEGER primary key autoincrement, "
                + "" + COLUMN_UN_KEY + " text, "
                + DOWN_BOOK_NO + " integer, "
                + BOOK_IS_DOWN + " integer" + ")");
    }

    //CRUD start<<<<
    /**读取游标所有行，读完后关闭游标
     */
    public List<ContentValues> getValueList(String table, Cursor result) {
        // A null cursor, which the query methods return after a caught exception, yields null
        // rather than an empty list. A cursor with no rows yields an empty list.
        if (result != null) {
            List<ContentValues> valueList = new ArrayList<>();
            // A fresh cursor sits before the first row, so moveToNext alone visits every row once.
            while (result.moveToNext()) {
                ContentValues value = new ContentValues();

                //注意底部添加列时需要添加响应代码----start
                switch (table) {
                    // Every column named in a case must be present in the cursor. getColumnIndex
                    // returns -1 for a missing one, and the getter then throws. The select *
                    // queries meet this. Apart from _id, values are read with getString, so
                    // integer columns such as page or pageCount come back as strings, e.g. "12",
                    // and callers must parse them.
                    case TABLE_BOOK:
                        // _id is the only value put as an Integer. All other values are Strings or
                        // null, so callers use getAsInteger only for _id and parse the rest.
                        value.put(COLUMN_ID, result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_COLUMN_BOOK_NO, result.getString(result.getColumnIndex(BOOK_COLUMN_BOOK_NO)));
                        value.put(BOOK_COLUMN_NAME, result.getString(result.getColumnIndex(BOOK_COLUMN_NAME)));
                        value.put(BOOK_COLUMN_BOOK_VER, result.getString(result.getColumnIndex(BOOK_COLUMN_BOOK_VER)));
                        value.put(BOOK_COLUMN_DESC, result.getString(result.getColumnIndex(BOOK_COLUMN_DESC)));
                        value.put(BOOK_COLUMN_PAGE_COUNT, result.getString(result.getColumnIndex(BOOK_COLUMN_PAGE_COUNT)));
                        break;
                    case TABLE_BOOK_MENU:
                        value.put(COLUMN_ID, result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_MENU_COLUMN_NAME, result.getString(result.getColumnIndex(BOOK_MENU_COLUMN_NAME)));
                        value.put(BOOK_MENU_COLUMN_PAGE, result.getString(result.getColumnIndex(BOOK_MENU_COLUMN_PAGE)));
                        break;
                    case TABLE_BOOK_PAGE:
                        value.put(COLUMN_ID, result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_PAGE_COLUMN_FREE, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_FREE)));
                        value.put(BOOK_PAGE_COLUMN_PAGE, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_PAGE)));
                        value.put(BOOK_PAGE_COLUMN_AUDIO, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_AUDIO)));
                        value.put(BOOK_PAGE_COLUMN_IMAGE, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_IMAGE)));
                        value.put(BOOK_PAGE_COLUMN_ANCHORS, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_ANCHORS)));
                        break;
                    case TABLE_BOOK_ANCHOR:
                        value.put(COLUMN_ID, result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_ANCHOR_COLUMN_PAGE, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_PAGE)));
                        value.put(BOOK_ANCHOR_COLUMN_SEQ, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_SEQ)));
                        value.put(BOOK_ANCHOR_COLUMN_LEFT, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_LEFT)));
                        value.put(BOOK_ANCHOR_COLUMN_RIGHT, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_RIGHT)));
                        value.put(BOOK_ANCHOR_COLUMN_TOP, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_TOP)));
                        value.put(BOOK_ANCHOR_COLUMN_BOTTOM, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_BOTTOM)));
                        value.put(BOOK_ANCHOR_COLUMN_WORDS, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_WORDS)));
                        value.put(BOOK_ANCHOR_COLUMN_START, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_START)));
                        value.put(BOOK_ANCHOR_COLUMN_END, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_END)));
                        value.put(BOOK_ANCHOR_COLUMN_CHINESE, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_CHINESE)));
                        break;
                    case TABLE_BOOK_WORD:
                        value.put(COLUMN_ID, result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_WORD_COLUMN_FREE, result.getString(result.getColumnIndex(BOOK_WORD_COLUMN_FREE)));
                        value.put(BOOK_WORD_COLUMN_UNIT, result.getString(result.getColumnIndex(BOOK_WORD_COLUMN_UNIT)));
                        value.put(BOOK_WORD_COLUMN_AUDIO, result.getString(result.getColumnIndex(BOOK_WORD_COLUMN_AUDIO)));
                        value.put(BOOK_WORD_COLUMN_NAME, result.getString(result.getColumnIndex(BOOK_WORD_COLUMN_NAME)));
                        break;
                    case TABLE_BOOK_WORD_ANCHOR:
                        value.put(COLUMN_ID, result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_UNIT, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_UNIT)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_SEQ, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_SEQ)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_CHINESE, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_CHINESE)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_SYMBOL, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_SYMBOL)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_START, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_START)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_END, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_END)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_EN, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_EN)));
                        break;
                    case TABLE_BOOK_IS_DOWN:
                        value.put(COLUMN_ID, result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_IS_DOWN, result.getString(result.getColumnIndex(BOOK_IS_DOWN)));
                        value.put(DOWN_BOOK_NO, result.getString(result.getColumnIndex(DOWN_BOOK_NO)));
                        break;
                    default:
                        // The row still gets an empty ContentValues added below, so the list
                        // length always equals the cursor's row count.
                        Log.e(TAG,"no table name ="+table);
                        break;
                }
                //注意底部添加列时需要添加响应代码----end

                valueList.add(value);
            }
            // The cursor is closed here, so callers must not read the passed cursor after this
            // returns.
            result.close();
            return valueList;
        }

        return null;
    }

    /**
     * Reads only the first row. An empty cursor gives an empty ContentValues, not null, while a
     * null cursor gives null. put relies on the empty case: with no un_key entry it chooses
     * insert.
     */
    public ContentValues getValue(String table, Cursor result) {
        if (result != null) {
            ContentValues value = new ContentValues();
            // moveToFirst returns false on an empty result, which skips the switch and leaves the
            // ContentValues empty.
            if (result.moveToFirst()) {
                //不遍历
                //注意底部添加列时需要添加响应代码----start
                switch (table) {
                    case TABLE_BOOK:
                        // The column list per table matches getValueList, including the omitted
                        // book-number columns. Change both readers together.
                        value.put(COLUMN_ID,result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_COLUMN_BOOK_NO, result.getString(result.getColumnIndex(BOOK_COLUMN_BOOK_NO)));
                        value.put(BOOK_COLUMN_NAME, result.getString(result.getColumnIndex(BOOK_COLUMN_NAME)));
                        value.put(BOOK_COLUMN_BOOK_VER, result.getString(result.getColumnIndex(BOOK_COLUMN_BOOK_VER)));
                        value.put(BOOK_COLUMN_DESC, result.getString(result.getColumnIndex(BOOK_COLUMN_DESC)));
                        value.put(BOOK_COLUMN_PAGE_COUNT, result.getString(result.getColumnIndex(BOOK_COLUMN_PAGE_COUNT)));
                        break;
                    case TABLE_BOOK_MENU:
                        value.put(COLUMN_ID,result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_MENU_COLUMN_NAME, result.getString(result.getColumnIndex(BOOK_MENU_COLUMN_NAME)));
                        value.put(BOOK_MENU_COLUMN_PAGE, result.getString(result.getColumnIndex(BOOK_MENU_COLUMN_PAGE)));
                        break;
                    case TABLE_BOOK_PAGE:
                        value.put(COLUMN_ID,result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_PAGE_COLUMN_FREE, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_FREE)));
                        value.put(BOOK_PAGE_COLUMN_PAGE, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_PAGE)));
                        value.put(BOOK_PAGE_COLUMN_AUDIO, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_AUDIO)));
                        value.put(BOOK_PAGE_COLUMN_IMAGE, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_IMAGE)));
                        value.put(BOOK_PAGE_COLUMN_ANCHORS, result.getString(result.getColumnIndex(BOOK_PAGE_COLUMN_ANCHORS)));
                        break;
                    case TABLE_BOOK_ANCHOR:
                        value.put(COLUMN_ID,result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_ANCHOR_COLUMN_PAGE, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_PAGE)));
                        value.put(BOOK_ANCHOR_COLUMN_SEQ, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_SEQ)));
                        value.put(BOOK_ANCHOR_COLUMN_LEFT, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_LEFT)));
                        value.put(BOOK_ANCHOR_COLUMN_RIGHT, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_RIGHT)));
                        value.put(BOOK_ANCHOR_COLUMN_TOP, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_TOP)));
                        value.put(BOOK_ANCHOR_COLUMN_BOTTOM, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_BOTTOM)));
                        value.put(BOOK_ANCHOR_COLUMN_WORDS, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_WORDS)));
                        value.put(BOOK_ANCHOR_COLUMN_START, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_START)));
                        value.put(BOOK_ANCHOR_COLUMN_END, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_END)));
                        value.put(BOOK_ANCHOR_COLUMN_CHINESE, result.getString(result.getColumnIndex(BOOK_ANCHOR_COLUMN_CHINESE)));
                        break;
                    case TABLE_BOOK_WORD:
                        value.put(COLUMN_ID,result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_WORD_COLUMN_FREE, result.getString(result.getColumnIndex(BOOK_WORD_COLUMN_FREE)));
                        value.put(BOOK_WORD_COLUMN_UNIT, result.getString(result.getColumnIndex(BOOK_WORD_COLUMN_UNIT)));
                        value.put(BOOK_WORD_COLUMN_AUDIO, result.getString(result.getColumnIndex(BOOK_WORD_COLUMN_AUDIO)));
                        value.put(BOOK_WORD_COLUMN_NAME, result.getString(result.getColumnIndex(BOOK_WORD_COLUMN_NAME)));
                        break;
                    case TABLE_BOOK_WORD_ANCHOR:
                        value.put(COLUMN_ID,result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_UNIT, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_UNIT)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_SEQ, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_SEQ)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_EN, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_EN)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_CHINESE, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_CHINESE)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_SYMBOL, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_SYMBOL)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_START, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_START)));
                        value.put(BOOK_WORD_ANCHOR_COLUMN_END, result.getString(result.getColumnIndex(BOOK_WORD_ANCHOR_COLUMN_END)));
                        break;
                    case TABLE_BOOK_IS_DOWN:
                        value.put(COLUMN_ID,result.getInt(result.getColumnIndex(COLUMN_ID)));
                        value.put(COLUMN_UN_KEY, result.getString(result.getColumnIndex(COLUMN_UN_KEY)));
                        value.put(BOOK_IS_DOWN, result.getString(result.getColumnIndex(BOOK_IS_DOWN)));
                        value.put(DOWN_BOOK_NO, result.getString(result.getColumnIndex(DOWN_BOOK_NO)));
                        break;
                    default:
                        // An unknown table name still returns an empty ContentValues after
                        // logging.
                        Log.e(TAG,"no table name ="+table);
                        break;
                }
                //注意底部添加列时需要添加响应代码----end
            }
            // Closed whether or not a row was found.
            result.close();
            return value;
        }
        return null;
    }

    /**
     * Removes, from the passed object itself, every entry whose key StringUtil.isNotEmpty(key,
     * true) rejects, then returns the same object. Null or empty input returns null. That null
     * makes db.update throw, which update below catches and turns into 0.
     */
    public ContentValues getCorrectValues(ContentValues value){
        if(value !=null && value.size() >0){
            // Removing keys while iterating the live key set could fail, so the keys are copied
            // into a list first.
            ArrayList<String> keys = new ArrayList<>(value.keySet());
            for(int i =0 ; i < keys.size(); i++){
                String key = keys.get(i);
                if(!StringUtil.isNotEmpty(key, true)){
                    value.remove(key);
                }
            }
            return value;
        }
        return null;
    }

    /**
     * The int is turned into its decimal string, for example 7 becomes "7", to match the text
     * un_key column.
     */
    public void put(String table, int uniqueKey, ContentValues value){
        put(table, COLUMN_UN_KEY, "" + uniqueKey, value);
    }

    public void put(String table, String uniqueKey, ContentValues value){
        put(table, COLUMN_UN_KEY, uniqueKey, value);
    }

    /**已存在则更新，否则插入
     */
    public void put(String table, String key, String value, ContentValues values){
        // Looks up only the first row where key = value. If that row has a non-empty un_key, every
        // row matching key = value is updated; otherwise values is inserted. put never adds the
        // key to values itself, so values must already carry un_key or a later put will insert
        // again.
        ContentValues last = get(table, key, value);
        // Finding a row is not enough: a row with an empty un_key leads to an insert. The read and
        // the write are separate database calls.
        if(last != null && last.containsKey(COLUMN_UN_KEY) && StringUtil.isNotEmpty(last.get(COLUMN_UN_KEY), true)){
            //更新
            update(table, key, value, values);
        }else{
            //插入
            insert(table, values);
        }
    }

    /**
     * Matches un_key against the decimal string of the int and returns the first row, an empty
     * ContentValues if none, or null on query failure.
     */
    public ContentValues get(String table, int uniqueKey){
        return getValue(table, query(table, uniqueKey));
    }

    public ContentValues get(String table, String uniqueKey){
        return getValue(table, query(table, uniqueKey));
    }

    /**根据多个条件查询
     */
    public List<ContentValues> getByMoreCondition(String table, String sql, String[] selectionArgs){
        // table only chooses which column list the reader copies. The SQL must select every column
        // that list reads, such as select * from that same table, or getColumnIndex fails.
        return getValueList(table, queryMoreCondition(sql, selectionArgs));
    }

    /**
     * Any column works as key. With an empty key there is no WHERE clause, so this returns the
     * first row of the whole table.
     */
    public ContentValues get(String table, String key, String value){
        return getValue(table, query(table, key, value));
    }

    /**
     * Unlike get, this returns every matching row. It returns null only when the query itself
     * failed.
     */
    public List<ContentValues> getList(String table, String key, String value){
        return getValueList(table, query(table, key, value));
    }

    /**
     * value is the LIKE pattern itself, so the caller supplies wildcards. For example, passing
     * "%cat%" for name matches "a cat".
     */
    public List<ContentValues> getListByLike(String table, String key, String value){
        return getValueList(table, queryLike(table, key, value));
    }

    /**
     * With an empty key, getSelectionLike returns null and the SQL ends in "where null". SQLite
     * never treats that as true, so no rows come back.
     */
    public Cursor queryLike(String table, String key, String value){
        SQLiteDatabase db = getReadableDatabase();
        try {
            return db.rawQuery("select * from " + table +   " where " + getSelectionLike(key),  getSelectionArgs(key, value));
        } catch (Exception e) {
            Log.e(TAG, "query  try { return db.query(...} catch (Exception e) {\n" + e.getMessage());
        }
        return null;
    }

    /**
     * Only the value is bound through ?. The key is pasted into the SQL text, so it must be a real
     * column name.
     */
    private String getSelectionLike(String key){
        return StringUtil.isNotEmpty(key, false) ? key + " like ? " : null;
    }

    /**
     * A null key gives a null selection and null arguments, so every row of the table is read.
     */
    public List<ContentValues> getAll(String table){
        return getList(table, null, null);
    }

    /**
     * Returns the new row's _id, or -1 when SQLite reports a failure or an exception is caught.
     */
    public long insert(String table, ContentValues values){
        SQLiteDatabase db = getWritableDatabase();
        try {
            // getCorrectValues drops empty keys first. It also changes the caller's ContentValues
            // in place.
            return db.insert(table, null, getCorrectValues(values));
        } catch (Exception e) {
            Log.e(TAG, "update   try { return db.insert(.... } catch (Exception e) {\n " + e.getMessage());
        }
        return -1;
    }

    /**
     * The int overload converts the key to text so it compares equal to the stored un_key.
     */
    public int update(String table, int uniqueKey, ContentValues values){
        return update(table, COLUMN_UN_KEY, "" + uniqueKey, values);
    }

    /**
     * Returns the number of rows changed, or 0 after a caught exception. An empty key yields a
     * null WHERE clause, so every row in the table is updated.
     */
    public int update(String table, String key, String value, ContentValues values){
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.update(table, getCorrectValues(values), getSelection(key), getSelectionArgs(key, value));
        } catch (Exception e) {
            Log.e(TAG, "update   try { return db.update(.... } catch (Exception e) {\n " + e.getMessage());
        }
        return 0;
    }

    /**
     * Deletes all rows whose un_key equals the decimal string of uniqueKey.
     */
    public int delete(String table, int uniqueKey){
        return delete(table, COLUMN_UN_KEY, "" + uniqueKey);
    }

    /**
     * Returns the number of rows removed. An empty key gives a null WHERE clause, so delete(table,
     * null, null) empties the whole table.
     */
    public int delete(String table, String key, String value){
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.delete(table, getSelection(key), getSelectionArgs(key, value));
        } catch (Exception e) {
            Log.e(TAG, "update   try { return db.delete(.... } catch (Exception e) {\n " + e.getMessage());
        }
        return 0;
    }

    /**
     * Returns every column of every row. The cursor stays open until a reader or the caller closes
     * it.
     */
    public Cursor queryAll(String table){
        SQLiteDatabase db = getReadableDatabase();
        try {
            return db.query(table, null, null, null, null, null, null);
        } catch (Exception e) {
            Log.e(TAG, "queryAll  try { return db.query(...} catch (Exception e) {\n" + e.getMessage());
        }
        return null;
    }

    /**
     * Converts to the decimal string because un_key is a text column.
     */
    public Cursor query(String table, int uniqueKey){
        return query(table, COLUMN_UN_KEY, "" + uniqueKey);
    }

    public Cursor query(String table, String uniqueKey){
        return query(table, COLUMN_UN_KEY, uniqueKey);
    }

    /**
     * Returns null instead of throwing when the query fails, for example on an unknown table or a
     * null value bound to a non-empty key. Every reader above maps that null to a null result.
     */
    public Cursor query(String table, String key, String value){
        SQLiteDatabase db = getReadableDatabase();
        try {
            return db.query(table, null, getSelection(key),  getSelectionArgs(key, value), null, null, null);
        } catch (Exception e) {
            Log.e(TAG, "query  try { return db.query(...} catch (Exception e) {\n" + e.getMessage());
        }
        return null;
    }

    /**根据多个条件查询
     */
    public Cursor queryMoreCondition(String sql, String[] selectionArgs){
        // Runs arbitrary SQL with ? arguments bound in order. Failures are logged and give a null
        // cursor.
        SQLiteDatabase db = getReadableDatabase();
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "query  try { return db.query(...} catch (Exception e) {\n" + e.getMessage());
        }
        return null;
    }

    /**
     * The value is bound unchanged. Android rejects a null bind argument, so a non-empty key with
     * a null value makes the calling query, update or delete fail and hit its catch.
     */
    private String[] getSelectionArgs(String key, String value){
        return StringUtil.isNotEmpty(key, false) ? new String[]{value} : null;
    }

    /**
     * Produces, for example, "bookNo = ?". When a text argument such as "3" is compared with an
     * integer-affinity column, SQLite converts it to a number, so numeric columns still match
     * their string form.
     */
    private String getSelection(String key){
        return StringUtil.isNotEmpty(key, false) ? key + " = ?" : null;
    }
    //CRUD end>>>>

}
