/*
 * Checks that book JSON written into SQLite by BookFoxResources.storeBookInfo reads back through
 * the BookFoxResources getters, kept apart per book number and per page. The store helper fills
 * one JSON template, so each stored book has two menus, two pages (page 1 free, page 2 not) and
 * one word group. Getters that take no book number read the current book, so tests set
 * CurrentBookNo before calling them. The last test counts the rows in each table after storing the
 * same book twice, and reads a text key back through SQLFoxHelper.
 */
package com.alnonor.fox.engtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alnonor.fox.engtt.manager.SQLFoxHelper;
import com.alnonor.fox.engtt.model.Word;
import com.alnonor.fox.engtt.model.WordAnchorFox;
import com.alnonor.fox.engtt.util.CurrentBookNo;
import com.alnonor.fox.engtt.widget.AnchorFox;
import com.alnonor.fox.engtt.widget.BookFoxResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeMap;

/** The book data rules: BookFoxResources.storeBookInfo, its readers, and SQLFoxHelper.put. */
@RunWith(RobolectricTestRunner.class)
public class BookDataTest {

    private Context ctx;

    @Before
    public void setUp() {
        AppHost.setUp();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Stores one book whose name is used both as the book name and inside the first menu name, so
     * a later read shows which book's menus came back. The anchors string for page 1 is placed
     * into the JSON unescaped, so it must hold no quotes or backslashes.
     */
    private void store(int bookNo, String name, String anchors) {
        // In the word string, groups are split by two apostrophes and fields by one: sequence,
        // start and end in milliseconds, English, phonetic symbol and Chinese. The cat assertions
        // below read seq 1 back, running from 0 to 1500.
        String json = """
                {"bookNo":%d,"name":"%s","bookVer":2,"desc":"d",
                 "menus":[{"name":"U1-%s","page":1},{"name":"U2","page":2}],
                 "pages":[{"page":1,"free":1,"image":"p1.jpg","audio":"1.mp3","anchors":"%s"},
                          {"page":2,"free":0,"image":"p2.jpg","audio":"2.mp3","anchors":""}],
                 "words":[{"seq":1,"free":1,"audio":"w1.mp3","name":"W1",
                           "word":"1'0,1500'cat'kæt'猫''2'1500,3000'dog'dɒg'狗"}]}
                """.formatted(bookNo, name, name, anchors);
        BookFoxResources.storeBookInfo(ctx, JSON.parseObject(json));
    }

    @Test
    public void storedAnchorsMenusPagesAndWordsAreReadBackPerBook() {
        // 1: full; 2: no Chinese; 3: box of 3; 4: audio span of 1; 5: only 3 fields
        store(32, "A", "1'10,20,110,60'1500,3200'Hello'你好''2'1,2,3,4'5,6'Bye''3'1,2,3'5,6'Box'盒"
                + "''4'1,2,3,4'5'Audio'音''5'1,2,3,4'5,6");
        // Book 33 gets a single valid anchor with other values, so any mixing of books in
        // getAnchors shows up as a wrong key set or a wrong subtitle.
        store(33, "B", "1'7,7,8,8'0,100'Other'别的");

        // Of book 32's five groups, only the first two have a sequence, a box of four numbers, an
        // audio span of two and a subtitle. Chinese may be left out, as group 2 shows. Groups 3 to
        // 5 are dropped, which leaves keys 1 and 2.
        TreeMap<Integer, AnchorFox> a32 = BookFoxResources.getAnchors(ctx, 1, 32);
        assertEquals("[1, 2]", a32.keySet().toString());
        AnchorFox first = a32.get(1);
        assertEquals("10 20 110 60 Hello 你好", first.left + " " + first.top + " " + first.right + " "
                + first.bottom + " " + first.subtitle + " " + first.chinese);
        assertEquals("Bye", a32.get(2).subtitle);
        // A group with no Chinese field reads back as an empty string, not null.
        assertEquals("", a32.get(2).chinese);
        TreeMap<Integer, AnchorFox> a33 = BookFoxResources.getAnchors(ctx, 1, 33);
        assertEquals("[1]", a33.keySet().toString());
        assertEquals("Other", a33.get(1).subtitle);

        // From here the getters read the current book, so it is set first.
        CurrentBookNo.setBookNo(32);
        assertEquals(2, BookFoxResources.getBookVersion());
        assertEquals(2, BookFoxResources.getAudioParagraphs(ctx, 1).size());
        // Paragraphs are keyed by anchor sequence; paragraph 1 spans 1500 to 3200 ms, taken from
        // its "1500,3200" field.
        assertEquals(1500, BookFoxResources.getAudioParagraphs(ctx, 1).get(1).getStart());
        assertEquals(3200, BookFoxResources.getAudioParagraphs(ctx, 1).get(1).getEnd());
        assertEquals(2, BookFoxResources.getPageCount(ctx));
        assertArrayEquals(new String[]{"U1-A", "U2"}, BookFoxResources.getMenuList(ctx));
        assertEquals(Integer.valueOf(2), BookFoxResources.getBookMenus(ctx).get("U2"));
        assertTrue(BookFoxResources.isPageFree(ctx, 1));
        assertFalse(BookFoxResources.isPageFree(ctx, 2));
        // A page number that was never stored, such as 9, counts as not free.
        assertFalse(BookFoxResources.isPageFree(ctx, 9));
        List<Word> words = BookFoxResources.getWord(ctx);
        assertEquals(1, words.size());
        // The unit comes from the word group's seq field, and audio and name come from its own
        // fields.
        assertEquals("1 w1.mp3 W1", words.get(0).getUnit() + " " + words.get(0).getAudio() + " " + words.get(0).getName());
        // The two groups in the word string become two anchors.
        assertEquals(2, words.get(0).getAnchors().size());
        // getWordAnchor takes the unit number, here 1; entry 0 is the cat group,
        // 1'0,1500'cat'kæt'猫.
        WordAnchorFox cat = BookFoxResources.getWordAnchor(ctx, 1).get(0);
        assertEquals("1 cat kæt 猫 0 1500", cat.getSeq() + " " + cat.getEng() + " " + cat.getSymbol() + " "
                + cat.getChinese() + " " + cat.getStart() + " " + cat.getEnd());

        // Switching to book 33 must also switch menus and paragraphs: its one anchor gives one
        // paragraph, ending at 100.
        CurrentBookNo.setBookNo(33);
        assertArrayEquals(new String[]{"U1-B", "U2"}, BookFoxResources.getMenuList(ctx));
        assertEquals(1, BookFoxResources.getAudioParagraphs(ctx, 1).size());
        assertEquals(100, BookFoxResources.getAudioParagraphs(ctx, 1).get(1).getEnd());
    }

    @Test
    public void aWordGroupWithoutChineseOrAnEmptyWordDoesNotStopTheImport() {
        // Word 1 has an empty word string, and word 2 has a group of only four fields with no
        // Chinese. The import still has to finish, which the version and page count then show.
        String json = """
                {"bookNo":34,"name":"D","bookVer":3,"desc":"d",
                 "pages":[{"page":1,"free":1,"image":"p1.jpg","audio":"1.mp3","anchors":""}],
                 "words":[{"seq":1,"free":1,"audio":"w1.mp3","name":"W1","word":""},
                          {"seq":2,"free":1,"audio":"w2.mp3","name":"W2","word":"1'0,1500'cat'kæt"}]}
                """;
        BookFoxResources.storeBookInfo(ctx, JSON.parseObject(json));
        CurrentBookNo.setBookNo(34);
        assertEquals(3, BookFoxResources.getBookVersion());
        assertEquals(1, BookFoxResources.getPageCount(ctx));
        WordAnchorFox cat = BookFoxResources.getWordAnchor(ctx, 2).get(0);
        // The missing Chinese reads back as an empty string, hence the trailing space in the
        // expected text.
        assertEquals("cat kæt ", cat.getEng() + " " + cat.getSymbol() + " " + cat.getChinese());
    }

    @Test
    public void storingABookAgainUpdatesItsRowsInsteadOfAddingRows() {
        store(32, "A", "1'10,20,110,60'1500,3200'Hello'你好''2'1,2,3,4'5,6'Bye");
        // The same book 32 is stored again with a new name and a new subtitle and Chinese for
        // anchor 1.
        store(32, "C", "1'10,20,110,60'1500,3200'Hi'嗨''2'1,2,3,4'5,6'Bye");

        SQLiteDatabase db = new SQLFoxHelper(ctx, BookFoxResources.getSQLVer()).getReadableDatabase();
        String[] tables = {"book", "book_menu", "book_page", "book_anchor", "book_word", "book_word_anchor"};
        long[] rows = new long[tables.length];
        for (int i = 0; i < tables.length; i++) {
            rows[i] = DatabaseUtils.queryNumEntries(db, tables[i]);
        }
        // Expected rows per table: one book, two menus, two pages, two anchors, one word and two
        // word anchors. A doubled count would mean put inserted a row instead of updating the one
        // with the same key.
        assertArrayEquals(new long[]{1, 2, 2, 2, 1, 2}, rows);
        // a key is text, and reads back whole
        SQLFoxHelper helper = new SQLFoxHelper(ctx, BookFoxResources.getSQLVer());
        // A page key joins the book number, "p" and the page number, so book 32 page 1 is 32p1.
        // Both the keyed get and getAll must return it as that string.
        assertEquals("32p1", helper.get("book_page", "32p1").getAsString("un_key"));
        assertEquals("32p1", helper.getAll("book_page").get(0).getAsString("un_key"));
        CurrentBookNo.setBookNo(32);
        // Every read shows the second store's values: name C, menu U1-C and subtitle Hi.
        assertEquals("C", BookFoxResources.getBook(ctx).getName());
        assertArrayEquals(new String[]{"U1-C", "U2"}, BookFoxResources.getMenuList(ctx));
        AnchorFox first = BookFoxResources.getAnchors(ctx, 1, 32).get(1);
        assertEquals("Hi 嗨", first.subtitle + " " + first.chinese);
    }
}
