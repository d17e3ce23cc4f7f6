/*
 * Creates the SQLite table historyTable the first time the database file is opened through this
 * helper, with an auto-increment id and the columns scannum, shapecode, drugname, firstscantime
 * and jsondata.
 */
package cc.fenvetia.communitydoctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {

    public HistoryDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                 int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure while creating the table is printed and swallowed, so opening continues
        // without the table.
        try {
        	db.execSQL("create table if not exists historyTable "
                    + "( id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "scannum INTEGER, "
                    + "shapecode TEXT,"
                    + "drugname varchar,"
                    + "firstscantime TEXT,"
                    + "jsondata TEXT);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty onUpgrade, raising the version number leaves the existing schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
