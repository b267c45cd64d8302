/*
 * Writes and deletes rows of install_info through Room's low-level statement API. The constructor
 * builds an insertion adapter whose eight-placeholder INSERT is filled by bind() from an
 * InstallInfo, in column order. deleteByPkgname compiles its own DELETE. Both paths send null
 * strings through bindText.
 */
package app.ads.net.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.ads.net.callback.InstallInfoDao;
import app.ads.net.db.entity.InstallInfo;

/**
 * The install_info DAO in the form Room generates, written by hand so that the database and the
 * insertion adapter stay public: SNAdsTask queries __db and DownloadService inserts through
 * insertionAdapter.
 */
public final class InstallInfoDao_Impl implements InstallInfoDao {

    public final RoomDatabase __db;

    public final EntityInsertionAdapter<InstallInfo> insertionAdapter;

    public InstallInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<InstallInfo>(__db) {
            @Override
            protected String createQuery() {
                // OR REPLACE means a second insert with the same taskUuid primary key overwrites
                // the earlier row instead of failing.
                return "INSERT OR REPLACE INTO `install_info` (`taskUuid`,`pkgname`,`createTime`,`reqId`,`slotType`,`slotId`,`createId`,`endcardId`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, InstallInfo entity) {
                // Indexes are 1-based and follow the column list in createQuery. Reordering one
                // without the other writes fields into the wrong columns.
                bindText(statement, 1, entity.taskUuid);
                bindText(statement, 2, entity.pkgname);
                // createTime is a primitive long, so it needs no null check.
                statement.bindLong(3, entity.createTime);
                bindText(statement, 4, entity.reqId);
                bindText(statement, 5, entity.slotType);
                bindText(statement, 6, entity.slotId);
                bindText(statement, 7, entity.createId);
                bindText(statement, 8, entity.endcardId);
            }
        };
    }

    /**
     * bindString rejects null on Android's statements, so null becomes an explicit bindNull.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public void deleteByPkgname(String pkgname) {
        // A null pkgname binds NULL, and "pkgname = NULL" matches no row in SQL, so nothing is
        // deleted.
        SupportSQLiteStatement statement = __db.compileStatement("DELETE FROM install_info WHERE pkgname = ?");
        bindText(statement, 1, pkgname);
        // The delete commits only if setTransactionSuccessful runs. If executeUpdateDelete throws,
        // endTransaction rolls it back.
        __db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
