/*
 * Maps DetailBean records (title, intro, images, announcer, play count and four totals) between
 * the entity and the DETAIL_BEAN table for greenDAO. The 14 columns appear in the same order in
 * Properties, createTable, both bindValues overloads and both readEntity overloads. Column N is
 * therefore bound at index N+1 and read at offset+N. Writes go through bindValues and
 * updateKeyAfterInsert, and reads go through readKey and readEntity, with DaoSession supplying the
 * config.
 */
package lorroza.listenbooks.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import lorroza.listenbooks.android.bean.DetailBean;

/**
 * 有声书详情
 */

public class DetailBeanDao extends AbstractDao<DetailBean, Long> {

    /**
     * createTable and dropTable repeat this table name literally, so a rename must touch all three
     * places.
     */
    public static final String TABLENAME = "DETAIL_BEAN";

    /**
     * Properties of entity DetailBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name, and the ordinals must stay equal to the column positions used below. Id is the
         * only primary key and maps to _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        /**
         * book_id is an int here, so it is bound with bindLong and read back with getInt.
         */
        public final static Property Book_id = new Property(1, int.class, "book_id", false, "BOOK_ID");
        public final static Property Book_title = new Property(2, String.class, "book_title", false, "BOOK_TITLE");
        public final static Property Book_intro = new Property(3, String.class, "book_intro", false, "BOOK_INTRO");
        public final static Property Book_image = new Property(4, String.class, "book_image", false, "BOOK_IMAGE");
        public final static Property Share_img = new Property(5, String.class, "share_img", false, "SHARE_IMG");
        public final static Property Original_name = new Property(6, String.class, "original_name", false, "ORIGINAL_NAME");
        public final static Property Announcer = new Property(7, String.class, "announcer", false, "ANNOUNCER");
        public final static Property Announcer_avatar = new Property(8, String.class, "announcer_avatar", false, "ANNOUNCER_AVATAR");
        public final static Property Play_num = new Property(9, int.class, "play_num", false, "PLAY_NUM");
        /**
         * The four totals are floats stored in REAL columns. They are widened to double when bound
         * and narrowed by getFloat when read.
         */
        public final static Property Total_price = new Property(10, float.class, "total_price", false, "TOTAL_PRICE");
        public final static Property Total_chapter = new Property(11, float.class, "total_chapter", false, "TOTAL_CHAPTER");
        public final static Property Total_down_size = new Property(12, float.class, "total_down_size", false, "TOTAL_DOWN_SIZE");
        public final static Property Total_down_chapter = new Property(13, float.class, "total_down_chapter", false, "TOTAL_DOWN_CHAPTER");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument constructor.
     */
    public DetailBeanDao(DaoConfig config) {
        super(config);
    }

