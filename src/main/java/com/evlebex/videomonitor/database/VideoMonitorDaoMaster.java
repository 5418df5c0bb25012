/*
 * Entry point to the greenDAO database of three tables at schema version 6. openDatabase opens a
 * writable database through DevOpenHelper and wraps it in a master whose constructor registers the
 * three DAO classes. It then returns a new session with a session-wide identity scope. When the
 * helper finds an older stored version, it drops every table and recreates them empty.
 */
package com.evlebex.videomonitor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class VideoMonitorDaoMaster extends AbstractDaoMaster
{
    /**
     * Passed to the open helper and the master. Raising it makes DevOpenHelper's onUpgrade run on
     * the next open, which drops all data.
     */
    public static final int SCHEMA_VERSION = 6;

    public static void createAllTables(Database db, boolean ifNotExists)
    {
        NoteDao.createTable(db, ifNotExists);
        GpsObjectDao.createTable(db, ifNotExists);
        TABMediaFileDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists)
    {
        NoteDao.dropTable(db, ifExists);
        GpsObjectDao.dropTable(db, ifExists);
        TABMediaFileDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper
    {
        public OpenHelper(Context context, String name)
        {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
        {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db)
        {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs for a database file that has no tables yet; with ifNotExists false, creation
            // fails if a table is already there.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper
    {
        public DevOpenHelper(Context context, String name)
        {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
        {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion)
        {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in all three tables is lost here; onCreate then rebuilds the tables from
            // the current schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession openDatabase(Context ctx, String name)
    {
        DevOpenHelper devOpenHelper = new DevOpenHelper(ctx, name);
        // getWritableDb creates or upgrades the file as needed, so onCreate or onUpgrade runs
        // here.
        Database db = devOpenHelper.getWritableDb();
        VideoMonitorDaoMaster daoMaster = new VideoMonitorDaoMaster(db);
        return daoMaster.newSession();
    }

    public VideoMonitorDaoMaster(SQLiteDatabase db)
    {
        this(new StandardDatabase(db));
    }

    public VideoMonitorDaoMaster(Database db)
    {
        super(db, SCHEMA_VERSION);
        // Each registration adds the DAO's config to daoConfigMap, from which DaoSession reads the
        // configs for all three classes.
        registerDaoClass(NoteDao.class);
        registerDaoClass(GpsObjectDao.class);
        registerDaoClass(TABMediaFileDao.class);
    }

    @Override
    public DaoSession newSession()
    {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type)
    {
        return new DaoSession(db, type, daoConfigMap);
    }
}
