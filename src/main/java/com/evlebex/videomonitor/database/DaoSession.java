/*
 * greenDAO session holding one DAO for each of the three tables. For each DAO, the constructor
 * clones its config from the master's map, gives the clone an identity scope of the requested
 * type, builds the DAO on it and registers it under its entity class. Session-wide calls on a
 * Note, MediaFileLocation or MediaFile therefore reach NoteDao, GpsObjectDao or TABMediaFileDao.
 */
package com.evlebex.videomonitor.database;

import com.evlebex.videomonitor.database.entities.demo.Note;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession
{
    private final DaoConfig noteDaoConfig;
    private final DaoConfig gpsObjectDaoConfig;
    private final DaoConfig tabMediaFileDaoConfig;

    private final NoteDao noteDao;
    private final GpsObjectDao gpsObjectDao;
    private final TABMediaFileDao tabMediaFileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap)
    {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions made from the same
        // map. The map must hold all three DAO classes, or get returns null and the clone call
        // throws.
        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        gpsObjectDaoConfig = daoConfigMap.get(GpsObjectDao.class).clone();
        gpsObjectDaoConfig.initIdentityScope(type);

        tabMediaFileDaoConfig = daoConfigMap.get(TABMediaFileDao.class).clone();
        tabMediaFileDaoConfig.initIdentityScope(type);

        noteDao = new NoteDao(noteDaoConfig, this);
        gpsObjectDao = new GpsObjectDao(gpsObjectDaoConfig, this);
        tabMediaFileDao = new TABMediaFileDao(tabMediaFileDaoConfig,this);

        registerDao(Note.class, noteDao);
        registerDao(MediaFileLocation.class, gpsObjectDao);
        registerDao(MediaFile.class,tabMediaFileDao);
    }

    /**
     * Empties the cached entities of all three DAOs, so later loads read rows from the database
     * again.
     */
    public void clearIdentityScopes()
    {
        noteDaoConfig.clearIdentityScope();
        gpsObjectDaoConfig.clearIdentityScope();
        tabMediaFileDaoConfig.clearIdentityScope();
    }

    public NoteDao getNoteDao()
    {
        return noteDao;
    }

    public GpsObjectDao getGpsObjectDao()
    {
        return gpsObjectDao;
    }

    public TABMediaFileDao getTABMediaFileDao(){ return tabMediaFileDao;}//file dao
}
