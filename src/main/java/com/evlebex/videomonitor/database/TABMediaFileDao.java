/*
 * greenDAO mapping between MediaFile objects and the eight-column TABMEDIA_FILE table. createTable
 * and dropTable manage the table. The two bindValues methods copy an entity into statement
 * parameters, the readEntity methods rebuild or refill one from a cursor row, and
 * updateKeyAfterInsert writes the new row id back. The type is stored as text through
 * MediaFileTypeConverter, times as epoch milliseconds, and the marked flag as 1 or 0.
 */
package com.evlebex.videomonitor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileTypeConverter;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TABMediaFileDao extends AbstractDao<MediaFile, Long>
{
    public static final String TABLENAME = "TABMEDIA_FILE";
    /**
     * One converter serves both directions: typeToName when binding and typeFromName when reading.
     */
    private final MediaFileTypeConverter mediaFileTypeConverter = new MediaFileTypeConverter();

    public TABMediaFileDao(DaoConfig config)
    {
        super(config);
    }

    public TABMediaFileDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }
    /**
     * With ifNotExists true, creating an existing table does nothing; with false it fails. The
     * column order here is the order readEntity reads by offset and Properties numbers, so a new
     * column must go at the same position in all of them.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TABMEDIA_FILE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MEDIA_FILE_TYPE\" TEXT," + // 1: mediaFileType
                "\"FILE_ABSOLUTE_PATH\" TEXT," + // 2: fileAbsolutePath
                "\"FILE_NAME\" TEXT," + // 3: fileName
                "\"FILE_CREATE_TIME\" INTEGER," + // 4: fileCreateTime
                "\"FILE_END_TIME\" INTEGER," + // 5: fileEndTime
                "\"FILE_LENGTH\" INTEGER NOT NULL ," + // 6: fileLength
                "\"IS_IMPORTANT\" INTEGER NOT NULL );"); // 7: isImportant
    }


    /**
     * Deletes the table and all its rows; with ifExists true, a missing table is not an error.
     */
    public static void dropTable(Database db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists? "IF EXISTS ": "") + "\"TABMEDIA_FILE\"";
        db.execSQL(sql);
    }

    /**
     * Statement parameters count from 1, so parameter n holds column n-1: parameter 1 is _id and
     * parameter 8 is IS_IMPORTANT.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaFile entity)
    {
        // The statement is reused, and a null field is skipped below. Without this clear, that
        // parameter would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL. An INTEGER PRIMARY KEY then gets a new row id from SQLite,
        // which updateKeyAfterInsert puts into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        MediaFileType mediaFileType = entity.getType();
        if (mediaFileType != null) {
            stmt.bindString(2,mediaFileTypeConverter.typeToName(mediaFileType));
        }

        // getAbsolutePath() goes into FILE_ABSOLUTE_PATH and getFileName() into FILE_NAME;
        // readEntity reads them back into setAbsolutePath and setFileName, so the pair round-trips.
        String absolutePath = entity.getAbsolutePath();
        if (absolutePath != null) {
            stmt.bindString(3, absolutePath);
        }
        String name = entity.getFileName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Date createTime = entity.getCreated();
        if (createTime != null) {
            // A Date is stored as its millisecond count; for example, 1500 ms after the epoch is
            // stored as 1500 and read back as new Date(1500).
            stmt.bindLong(5, createTime.getTime());
        }
        Date endTime = entity.getModified();
        if(endTime != null) {
            stmt.bindLong(6, endTime.getTime());
        }
        // FILE_LENGTH and IS_IMPORTANT are NOT NULL, so they are always bound; isMarked() is
        // stored as 1 or 0.
        stmt.bindLong(7, entity.getSize());
        stmt.bindLong(8, entity.isMarked() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement version above, for the platform SQLiteStatement type;
     * the two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaFile entity)
    {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        MediaFileType mediaFileType = entity.getType();
        if (mediaFileType != null) {
            stmt.bindString(2,mediaFileTypeConverter.typeToName(mediaFileType));
        }

        String absolutePath = entity.getAbsolutePath();
        if (absolutePath != null) {
            stmt.bindString(3, absolutePath);
        }

        String name = entity.getFileName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Date createTime = entity.getCreated();
        if (createTime != null) {
            stmt.bindLong(5, createTime.getTime());
        }

        Date modifyTime = entity.getModified();
        if(modifyTime != null) {
            stmt.bindLong(6, modifyTime.getTime());
        }

        stmt.bindLong(7, entity.getSize());
        stmt.bindLong(8, entity.isMarked() ? 1L: 0L);
    }

    /**
     * The key is the first of this entity's columns; offset shifts every index when those columns
     * do not start at column 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from columns offset through offset+7. Each nullable column becomes null
     * when empty, and the two NOT NULL columns are read directly. With offset 0, a row whose
     * column 7 holds 1 gives a marked entity, and 0 an unmarked one.
     */
    @Override
    public MediaFile readEntity(Cursor cursor, int offset)
    {
        MediaFile entity = new MediaFile(cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null: mediaFileTypeConverter.typeFromName(cursor.getString(offset + 1)), // MediaFileType
                cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2), // absolutePath
                cursor.isNull(offset + 3) ? null: cursor.getString(offset + 3), // fileName
                cursor.isNull(offset + 4) ? null: new Date(cursor.getLong(offset + 4)), // creation time
                cursor.isNull(offset + 5) ? null: new Date(cursor.getLong(offset + 5)), // end time
                cursor.getLong(offset + 6),// total size
                cursor.getShort(offset + 7) != 0// isImportant
        );
        return entity;
    }

    /**
     * Fills an existing entity with the same column mapping, overwriting every field, including
     * the id.
     */
    @Override
    public void readEntity(Cursor cursor, MediaFile entity, int offset)
    {
        entity.setId(cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null: mediaFileTypeConverter.typeFromName(cursor.getString(offset + 1)));
        entity.setAbsolutePath(cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null: cursor.getString(offset + 3));
        entity.setCreated(cursor.isNull(offset + 4) ? null: new Date(cursor.getLong(offset + 4)));
        entity.setModified(cursor.isNull(offset + 5) ? null: new Date(cursor.getLong(offset + 5)));
        entity.setSize(cursor.getLong(offset + 6));
        entity.setMarked(cursor.getShort(offset + 7) != 0);
    }

    /**
     * Called after an insert with the row id SQLite assigned, so the entity carries its key from
     * then on.
     */
    @Override
    protected final Long updateKeyAfterInsert(MediaFile entity, long rowId)
    {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MediaFile entity)
    {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Only an entity with a non-null id counts as having a key.
     */
    @Override
    public boolean hasKey(MediaFile entity)
    {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable()
    {
        return true;
    }

    /**
     * Property ordinals follow the column order, and the column names match the SQL in
     * createTable; queries built on these properties use those names.
     */
    public static class Properties
    {
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property mediaFileTypeProperty = new Property(1, String.class, "mediaFileType", false, "MEDIA_FILE_TYPE");
        public final static Property fileAbsolutePathProperty = new Property(2, String.class, "fileAbsolutePath", false, "FILE_ABSOLUTE_PATH");
        public final static Property fileNameProperty = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property fileCreateTimeProperty = new Property(4, Date.class, "fileCreateTime", false, "FILE_CREATE_TIME");
        public final static Property fileEndTimeProperty = new Property(5, Date.class, "fileEndTime", false, "FILE_END_TIME");
        public final static Property fileLengthProperty = new Property(6, long.class, "fileLength", false, "FILE_LENGTH");
        public final static Property isImportantProperty = new Property(7, boolean.class, "isImportant", false, "IS_IMPORTANT");
    }

}
