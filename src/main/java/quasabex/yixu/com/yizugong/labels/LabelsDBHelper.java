/*
 * Opens labels.db at version 1 and creates the features table the first time the database is
 * opened. Raising DB_VERSION runs onUpgrade, which drops the table and recreates it empty, so
 * every stored label is lost.
 */
package quasabex.yixu.com.yizugong.labels;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 特色标签的本地表 features
 */
public class LabelsDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "labels.db";
    private static final int DB_VERSION = 1;

    public LabelsDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS features(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, CreateTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS features");
        onCreate(db);
    }
}
