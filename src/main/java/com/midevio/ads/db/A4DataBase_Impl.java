/*
 * Builds the single-table Room database behind the install records. createOpenHelper wires a
 * RoomOpenHelper delegate that creates or drops install_info, and on open stores the connection
 * and starts invalidation tracking. createInvalidationTracker registers install_info as the only
 * table, and getDownloadDao lazily makes one shared InstallInfoDao_Impl. The schema string must
 * stay in step with InstallInfo and the DAO's column list.
 */
package com.midevio.ads.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.ads.net.callback.InstallInfoDao;
import app.ads.net.db.dao.InstallInfoDao_Impl;

/**
 * A4DataBase in the form Room generates (Room.databaseBuilder finds it by this name), written by
 * hand because its DAO, InstallInfoDao_Impl, keeps its database and insertion adapter public.
 */
public final class A4DataBase_Impl extends A4DataBase {

    /**
     * RoomOpenHelper writes this value into the database and checks it on each open. A file
     * storing a different hash fails that check, so the hash must change whenever the schema does.
     */
    private static final String IDENTITY_HASH = "a4_install_info_v1";

    private volatile InstallInfoDao_Impl downloadDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The schema version is 1. Raising it needs a migration, or the builder must allow
        // destructive migration, for Room to open an older file.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // taskUuid (NOT NULL, primary key) and createTime (NOT NULL) mirror InstallInfo's
                // @NonNull String and primitive long. Every other column accepts NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `install_info` (`taskUuid` TEXT NOT NULL, `pkgname` TEXT, `createTime` INTEGER NOT NULL, `reqId` TEXT, `slotType` TEXT, `slotId` TEXT, `createId` TEXT, `endcardId` TEXT, PRIMARY KEY(`taskUuid`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `install_info`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Storing the connection here lets Room's base class work with the database opened
                // by this helper.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(openHelper).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // install_info is the only table name the tracker knows about.
        return new InvalidationTracker(this, "install_info");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // This runs outside a transaction and empties the table without dropping it.
        db.execSQL("DELETE FROM `install_info`");
    }

    @Override
    public InstallInfoDao getDownloadDao() {
        // Double-checked locking on the volatile field yields a single DAO per database instance,
        // even when first calls race.
        if (downloadDao == null) {
            synchronized (this) {
                if (downloadDao == null) {
                    downloadDao = new InstallInfoDao_Impl(this);
                }
            }
        }
        return downloadDao;
    }
}
