/*
 * Maps the demo Note objects onto rows of NOTE, following the same pattern as GpsObjectDao but
 * with three columns. The static createTable and dropTable change the schema. AbstractDao calls
 * the instance hooks to bind a Note into a statement, read it back from a cursor and store the id
 * SQLite assigns. Every column is nullable; each null field is left unbound when written and read
 * back as null.
 */
package com.evlebex.videomonitor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evlebex.videomonitor.database.entities.demo.Note;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO for the demo notes in NOTE. Column n is bound at index n+1 and read at cursor
 * offset+n, in the same order in createTable, bindValues, readEntity and Properties.
 */
public class NoteDao extends AbstractDao<Note, Long>
{
    public static final String TABLENAME = "NOTE";

    public NoteDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists)
    {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id carries a constraint: as INTEGER PRIMARY KEY it takes a new row id when
        // inserted as NULL. TEXT and COMMENT accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEXT\" TEXT," + // 1: text
                "\"COMMENT\" TEXT);"); // 2: comment
    }

    public static void dropTable(Database db, boolean ifExists)
    {
        String sql = "DROP TABLE " + (ifExists? "IF EXISTS ": "") + "\"NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Note entity)
    {
        // Clears the bindings of the reused statement so that a null text or comment binds as
        // NULL, not as the previous note's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite picks the key and updateKeyAfterInsert stores it on
        // the note.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(3, comment);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload; keep both in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Note entity)
    {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(3, comment);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        // Column n of this entity is at offset + n; with offset 0, as in a plain NOTE query, _id
        // is column 0.
        return cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0);
    }

    @Override
    public Note readEntity(Cursor cursor, int offset)
    {
        // The arguments follow the Note constructor's order of id, text, comment, which is also
        // the column order.
        return new Note(cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1), // text
                cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2) // comment
        );
    }

    @Override
    public void readEntity(Cursor cursor, Note entity, int offset)
    {
        // Overwrites all three fields of the existing note, including its id.
        entity.setId(cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1));
        entity.setComment(cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(Note entity, long rowId)
    {
        // Writes the new row id onto the note so it can be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Note entity)
    {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Note entity)
    {
        // Expects a non-null note; only getKey handles null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable()
    {
        return true;
    }

    /**
     * greenDAO reads every column from these fields; ordinals match the column indexes of
     * createTable.
     */
    public static class Properties
    {
        /**
         * The arguments are ordinal, type, property name, primary-key flag and column name. The
         * property names text and comment match the entity's getters.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property comment = new Property(2, String.class, "comment", false, "COMMENT");
    }
}
