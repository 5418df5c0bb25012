/*
 * Maps MediaFileLocation objects, each one GPS point of a recorded video, onto rows of GPS_OBJECT.
 * createTable and dropTable are static schema steps run on a Database. The instance methods are
 * the hooks AbstractDao calls: bindValues on insert and update, readKey and readEntity when
 * loading, and updateKeyAfterInsert to hand back the row id. A null id, path or date travels as
 * SQL NULL both ways, while the numeric fields are primitives and always stored.
 */
package com.evlebex.videomonitor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO for the GPS points (MediaFileLocation) in GPS_OBJECT. Column n is bound at index
 * n+1 and read at cursor offset+n, in the same order in createTable, bindValues, readEntity and
 * Properties.
 */
public class GpsObjectDao extends AbstractDao<MediaFileLocation, Long>
{
    public static final String TABLENAME = "GPS_OBJECT";

    public GpsObjectDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists)
    {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY, so SQLite fills a NULL id with a new row id. Only path
        // and date may be NULL, as the entity keeps them as objects.
        db.execSQL("CREATE TABLE " + constraint + "\"GPS_OBJECT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_ABS_PATH\" TEXT," + // 1: path of the video the point belongs to
                "\"LATITUDE\" REAL NOT NULL ," + // 2: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 3: longitude
                "\"ACCURACY\" REAL NOT NULL ," + // 4: accuracy
                "\"SPEED\" REAL NOT NULL ," + // 5: speed
                "\"DURATION\" INTEGER NOT NULL ," + // 6: ms from the start of the video
                "\"DATE\" INTEGER);"); // 7: date
    }

    public static void dropTable(Database db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists? "IF EXISTS ": "") + "\"GPS_OBJECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaFileLocation entity)
    {
        // greenDAO reuses its statements, so without clearing, a null path or date would leave the
        // previous entity's value bound instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound and so inserts as NULL, which makes SQLite choose the key that
        // updateKeyAfterInsert writes back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getLongitude());
        stmt.bindDouble(5, entity.getAccuracy());
        stmt.bindDouble(6, entity.getSpeed());
        stmt.bindLong(7, entity.getDuration());
        Date date = entity.getDate();
        if (date != null) {
            // The date is stored as epoch milliseconds: a Date 1500 ms after the epoch becomes
            // 1500, and readEntity turns it back with new Date(1500).
            stmt.bindLong(8, date.getTime());
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload; keep both in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaFileLocation entity)
    {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getLongitude());
        stmt.bindDouble(5, entity.getAccuracy());
        stmt.bindDouble(6, entity.getSpeed());
        stmt.bindLong(7, entity.getDuration());
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(8, date.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        // offset is the cursor column where this entity's columns start, so column n is read at
        // offset + n. With offset 0, _id is column 0.
        return cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0);
    }

    @Override
    public MediaFileLocation readEntity(Cursor cursor, int offset)
    {
        // accuracy and speed are REAL in the table but read with getFloat, matching their float
        // Property types, while latitude and longitude stay double.
        return new MediaFileLocation(cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1), // path
                cursor.getDouble(offset + 2), // latitude
                cursor.getDouble(offset + 3), // longitude
                cursor.getFloat(offset + 4), // accuracy
                cursor.getFloat(offset + 5), // speed
                cursor.getLong(offset + 6), // duration
                cursor.isNull(offset + 7) ? null: new Date(cursor.getLong(offset + 7)) // date
        );
    }

    @Override
    public void readEntity(Cursor cursor, MediaFileLocation entity, int offset)
    {
        // Refills an existing entity in place, with the same column reads and null checks as the
        // constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1));
        entity.setLatitude(cursor.getDouble(offset + 2));
        entity.setLongitude(cursor.getDouble(offset + 3));
        entity.setAccuracy(cursor.getFloat(offset + 4));
        entity.setSpeed(cursor.getFloat(offset + 5));
        entity.setDuration(cursor.getLong(offset + 6));
        entity.setDate(cursor.isNull(offset + 7) ? null: new Date(cursor.getLong(offset + 7)));
    }

    @Override
    protected final Long updateKeyAfterInsert(MediaFileLocation entity, long rowId)
    {
        // rowId is the key SQLite gave the new row; storing it on the entity lets later updates
        // and deletes find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MediaFileLocation entity)
    {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaFileLocation entity)
    {
        // Unlike getKey, this needs a non-null entity; an entity whose id is null has no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable()
    {
        return true;
    }

    /**
     * greenDAO reads every column from these fields, so each column has exactly one; ordinals
     * match the column indexes of createTable.
     */
    public static class Properties
    {
        /**
         * The arguments are the ordinal, the Java type, the entity property name, whether it is
         * the primary key, and the column name.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The field is named after the column but maps the entity property path, that is getPath
         * and setPath. Queries on FILE_ABS_PATH go through this field.
         */
        public final static Property fileAbsPath = new Property(1, String.class, "path", false, "FILE_ABS_PATH");
        public final static Property latitude = new Property(2, double.class, "latitude", false, "LATITUDE");
        public final static Property longitude = new Property(3, double.class, "longitude", false, "LONGITUDE");
        public final static Property accuracy = new Property(4, float.class, "accuracy", false, "ACCURACY");
        public final static Property speed = new Property(5, float.class, "speed", false, "SPEED");
        public final static Property duration = new Property(6, long.class, "duration", false, "DURATION");
        public final static Property date = new Property(7, Date.class, "date", false, "DATE");
    }
}
