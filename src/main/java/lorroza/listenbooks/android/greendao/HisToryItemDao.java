/*
 * Maps playback-history records to the HIS_TORY_ITEM SQLite table through greenDAO. Properties
 * fixes each column's ordinal, and createTable, bindValues and readEntity all rely on the same
 * order, from id at 0 to isUpLoad at 9. Writes bind parameters 1 to 10 from the entity, and reads
 * pull the columns back from a cursor starting at an offset. The row id that SQLite assigns on
 * insert is written back into the entity as its key.
 */
package lorroza.listenbooks.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import lorroza.listenbooks.android.bean.HisToryItem;

/**
 * 播放历史
 */

public class HisToryItemDao extends AbstractDao<HisToryItem, Long> {

    /**
     * Also hard-coded in the quoted SQL of createTable and dropTable; all three must change
     * together.
     */
    public static final String TABLENAME = "HIS_TORY_ITEM";

    /**
     * Properties of entity HisToryItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id property maps to the _id column and is the only one flagged as primary key
         * (true).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Book_id = new Property(1, int.class, "book_id", false, "BOOK_ID");
        public final static Property Chapter_id = new Property(2, int.class, "chapter_id", false, "CHAPTER_ID");
        public final static Property Channel_type = new Property(3, String.class, "channel_type", false, "CHANNEL_TYPE");
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
        public final static Property Duration = new Property(5, int.class, "duration", false, "DURATION");
        public final static Property Book_name = new Property(6, String.class, "book_name", false, "BOOK_NAME");
        public final static Property Book_image = new Property(7, String.class, "book_image", false, "BOOK_IMAGE");
        public final static Property Chapter_name = new Property(8, String.class, "chapter_name", false, "CHAPTER_NAME");
        /**
         * Stored as INTEGER 0 or 1 because SQLite has no boolean type.
         */
        public final static Property IsUpLoad = new Property(9, boolean.class, "isUpLoad", false, "IS_UP_LOAD");
    }


    public HisToryItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields get NOT NULL, while String fields and the Long id may be NULL; _id
        // INTEGER PRIMARY KEY aliases SQLite's rowid, so a NULL id gets a fresh value on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"HIS_TORY_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_ID\" INTEGER NOT NULL ," + // 1: book_id
                "\"CHAPTER_ID\" INTEGER NOT NULL ," + // 2: chapter_id
                "\"CHANNEL_TYPE\" TEXT," + // 3: channel_type
                "\"TIME\" INTEGER NOT NULL ," + // 4: time
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"BOOK_NAME\" TEXT," + // 6: book_name
                "\"BOOK_IMAGE\" TEXT," + // 7: book_image
                "\"CHAPTER_NAME\" TEXT," + // 8: chapter_name
                "\"IS_UP_LOAD\" INTEGER NOT NULL );"); // 9: isUpLoad
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIS_TORY_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HisToryItem entity) {
        // The statement is reused, and a null string is skipped rather than bound; clearing first
        // keeps the previous entity's value from leaking, because unbound parameters read as NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound (NULL), so SQLite assigns the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter indexes are one-based, one above the Property ordinal; for example, book_id at
        // ordinal 1 binds at index 2.
        stmt.bindLong(2, entity.getBook_id());
        stmt.bindLong(3, entity.getChapter_id());

        String channel_type = entity.getChannel_type();
        if (channel_type != null) {
            stmt.bindString(4, channel_type);
        }
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getDuration());

        String book_name = entity.getBook_name();
        if (book_name != null) {
            stmt.bindString(7, book_name);
        }

        String book_image = entity.getBook_image();
        if (book_image != null) {
            stmt.bindString(8, book_image);
        }

        String chapter_name = entity.getChapter_name();
        if (chapter_name != null) {
            stmt.bindString(9, chapter_name);
        }
        // true binds 1 and false binds 0.
        stmt.bindLong(10, entity.getIsUpLoad() ? 1L : 0L);
    }

    /**
     * Same binding as the DatabaseStatement version, but for the platform SQLiteStatement; the two
     * must be kept identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HisToryItem entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBook_id());
        stmt.bindLong(3, entity.getChapter_id());

        String channel_type = entity.getChannel_type();
        if (channel_type != null) {
            stmt.bindString(4, channel_type);
        }
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getDuration());

        String book_name = entity.getBook_name();
        if (book_name != null) {
            stmt.bindString(7, book_name);
        }

        String book_image = entity.getBook_image();
        if (book_image != null) {
            stmt.bindString(8, book_image);
        }

        String chapter_name = entity.getChapter_name();
        if (chapter_name != null) {
            stmt.bindString(9, chapter_name);
        }
        stmt.bindLong(10, entity.getIsUpLoad() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Cursor columns start at offset, so offset plus 0 is _id; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HisToryItem readEntity(Cursor cursor, int offset) {
        // Arguments must follow the HisToryItem constructor order. Nullable columns are checked
        // with isNull first, and primitive columns are read directly because the schema declares
        // them NOT NULL.
        HisToryItem entity = new HisToryItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // book_id
                cursor.getInt(offset + 2), // chapter_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // channel_type
                cursor.getLong(offset + 4), // time
                cursor.getInt(offset + 5), // duration
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // book_name
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // book_image
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // chapter_name
                cursor.getShort(offset + 9) != 0 // isUpLoad
        );
        return entity;
    }

    /**
     * Refills an existing entity from the cursor instead of creating a new one, using the same
     * column order and null handling as above.
     */
    @Override
    public void readEntity(Cursor cursor, HisToryItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBook_id(cursor.getInt(offset + 1));
        entity.setChapter_id(cursor.getInt(offset + 2));
        entity.setChannel_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setDuration(cursor.getInt(offset + 5));
        entity.setBook_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBook_image(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChapter_name(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Any nonzero value reads as true; a stored 1 gives isUpLoad true and 0 gives false.
        entity.setIsUpLoad(cursor.getShort(offset + 9) != 0);
    }

    /**
     * Stores the SQLite row id in the entity so it now has a key; for example, inserting a null-id
     * item into an empty table gives rowId 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(HisToryItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HisToryItem entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HisToryItem entity) {
        // A null id means the item has no key yet, so insert lets SQLite assign one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO issue UPDATE statements for this entity.
        return true;
    }

}
