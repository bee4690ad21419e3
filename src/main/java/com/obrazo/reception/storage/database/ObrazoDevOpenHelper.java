package com.obrazo.reception.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obrazo.reception.storage.database.greeendao.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Creates every table of the schema in a new database. On a schema upgrade the stored rows are
 * only a cache of the server's data, so all tables are dropped and created again.
 */
public class ObrazoDevOpenHelper extends DaoMaster.OpenHelper {

    public ObrazoDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