    public DetailBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so the call does nothing when the table is already
        // there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive-backed columns are NOT NULL. The seven String columns from BOOK_TITLE to
        // ANNOUNCER_AVATAR accept NULL, which is how a null field is stored.
        db.execSQL("CREATE TABLE " + constraint + "\"DETAIL_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"BOOK_ID\" INTEGER NOT NULL ," + // 1: book_id
                "\"BOOK_TITLE\" TEXT," + // 2: book_title
                "\"BOOK_INTRO\" TEXT," + // 3: book_intro
                "\"BOOK_IMAGE\" TEXT," + // 4: book_image
                "\"SHARE_IMG\" TEXT," + // 5: share_img
                "\"ORIGINAL_NAME\" TEXT," + // 6: original_name
                "\"ANNOUNCER\" TEXT," + // 7: announcer
                "\"ANNOUNCER_AVATAR\" TEXT," + // 8: announcer_avatar
                "\"PLAY_NUM\" INTEGER NOT NULL ," + // 9: play_num
                "\"TOTAL_PRICE\" REAL NOT NULL ," + // 10: total_price
                "\"TOTAL_CHAPTER\" REAL NOT NULL ," + // 11: total_chapter
                "\"TOTAL_DOWN_SIZE\" REAL NOT NULL ," + // 12: total_down_size
                "\"TOTAL_DOWN_CHAPTER\" REAL NOT NULL );"); // 13: total_down_chapter
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, execSQL fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DETAIL_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DetailBean entity) {
        // Needed because null strings are skipped below. Clearing resets every parameter to NULL,
        // so a reused statement cannot carry an earlier entity's text into a column whose field is
        // now null.
        stmt.clearBindings();
        // Indexes are 1-based, one above the ordinal: id goes to 1, book_id to 2, and
        // total_down_chapter at ordinal 13 goes to 14.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getBook_id());

        String book_title = entity.getBook_title();
        if (book_title != null) {
            stmt.bindString(3, book_title);
        }

        String book_intro = entity.getBook_intro();
        if (book_intro != null) {
            stmt.bindString(4, book_intro);
        }

        String book_image = entity.getBook_image();
        if (book_image != null) {
            stmt.bindString(5, book_image);
        }

        String share_img = entity.getShare_img();
        if (share_img != null) {
            stmt.bindString(6, share_img);
        }

        String original_name = entity.getOriginal_name();
        if (original_name != null) {
            stmt.bindString(7, original_name);
        }

        String announcer = entity.getAnnouncer();
        if (announcer != null) {
            stmt.bindString(8, announcer);
        }

        String announcer_avatar = entity.getAnnouncer_avatar();
        if (announcer_avatar != null) {
            stmt.bindString(9, announcer_avatar);
        }
        // After the seven optional strings, the remaining columns are primitives and are always
        // bound.
        stmt.bindLong(10, entity.getPlay_num());
        stmt.bindDouble(11, entity.getTotal_price());
        stmt.bindDouble(12, entity.getTotal_chapter());
        stmt.bindDouble(13, entity.getTotal_down_size());
        stmt.bindDouble(14, entity.getTotal_down_chapter());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DetailBean entity) {
        // Mirrors the DatabaseStatement overload for Android's own SQLiteStatement, so edits to
        // one overload must be repeated in the other.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getBook_id());

        String book_title = entity.getBook_title();
        if (book_title != null) {
            stmt.bindString(3, book_title);
        }

        String book_intro = entity.getBook_intro();
        if (book_intro != null) {
            stmt.bindString(4, book_intro);
        }

        String book_image = entity.getBook_image();
        if (book_image != null) {
            stmt.bindString(5, book_image);
        }

        String share_img = entity.getShare_img();
        if (share_img != null) {
            stmt.bindString(6, share_img);
        }

        String original_name = entity.getOriginal_name();
        if (original_name != null) {
            stmt.bindString(7, original_name);
        }

        String announcer = entity.getAnnouncer();
        if (announcer != null) {
            stmt.bindString(8, announcer);
        }

        String announcer_avatar = entity.getAnnouncer_avatar();
        if (announcer_avatar != null) {
            stmt.bindString(9, announcer_avatar);
        }
        stmt.bindLong(10, entity.getPlay_num());
        stmt.bindDouble(11, entity.getTotal_price());
        stmt.bindDouble(12, entity.getTotal_chapter());
        stmt.bindDouble(13, entity.getTotal_down_size());
        stmt.bindDouble(14, entity.getTotal_down_chapter());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id, the first column of this table's block, which starts at offset.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DetailBean readEntity(Cursor cursor, int offset) {
        // Reads one row starting at offset: with offset 0, book_title comes from column 2, and
        // with offset 5, from column 7. Every TEXT column is checked with isNull first, so a NULL
        // becomes a null field instead of going through getString.
        DetailBean entity = new DetailBean( //
                cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // book_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // book_title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // book_intro
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // book_image
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // share_img
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // original_name
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // announcer
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // announcer_avatar
                cursor.getInt(offset + 9), // play_num
                cursor.getFloat(offset + 10), // total_price
                cursor.getFloat(offset + 11), // total_chapter
                cursor.getFloat(offset + 12), // total_down_size
                cursor.getFloat(offset + 13) // total_down_chapter
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DetailBean entity, int offset) {
        // Overwrites every field of an existing entity from the row, using the same offsets as the
        // constructor form, so the two overloads must change together.
        entity.setId(cursor.getLong(offset + 0));
        entity.setBook_id(cursor.getInt(offset + 1));
        entity.setBook_title(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBook_intro(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBook_image(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setShare_img(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOriginal_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAnnouncer(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAnnouncer_avatar(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPlay_num(cursor.getInt(offset + 9));
        entity.setTotal_price(cursor.getFloat(offset + 10));
        entity.setTotal_chapter(cursor.getFloat(offset + 11));
        entity.setTotal_down_size(cursor.getFloat(offset + 12));
        entity.setTotal_down_chapter(cursor.getFloat(offset + 13));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(DetailBean entity, long rowId) {
        // Stores the row id SQLite assigned on insert into the entity and returns it as the key,
        // so the entity and the base class agree on the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DetailBean entity) {
        // A null entity gives null. Otherwise the primitive id is boxed, so the result is never
        // null for a non-null entity, even one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DetailBean entity) {
        // Every call throws UnsupportedOperationException, so callers cannot ask this DAO whether
        // an entity already has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities can be updated in place, which lets it
        // refresh loaded entities through the three-argument readEntity.
        return true;
    }
    
}
