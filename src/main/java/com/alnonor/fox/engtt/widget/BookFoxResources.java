/*
 * Stores and reads one book's content in a local SQLite database through SQLFoxHelper: the book
 * row, menus, pages, page anchors, word units and word anchors. storeBookInfo turns a JSON book
 * description into rows, each written with a string un_key built from the book number, such as
 * bookNo + "p" + page. The getters rebuild those keys or filter by book-number columns, using the
 * current book from CurrentBookNo. Each database method creates its own helper at version
 * getSQLVer() and closes it when done. Book 32 takes page images and audio paths from under
 * Constant.SDPATH instead of the app's assets.
 */
package com.alnonor.fox.engtt.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alnonor.fox.engtt.manager.SQLFoxHelper;
import com.alnonor.fox.engtt.model.BookFox;
import com.alnonor.fox.engtt.model.BookMenuFox;
import com.alnonor.fox.engtt.model.BookPageFox;
import com.alnonor.fox.engtt.model.Word;
import com.alnonor.fox.engtt.model.WordAnchorFox;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.CurrentBookNo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

public class BookFoxResources {

    private static String TAG = "BookResources";
    /**
     * DataKeeper namespace holding the per-book version under "book_ver" + bookNo and the download
     * flag under "isDown32".
     */
    private static String PATH_BOOK_INFO = "BOOK_INFO";

    /**
     * Returns the version that storeBookInfo saved for the current book, or 0 when nothing was
     * saved; a non-numeric saved value makes Integer.valueOf throw NumberFormatException.
     */
    public static int getBookVersion() {

        String bookVer = DataKeeper.get(PATH_BOOK_INFO, "book_ver" + CurrentBookNo.getBookNo());

        if (StringUtil.isEmpty(bookVer)) {
            return 0;
        }
        return Integer.valueOf(bookVer);
    }

    /**
     * Reads pageCount from the current book's row in the book table, giving 0 when the row is
     * absent or the column is null.
     */
    public static int getPageCount(Context context) {
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();

        ContentValues contentValues = sqLiteHelper.get("book", CurrentBookNo.getBookNo());

        if (contentValues == null) {
            sqLiteHelper.close();
            return 0;
        }

        Integer pageC = contentValues.getAsInteger("pageCount");
        sqLiteHelper.close();

        return pageC == null ? 0 : pageC;
    }

    /**
     * Always returns a BookFox; when the current book has no row, the object is returned with the
     * fields its constructor gives it.
     */
    public static BookFox getBook(Context context) {

        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();

        ContentValues contentValues = sqLiteHelper.get("book", CurrentBookNo.getBookNo());

        BookFox resultBook = new BookFox();

        if (contentValues != null) {
            resultBook.setName(contentValues.getAsString("name"));
            resultBook.setBookNo(contentValues.getAsInteger("bookNo"));
            resultBook.setBookVer(contentValues.getAsInteger("bookVer"));
            resultBook.setDesc(contentValues.getAsString("description"));

        }
        sqLiteHelper.close();

        return resultBook;
    }


    /**
     * Finds the page row under key bookNo + "p" + page, so book 5, page 3 gives "5p3", and decodes
     * the file named in its image column. Returns null when the row is missing or any step throws,
     * for example when the file does not exist.
     */
    public static Bitmap getAnchorImage(Context context, int page) {

        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());

