/*
 * Keeps one process-wide ORMLite helper for the SQLite file cube.db at schema version 1. It
 * creates the face table when the database is first created.
 */
package com.veldelio.rubikcubehelper.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "cube.db", null, 1);
    }

    /**
     * Synchronized so that two threads asking first at the same moment cannot build two helpers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so an activity passed in
            // is not held by the singleton.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Face.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
