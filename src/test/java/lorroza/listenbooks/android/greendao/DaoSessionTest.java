/*
 * Opens a fresh DaoSession on Robolectric's SQLite for each test, fills the chapter, book and
 * history tables through their DAOs and runs the queries the download and chapter screens run. A
 * chapter with a null path counts as still queued for download. session.clear() empties the
 * session's identity cache before reads, so load() and queries read rows back from the database
 * rather than returning the objects just inserted.
 */
package lorroza.listenbooks.android.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.response.ChapterListBean;

/** The three greenDAO tables on Robolectric's SQLite, queried as the download and chapter screens query them. */
@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    private DaoSession session;

    @Before
    public void open() {
        // DevOpenHelper creates the tables when the database is opened.
        session = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "dao-test.db")
                .getWritableDb()).newSession();
    }

    private static ChapterListBean chapter(long chapterId, long bookId, String path, long currentTime) {
        // The chapter id fills the first two fields; path null means not yet downloaded, and
        // currentTime orders the queue.
        return new ChapterListBean(chapterId, chapterId, bookId, "第" + chapterId + "章", 60, 0, 0, 0, 0, 0f, 1f,
                false, 0, false, false, "http://127.0.0.1/a.wav", (int) chapterId, path, currentTime);
    }

    @Test
    public void downloadQueueAndBookRowsAsTheScreensQueryThem() {
        ChapterListBeanDao chapters = session.getChapterListBeanDao();
        chapters.insertOrReplace(chapter(10, 1, null, 200));
        // Undownloaded current times are 200, 100 and 150, so the queue orders as chapters 11, 20,
        // 10; chapter 12 has a path and is left out.
        chapters.insertOrReplace(chapter(11, 1, null, 100));
        chapters.insertOrReplace(chapter(12, 1, "/files/12.mp3", 50));
        chapters.insertOrReplace(chapter(20, 2, null, 150));

        // DownloadingFragment: what is not downloaded yet, oldest first
        List<ChapterListBean> queue = chapters.queryBuilder().where(ChapterListBeanDao.Properties.Path.isNull())
                .orderAsc(ChapterListBeanDao.Properties.CurrentTime).list();
        assertEquals(3, queue.size());
        assertEquals(11, queue.get(0).getChapter_id());
        assertEquals(20, queue.get(1).getChapter_id());
        assertEquals(10, queue.get(2).getChapter_id());

        // BookChapterFragment: one book's unfinished downloads
        assertEquals(2, chapters.queryBuilder().where(ChapterListBeanDao.Properties.Path.isNull())
                .where(ChapterListBeanDao.Properties.Book_id.eq(1)).list().size());

        // DownLoadActivity: one chapter of one book, then the book row by its key
        ChapterListBean one = chapters.queryBuilder().where(ChapterListBeanDao.Properties.Book_id.eq(1),
                ChapterListBeanDao.Properties.Chapter_id.eq(12)).unique();
        assertEquals("/files/12.mp3", one.getPath());
        // Chapter 12 belongs to book 1, so asking for it under book 2 finds no row and unique()
        // gives null.
        assertNull(chapters.queryBuilder().where(ChapterListBeanDao.Properties.Book_id.eq(2),
                ChapterListBeanDao.Properties.Chapter_id.eq(12)).unique());

        DetailBeanDao books = session.getDetailBeanDao();
        DetailBean book = new DetailBean(1, 1, "书", "简介", null, null, null, "播音", null, 3, 0f, 0f, 0f, 0f);
        book.setTotal_chapter(3);
        books.insertOrReplace(book);
        session.clear();
        assertEquals("书", books.load(1L).getBook_title());
        assertEquals(3f, books.load(1L).getTotal_chapter(), 0f);
        assertNull(books.load(2L));
    }

    @Test
    public void historyKeepsOneRowPerBookAndTellsRadioByDuration() {
        HisToryItemDao history = session.getHisToryItemDao();
        history.insertOrReplace(new HisToryItem(5L, 5, 51, "", 10, 4, "书五", null, "第一章", false));
        // Same key 5, so this row replaces the first and chapter 52 is what load() returns.
        history.insertOrReplace(new HisToryItem(5L, 5, 52, "", 30, 9, "书五", null, "第二章", false));
        history.insertOrReplace(new HisToryItem(7L, 7, 70, "新闻", 20, 0, "电台", null, "", true));
        session.clear();

        assertEquals(52, history.load(5L).getChapter_id());
        List<HisToryItem> all = history.queryBuilder().orderDesc(HisToryItemDao.Properties.Time).list();
        assertEquals(2, all.size());
        assertEquals(5, all.get(0).getBook_id());
        // Only the book-7 row has duration 0, and it carries the uploaded flag set to true.
        List<HisToryItem> radio = history.queryBuilder().where(HisToryItemDao.Properties.Duration.eq(0)).list();
        assertEquals(1, radio.size());
        assertEquals(true, radio.get(0).isUpLoad());

        // Deletes by the same Long key that load() uses.
        history.deleteByKey(5L);
        assertNull(history.load(5L));
    }
}