        try {
            sqLiteHelper.getWritableDatabase();

            ContentValues contentValues = sqLiteHelper.get("book_page", CurrentBookNo.getBookNo() + "p" + page);

            if (contentValues == null) {
                sqLiteHelper.close();
                return null;
            }
            InputStream inputStream = null;

            //更新用书 32 储存路径不同
            if (32 == CurrentBookNo.getBookNo()) {
                // For book 32 an image named "a.png" is read from Constant.SDPATH +
                // "/page/32/a.png".
                String filePath = Constant.SDPATH + "/page/" + CurrentBookNo.getBookNo() + "/";
                String fileName = contentValues.getAsString("image");

                File file = new File(filePath + fileName);
                inputStream = new FileInputStream(file);
            } else {
                // Every other book reads the image from the app's assets under page/.
                inputStream = context.getAssets().open("page/" + contentValues.getAsString("image"));

            }

            // The helper is closed before decoding, because only the open stream is needed from
            // here on.
            sqLiteHelper.close();

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            sqLiteHelper.close();
            return null;
        }
    }

    /**
     * Returns a descriptor for the page's audio file, named by the audio column of the "bookNo p
     * page" row; null when the row is missing or opening throws. The caller owns the returned
     * AssetFileDescriptor and closes it.
     */
    public static AssetFileDescriptor getAnchorAudio(Context context, int page) {
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        try {
            sqLiteHelper.getWritableDatabase();

            ContentValues contentValues = sqLiteHelper.get("book_page", CurrentBookNo.getBookNo() + "p" + page);
            if (contentValues == null) {
                sqLiteHelper.close();
                return null;
            }
            // Other books use the assets prefix voice/; book 32 uses Constant.SDPATH +
            // "/voice/32/" as the prefix.
            String audioStorePath = "voice/";
            if (32 == CurrentBookNo.getBookNo()) {
                audioStorePath = Constant.SDPATH + "/voice/" + CurrentBookNo.getBookNo() + "/";
            }

            sqLiteHelper.close();

            return context.getAssets().openFd(audioStorePath + contentValues.getAsString("audio"));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        sqLiteHelper.close();
        return null;
    }

    /**
     * Collects the name column of every book_menu row whose mbookNo is the current book, in the
     * order getList returns them; an empty array when there are none.
     */
    public static String[] getMenuList(Context context) {
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();

        List<ContentValues> contentList = sqLiteHelper.getList("book_menu", "mbookNo", "" + CurrentBookNo.getBookNo());
        if (contentList == null || contentList.size() == 0) {
            sqLiteHelper.close();
            return new String[0];
        }
        String[] result = new String[contentList.size()];

        for (int i = 0; i < contentList.size(); i++) {
            result[i] = contentList.get(i).getAsString("name");
        }

        sqLiteHelper.close();

        return result;
    }

    /**
     * True only when the page row exists and its free column equals 1; a missing row or a null
     * free value both count as not free.
     */
    public static boolean isPageFree(Context context, int page) {
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();

        ContentValues contentValues = sqLiteHelper.get("book_page", CurrentBookNo.getBookNo() + "p" + page);
        if (contentValues == null) {
            sqLiteHelper.close();
            return false;
        }
        Integer free = contentValues.getAsInteger("free");
        sqLiteHelper.close();

        return free != null && free.intValue() == 1 ? true : false;
    }

    /**
     * Takes the book number as an argument instead of reading CurrentBookNo. Builds one AnchorFox
     * per book_anchor row of that page and book, keyed by seq, so the TreeMap iterates in
     * ascending seq order and a repeated seq keeps the last row read. An empty map comes back when
     * nothing matches.
     */
    public static TreeMap<Integer, AnchorFox> getAnchors(Context context, int page, int bookNo) {

        TreeMap<Integer, AnchorFox> result = new TreeMap<Integer, AnchorFox>();

        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();

        List<ContentValues> contentValuesList = sqLiteHelper.getByMoreCondition("book_anchor", "select * from book_anchor where page = ? and bookNoAnchor = ? ", new String[]{String.valueOf(page), String.valueOf(bookNo)});
        if (contentValuesList == null || contentValuesList.size() == 0) {
            sqLiteHelper.close();
            return result;
        }

        for (int i = 0; i < contentValuesList.size(); i++) {

            // Box columns are passed in constructor order left, right, top, bottom, which differs
            // from the l, t, r, b order in which storeBookInfo parses them; a null in any integer
            // column throws NullPointerException on unboxing.
            AnchorFox anchorFox = new AnchorFox(contentValuesList.get(i).getAsInteger("seq"), contentValuesList.get(i).getAsInteger("l"), contentValuesList.get(i).getAsInteger("r"), contentValuesList.get(i).getAsInteger("t"), contentValuesList.get(i).getAsInteger("b"), contentValuesList.get(i).getAsInteger("seq"), contentValuesList.get(i).getAsString("words"), contentValuesList.get(i).getAsString("chinese"));

            result.put(contentValuesList.get(i).getAsInteger("seq"), anchorFox);
        }
        sqLiteHelper.close();

        return result;
    }

    /**
     * Reads the same book_anchor rows as getAnchors, for the current book, and maps each seq to an
     * AudioFoxParagraph built from its s and e columns, the audio span parsed in storeBookInfo.
     */
    public static SparseArray<AudioFoxParagraph> getAudioParagraphs(Context context, int page) {
        SparseArray<AudioFoxParagraph> result = new SparseArray<AudioFoxParagraph>();

        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();

        List<ContentValues> contentValuesList = sqLiteHelper.getByMoreCondition("book_anchor", "select * from book_anchor where page = ? and bookNoAnchor = ? ", new String[]{String.valueOf(page), "" + CurrentBookNo.getBookNo()});
        if (contentValuesList == null || contentValuesList.size() == 0) {
            sqLiteHelper.close();
            return result;
        }

        for (int i = 0; i < contentValuesList.size(); i++) {

            AudioFoxParagraph audioParagraph = new AudioFoxParagraph(contentValuesList.get(i).getAsInteger("s"), contentValuesList.get(i).getAsInteger("e"));

            result.put(contentValuesList.get(i).getAsInteger("seq"), audioParagraph);
        }
        sqLiteHelper.close();

        return result;
    }

    /**
     * Imports one book from JSON. The book number comes from the JSON, not from CurrentBookNo.
     * Menus, pages with their anchors, and words with their anchors are written first. The book
     * row, whose pageCount depends on the page loop, is written after them, followed by the saved
     * version. A result that does not parse to an object returns without touching the database.
     */
    public static void storeBookInfo(Context context, Object result) {
        JSONObject jsonObject = JSON.parseObject(result);

        if (jsonObject == null) {
            return;
        }

        //初始化book
        BookFox localBook = new BookFox();
        localBook.setBookNo(jsonObject.getInteger("bookNo"));
        localBook.setName(jsonObject.getString("name"));
        localBook.setBookVer(jsonObject.getInteger("bookVer"));
        localBook.setDesc(jsonObject.getString("desc"));

        //数据库操作初始化
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();

        //book_menu
        JSONArray menuArray = jsonObject.getJSONArray("menus");

        if (menuArray != null) {
            for (int i = 0; i < menuArray.size(); i++) {
                Object bookMenuObj = menuArray.get(i);
                JSONObject menuJSON = JSON.parseObject(bookMenuObj);
                BookMenuFox menu = JSON.parseObject(menuJSON, BookMenuFox.class);
                if (menu == null) {
                    continue;
                }

                // Menu key: bookNo + "m" + page, so a menu for page 12 of book 5 gives "5m12"; two
                // menus pointing at the same page share one key.
                String un_key = localBook.getBookNo() + "m" + menu.getPage();

                ContentValues contentValues = new ContentValues();

                contentValues.put("un_key", un_key);
                contentValues.put("name", menu.getName());
                contentValues.put("page", menu.getPage());
                contentValues.put("mbookNo", localBook.getBookNo());

                sqLiteHelper.put("book_menu", un_key, contentValues);
            }
        }


        //book_page
        JSONArray pageArray = jsonObject.getJSONArray("pages");
        // Counts page entries that parsed, not distinct page numbers; the count is written to the
        // book row at the end.
        int pageCount = 0;
        if (pageArray != null) {
            for (int i = 0; i < pageArray.size(); i++) {
                Object bookPageObj = pageArray.get(i);
                JSONObject pageJSON = JSON.parseObject(bookPageObj);
                BookPageFox page = JSON.parseObject(pageJSON, BookPageFox.class);
                if (page == null) {
                    continue;
                }
                pageCount++;
                String un_key = localBook.getBookNo() + "p" + page.getPage();

                ContentValues contentValues = new ContentValues();

                contentValues.put("un_key", un_key);
                contentValues.put("page", page.getPage());
                contentValues.put("free", page.getFree());
                contentValues.put("audio", page.getAudio());
                contentValues.put("image", page.getImage());
                contentValues.put("anchors", page.getAnchors());

                sqLiteHelper.put("book_page", un_key, contentValues);


                // The anchors string holds groups separated by two single quotes, with fields
                // separated by one quote: seq'l,t,r,b's,e'words'chinese. For example
                // "1'10,20,110,60'0,1500'Hi'x" gives seq 1, box l=10 t=20 r=110 b=60, audio span 0
                // to 1500, words Hi and chinese x.
                String[] anchorGroup = page.getAnchors().split("''");

                if (anchorGroup.length > 0) {
                    for (int j = 0; j < anchorGroup.length; j++) {
                        String anchorStr = anchorGroup[j];

                        String[] anchors = anchorStr.split("'");
                        // Groups with fewer than four fields, boxes with fewer than four numbers
                        // and spans with fewer than two are skipped. A field that is present but
                        // not numeric instead throws NumberFormatException out of storeBookInfo.
                        if (anchors.length < 4) {
                            continue;
                        }
                        //锚点的box
                        String[] anchorBox = anchors[1].split(",");

                        if (anchorBox.length < 4) {
                            continue;
                        }

                        String[] audioBox = anchors[2].split(",");

                        if (audioBox.length < 2) {
                            continue;
                        }


                        // Anchor key: bookNo + "p" + page + "s" + seq, for example "5p3s1"; it is
                        // unique per page only while seq values are.
                        String un_key_anchor = localBook.getBookNo() + "p" + page.getPage() + "s" + anchors[0];

                        ContentValues contentValuesAnchor = new ContentValues();


                        contentValuesAnchor.put("un_key", un_key_anchor);
                        contentValuesAnchor.put("page", page.getPage());
                        contentValuesAnchor.put("bookNoAnchor", localBook.getBookNo());
                        contentValuesAnchor.put("seq", Integer.valueOf(anchors[0]));
                        contentValuesAnchor.put("l", Integer.valueOf(anchorBox[0]));
                        contentValuesAnchor.put("t", Integer.valueOf(anchorBox[1]));
                        contentValuesAnchor.put("r", Integer.valueOf(anchorBox[2]));
                        contentValuesAnchor.put("b", Integer.valueOf(anchorBox[3]));
                        contentValuesAnchor.put("s", Integer.valueOf(audioBox[0]));
                        contentValuesAnchor.put("e", Integer.valueOf(audioBox[1]));
                        contentValuesAnchor.put("words", anchors[3]);
                        // String.split drops trailing empty strings, so a group ending in an empty
                        // chinese field also arrives with four fields and is stored as "".
                        if (anchors.length >= 5) {
                            contentValuesAnchor.put("chinese", anchors[4]);
                        } else {
                            contentValuesAnchor.put("chinese", "");
                        }

                        sqLiteHelper.put("book_anchor", un_key_anchor, contentValuesAnchor);
                    }
                }
            }

        }


        //book_word
        JSONArray wordArray = jsonObject.getJSONArray("words");

        if (wordArray != null) {
            for (int i = 0; i < wordArray.size(); i++) {
                Object wordObj = wordArray.get(i);
                JSONObject wordJSON = JSON.parseObject(wordObj);
                Word word = JSON.parseObject(wordJSON, Word.class);

                ContentValues contentValues = new ContentValues();

                // Word key: bookNo + "wd" + seq, for example "5wd2"; getWord finds these rows with
                // the prefix pattern "5wd%", and getWordAnchorAudio builds the same key from a
                // unit.
                String un_key = localBook.getBookNo() + "wd" + word.getSeq();

                contentValues.put("un_key", un_key);
                contentValues.put("free", word.getFree());
                // The word's seq is stored in the unit column, and getWord reads it back as the
                // unit passed to getWordAnchor.
                contentValues.put("unit", word.getSeq());
                contentValues.put("audio", word.getAudio());
                contentValues.put("name", word.getName());

                sqLiteHelper.put("book_word", un_key, contentValues);

                // Word anchor groups use the same quote separators:
                // seq'start,end'eng'symbol'chinese. As with page anchors, a group with fewer
                // than four fields or a span without both numbers is skipped, and a missing
                // chinese is stored as "".
                String[] anchorGroup = word.getWord().split("''");

                for (String anchorStr : anchorGroup) {
                    String[] anchors = anchorStr.split("'");
                    if (anchors.length < 4) {
                        continue;
                    }

                    ContentValues contentValuesAnchor = new ContentValues();

                    // Word-anchor key: bookNo + "unit" + seq + "seq" + anchor seq, so unit 2,
                    // anchor 1 of book 5 gives "5unit2seq1".
                    String un_key_anchor = localBook.getBookNo() + "unit" + word.getSeq() + "seq" + anchors[0];

                    contentValuesAnchor.put("un_key", un_key_anchor);
                    contentValuesAnchor.put("unit", word.getSeq());
                    contentValuesAnchor.put("seq", anchors[0]);
                    contentValuesAnchor.put("eng", anchors[2]);
                    contentValuesAnchor.put("symbol", anchors[3]);
                    contentValuesAnchor.put("wbookNo", localBook.getBookNo());
                    contentValuesAnchor.put("chinese", anchors.length >= 5 ? anchors[4] : "");

                    String[] anchorBox = anchors[1].split(",");
                    if (anchorBox.length < 2) {
                        continue;
                    }

                    contentValuesAnchor.put("start", anchorBox[0]);
                    contentValuesAnchor.put("wordend", anchorBox[1]);

                    sqLiteHelper.put("book_word_anchor", un_key_anchor, contentValuesAnchor);
                }
            }

        }


        // The book row is written after all child rows, keyed by the book number alone, for
        // example "5".
        String un_key_book = localBook.getBookNo() + "";
        ContentValues contentValues = new ContentValues();
        contentValues.put("un_key", un_key_book);
        contentValues.put("bookNo", localBook.getBookNo());
        contentValues.put("name", localBook.getName());
        contentValues.put("bookVer", localBook.getBookVer());
        contentValues.put("description", localBook.getDesc());
        // If no page parsed, this keeps the pageCount from this book's existing row. That works
        // only because the book row is rewritten after this read.
        ContentValues lastBook = sqLiteHelper.get("book", localBook.getBookNo());
        contentValues.put("pageCount", pageCount == 0 && lastBook != null ? lastBook.getAsInteger("pageCount") : Integer.valueOf(pageCount));

        sqLiteHelper.put("book", un_key_book, contentValues);

        // Saves the version under "book_ver" + bookNo, the key getBookVersion reads back while
        // that book is current.
        DataKeeper.save(PATH_BOOK_INFO, "book_ver" + localBook.getBookNo(), localBook.getBookVer() + "");

        sqLiteHelper.close();
    }

    /**
     * Loads every book_word row whose un_key starts with the current bookNo + "wd". For each row,
     * getWordAnchor is called with the row's unit to attach that unit's anchors, and it opens a
     * separate helper on every call. The list keeps the order the query returns.
     */
    public static List<Word> getWord(Context context) {
        List<Word> listResult = new ArrayList<Word>();
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();
        List<ContentValues> contentList = sqLiteHelper.getListByLike("book_word", "un_key", CurrentBookNo.getBookNo() + "wd%");

        for (int i = 0; i < contentList.size(); i++) {
            Word word = new Word();
            word.setFree(contentList.get(i).getAsInteger("free"));
            word.setUnit(contentList.get(i).getAsInteger("unit"));
            word.setAudio(contentList.get(i).getAsString("audio"));
            word.setName(contentList.get(i).getAsString("name"));
            word.setAnchors(getWordAnchor(context, word.getUnit()));
            listResult.add(word);

        }

        sqLiteHelper.close();

        return listResult;
    }

    /**
     * Returns the book_word_anchor rows for one unit of the current book, mapping the start and
     * wordend columns to start and end. The list is empty when nothing matches.
     */
    public static List<WordAnchorFox> getWordAnchor(Context context, Integer unit) {
        List<WordAnchorFox> listResult = new ArrayList<WordAnchorFox>();
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        List<ContentValues> contentList = sqLiteHelper.getByMoreCondition("book_word_anchor", "select * from book_word_anchor where unit = ? and wbookNo = ? ", new String[]{String.valueOf(unit), String.valueOf(CurrentBookNo.getBookNo())});
        WordAnchorFox word = null;
        for (int i = 0; i < contentList.size(); i++) {
            word = new WordAnchorFox();

            word.setUnit(contentList.get(i).getAsInteger("unit"));
            word.setEng(contentList.get(i).getAsString("eng"));
            word.setSeq(contentList.get(i).getAsInteger("seq"));
            word.setSymbol(contentList.get(i).getAsString("symbol"));
            word.setChinese(contentList.get(i).getAsString("chinese"));
            word.setStart(contentList.get(i).getAsInteger("start"));
            word.setEnd(contentList.get(i).getAsInteger("wordend"));

            listResult.add(word);
        }
        sqLiteHelper.close();

        return listResult;
    }

    /**
     * Returns a descriptor for one word unit's audio, found through the book_word row under bookNo
     * + "wd" + unit. Uses the same path prefixes as getAnchorAudio and returns null when the row
     * is missing or opening throws.
     */
    public static AssetFileDescriptor getWordAnchorAudio(Context context, int unit) {
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        try {
            sqLiteHelper.getWritableDatabase();

            ContentValues contentValues = sqLiteHelper.get("book_word", CurrentBookNo.getBookNo() + "wd" + unit);

            if (contentValues == null) {
                sqLiteHelper.close();
                return null;
            }
            String audioStorePath = "voice/";
            if (32 == CurrentBookNo.getBookNo()) {
                audioStorePath = Constant.SDPATH + "/voice/" + CurrentBookNo.getBookNo() + "/";
            }

            sqLiteHelper.close();

            return context.getAssets().openFd(audioStorePath + contentValues.getAsString("audio"));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        sqLiteHelper.close();
        return null;
    }

    /**
     * Maps each word anchor's seq to its audio span, taken from the start and wordend columns, for
     * one unit of the current book. Those values were stored as strings and are read back with
     * getAsInteger.
     */
    public static SparseArray<AudioFoxParagraph> getWordAudioParagraphs(Context context, int unit) {
        SparseArray<AudioFoxParagraph> result = new SparseArray<AudioFoxParagraph>();

        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();

        List<ContentValues> contentValuesList = sqLiteHelper.getByMoreCondition("book_word_anchor", "select * from book_word_anchor where unit = ? and wbookNo = ? ", new String[]{"" + unit, "" + CurrentBookNo.getBookNo()});
        if (contentValuesList == null || contentValuesList.size() == 0) {
            sqLiteHelper.close();
            return result;
        }

        for (int i = 0; i < contentValuesList.size(); i++) {

            AudioFoxParagraph audioParagraph = new AudioFoxParagraph(contentValuesList.get(i).getAsInteger("start"), contentValuesList.get(i).getAsInteger("wordend"));

            result.put(contentValuesList.get(i).getAsInteger("seq"), audioParagraph);
        }
        sqLiteHelper.close();

        return result;
    }

    /**
     * Maps each current-book menu name to its page. The TreeMap sorts entries by name, and two
     * menus with the same name keep only the page read last.
     */
    public static TreeMap<String, Integer> getBookMenus(Context context) {
        TreeMap<String, Integer> result = new TreeMap<String, Integer>();
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());
        sqLiteHelper.getWritableDatabase();
        List<ContentValues> contentList = sqLiteHelper.getList("book_menu", "mbookNo", "" + CurrentBookNo.getBookNo());
        if (contentList == null || contentList.size() == 0) {
            sqLiteHelper.close();
            return result;
        }

        for (int i = 0; i < contentList.size(); i++) {
            result.put(contentList.get(i).getAsString("name"), contentList.get(i).getAsInteger("page"));
        }
        sqLiteHelper.close();

        return result;
    }


    /**
     * Writes the download flag for the current book into table_book_is_down, under the book number
     * as its un_key and with downBookNo set to the same number.
     */
    public static void insertDownInfo(Context context, int isDown) {
        SQLFoxHelper sqLiteHelper = new SQLFoxHelper(context, getSQLVer());

        String un_key_book = CurrentBookNo.getBookNo() + "";

        ContentValues contentValues = new ContentValues();
        contentValues.put("un_key", un_key_book);
        contentValues.put("isDown", isDown);
        contentValues.put("downBookNo", CurrentBookNo.getBookNo());

        sqLiteHelper.put("table_book_is_down", un_key_book, contentValues);

        sqLiteHelper.close();
    }

    /**
     * Saves the value under the fixed key "isDown32", whatever book is current.
     */
    public static void saveIsDown(String value) {
        DataKeeper.save(PATH_BOOK_INFO, "isDown32", value);
        getDownState();
    }

    /**
     * Returns 0 when no download state is saved or it is empty; a non-numeric value throws
     * NumberFormatException.
     */
    public static int getDownState() {
        String result = DataKeeper.get(PATH_BOOK_INFO, "isDown32");
        if (result == null || result.equals("")) {
            return 0;
        }

        return Integer.valueOf(result);

    }

    /**
     * Passed as the version to every SQLFoxHelper this class creates, so all of them open the
     * database at one version.
     */
    public static int getSQLVer() {
        return 999999;
    }


}
