/*
 * Maps chapter records between the ChapterListBean entity and the CHAPTER_LIST_BEAN SQLite table
 * for greenDAO. The Properties ordinals, the column order in createTable, the bind indexes in both
 * bindValues overloads and the cursor offsets in both readEntity overloads all describe the same
 * 19 columns. Column N is therefore bound at index N+1 and read at offset+N. On insert the base
 * class binds an entity with bindValues and then hands the new row id to updateKeyAfterInsert. On
 * load it calls readKey and readEntity against a cursor row.
 */
package lorroza.listenbooks.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import lorroza.listenbooks.android.bean.response.ChapterListBean;

/**
 * 章节列表数据库
 */

public class ChapterListBeanDao extends AbstractDao<ChapterListBean, Long> {

    /**
     * The same table name is written out literally in createTable and dropTable, so a rename has
     * to change all three places.
     */
    public static final String TABLENAME = "CHAPTER_LIST_BEAN";

    /**
     * Properties of entity ChapterListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, entity field name, primary-key flag and
         * column name. The ordinal must equal the column's position in createTable and readEntity.
         * Only Id is flagged as the primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Chapter_id = new Property(1, long.class, "chapter_id", false, "CHAPTER_ID");
        public final static Property Book_id = new Property(2, long.class, "book_id", false, "BOOK_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Duration = new Property(4, int.class, "duration", false, "DURATION");
        public final static Property Read_duration = new Property(5, int.class, "read_duration", false, "READ_DURATION");
        public final static Property Play_num = new Property(6, int.class, "play_num", false, "PLAY_NUM");
        public final static Property Edit_time = new Property(7, long.class, "edit_time", false, "EDIT_TIME");
        public final static Property Is_vip = new Property(8, int.class, "is_vip", false, "IS_VIP");
        /**
         * Float values are stored in REAL columns. bindValues widens them to double, and
         * readEntity narrows them back with getFloat.
         */
        public final static Property Price = new Property(9, float.class, "price", false, "PRICE");
        public final static Property File_size = new Property(10, float.class, "file_size", false, "FILE_SIZE");
        /**
         * Boolean properties such as this one are stored in INTEGER columns as 0 or 1.
         */
        public final static Property Is_play = new Property(11, boolean.class, "is_play", false, "IS_PLAY");
        public final static Property Is_pay = new Property(12, int.class, "is_pay", false, "IS_PAY");
        public final static Property Is_check = new Property(13, boolean.class, "is_check", false, "IS_CHECK");
        public final static Property Is_downLoad = new Property(14, boolean.class, "is_downLoad", false, "IS_DOWN_LOAD");
        public final static Property Url = new Property(15, String.class, "url", false, "URL");
        public final static Property Sort = new Property(16, int.class, "sort", false, "SORT");
        public final static Property Path = new Property(17, String.class, "path", false, "PATH");
        public final static Property CurrentTime = new Property(18, long.class, "currentTime", false, "CURRENT_TIME");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument constructor below.
     */
    public ChapterListBeanDao(DaoConfig config) {
        super(config);
    }

