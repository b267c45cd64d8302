/*
 * Provides the Room database behind the install-tracking DAO, built lazily once and shared through
 * getInstance, which uses double-checked locking on the class and the volatile field.
 */
package com.midevio.ads.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.ads.net.callback.InstallInfoDao;

public abstract class A4DataBase extends RoomDatabase {

    /**
     * Dao层
     **/
    public abstract InstallInfoDao getDownloadDao();

    /**
     * 单例模式
     **/
    public static volatile A4DataBase instance;

    public static A4DataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (A4DataBase.class) {
                if (instance == null) {
                    // Uses the application context so the shared instance does not hold an
                    // activity; on a schema version change, destructive migration drops stored
                    // rows.
                    instance = Room.databaseBuilder(context.getApplicationContext(), A4DataBase.class, "a4_db")
                            // allowMainThreadQueries():允许在主线程查询
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