    public ChapterListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by Java primitives are NOT NULL. The three String columns (TITLE, URL and
        // PATH) accept NULL, which matches the null checks in bindValues and readEntity.
        // AUTOINCREMENT on _id lets SQLite hand out the row id that is later passed to
        // updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER_LIST_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"CHAPTER_ID\" INTEGER NOT NULL ," + // 1: chapter_id
                "\"BOOK_ID\" INTEGER NOT NULL ," + // 2: book_id
                "\"TITLE\" TEXT," + // 3: title
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"READ_DURATION\" INTEGER NOT NULL ," + // 5: read_duration
                "\"PLAY_NUM\" INTEGER NOT NULL ," + // 6: play_num
                "\"EDIT_TIME\" INTEGER NOT NULL ," + // 7: edit_time
                "\"IS_VIP\" INTEGER NOT NULL ," + // 8: is_vip
                "\"PRICE\" REAL NOT NULL ," + // 9: price
                "\"FILE_SIZE\" REAL NOT NULL ," + // 10: file_size
                "\"IS_PLAY\" INTEGER NOT NULL ," + // 11: is_play
                "\"IS_PAY\" INTEGER NOT NULL ," + // 12: is_pay
                "\"IS_CHECK\" INTEGER NOT NULL ," + // 13: is_check
                "\"IS_DOWN_LOAD\" INTEGER NOT NULL ," + // 14: is_downLoad
                "\"URL\" TEXT," + // 15: url
                "\"SORT\" INTEGER NOT NULL ," + // 16: sort
                "\"PATH\" TEXT," + // 17: path
                "\"CURRENT_TIME\" INTEGER NOT NULL );"); // 18: currentTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChapterListBean entity) {
        // Clearing first matters because null strings are skipped below. Without it, a statement
        // reused from an earlier entity would keep that entity's title, url or path instead of
        // leaving the parameter NULL.
        stmt.clearBindings();
        // Bind indexes are 1-based, one above the Properties ordinal: id at ordinal 0 goes to
        // index 1, and currentTime at ordinal 18 goes to index 19. The id is a primitive, so it is
        // always bound, including the value 0 on a fresh entity.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getChapter_id());
        stmt.bindLong(3, entity.getBook_id());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getRead_duration());
        stmt.bindLong(7, entity.getPlay_num());
        stmt.bindLong(8, entity.getEdit_time());
        stmt.bindLong(9, entity.getIs_vip());
        stmt.bindDouble(10, entity.getPrice());
        stmt.bindDouble(11, entity.getFile_size());
        // Booleans are written as 1 or 0; for example, is_play true binds 1L into IS_PLAY.
        stmt.bindLong(12, entity.getIs_play() ? 1L : 0L);
        stmt.bindLong(13, entity.getIs_pay());
        stmt.bindLong(14, entity.getIs_check() ? 1L : 0L);
        stmt.bindLong(15, entity.getIs_downLoad() ? 1L : 0L);

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(16, url);
        }
        stmt.bindLong(17, entity.getSort());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(18, path);
        }
        stmt.bindLong(19, entity.getCurrentTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChapterListBean entity) {
        // Performs the same binding as the DatabaseStatement overload, but on Android's own
        // SQLiteStatement. Any column change has to be applied to both overloads.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getChapter_id());
        stmt.bindLong(3, entity.getBook_id());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getRead_duration());
        stmt.bindLong(7, entity.getPlay_num());
        stmt.bindLong(8, entity.getEdit_time());
        stmt.bindLong(9, entity.getIs_vip());
        stmt.bindDouble(10, entity.getPrice());
        stmt.bindDouble(11, entity.getFile_size());
        stmt.bindLong(12, entity.getIs_play() ? 1L : 0L);
        stmt.bindLong(13, entity.getIs_pay());
        stmt.bindLong(14, entity.getIs_check() ? 1L : 0L);
        stmt.bindLong(15, entity.getIs_downLoad() ? 1L : 0L);

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(16, url);
        }
        stmt.bindLong(17, entity.getSort());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(18, path);
        }
        stmt.bindLong(19, entity.getCurrentTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column, which is the first column of this table's block in the row,
        // hence offset + 0.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ChapterListBean readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row; with offset 3, for
        // example, the title is read from cursor column 6. Arguments go in constructor parameter
        // order, which must stay in step with the column order.
        ChapterListBean entity = new ChapterListBean( //
                cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // chapter_id
                cursor.getLong(offset + 2), // book_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
                cursor.getInt(offset + 4), // duration
                cursor.getInt(offset + 5), // read_duration
                cursor.getInt(offset + 6), // play_num
                cursor.getLong(offset + 7), // edit_time
                cursor.getInt(offset + 8), // is_vip
                cursor.getFloat(offset + 9), // price
                cursor.getFloat(offset + 10), // file_size
                cursor.getShort(offset + 11) != 0, // is_play
                cursor.getInt(offset + 12), // is_pay
                cursor.getShort(offset + 13) != 0, // is_check
                cursor.getShort(offset + 14) != 0, // is_downLoad
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // url
                cursor.getInt(offset + 16), // sort
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // path
                cursor.getLong(offset + 18) // currentTime
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ChapterListBean entity, int offset) {
        // Fills an existing entity instead of building a new one, reading the same offsets as the
        // constructor form. Boolean columns are read as a short and compared with 0, so any
        // nonzero stored value, such as 2, becomes true. A NULL TEXT column sets the field to null
        // without calling getString.
        entity.setId(cursor.getLong(offset + 0));
        entity.setChapter_id(cursor.getLong(offset + 1));
        entity.setBook_id(cursor.getLong(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDuration(cursor.getInt(offset + 4));
        entity.setRead_duration(cursor.getInt(offset + 5));
        entity.setPlay_num(cursor.getInt(offset + 6));
        entity.setEdit_time(cursor.getLong(offset + 7));
        entity.setIs_vip(cursor.getInt(offset + 8));
        entity.setPrice(cursor.getFloat(offset + 9));
        entity.setFile_size(cursor.getFloat(offset + 10));
        entity.setIs_play(cursor.getShort(offset + 11) != 0);
        entity.setIs_pay(cursor.getInt(offset + 12));
        entity.setIs_check(cursor.getShort(offset + 13) != 0);
        entity.setIs_downLoad(cursor.getShort(offset + 14) != 0);
        entity.setUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSort(cursor.getInt(offset + 16));
        entity.setPath(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCurrentTime(cursor.getLong(offset + 18));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(ChapterListBean entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Writing it back gives the entity its database
        // key, and returning it gives the base class that same key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ChapterListBean entity) {
        // A null entity yields a null key. Otherwise the primitive id is boxed, so a non-null
        // entity never produces null here, even before insert, when the id is simply whatever the
        // entity currently holds.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ChapterListBean entity) {
        // Every call throws UnsupportedOperationException, so this cannot be used to test whether
        // an entity has been saved.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class the entity can be changed in place, which allows it
        // to refresh a loaded entity through the three-argument readEntity.
        return true;
    }
}
