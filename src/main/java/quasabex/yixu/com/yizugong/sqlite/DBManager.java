/*
 * Opens a read-only SQLite database, building it first from a SQL script in assets if the file
 * does not yet exist. `openDatabase` must be called before `getDatabase`, which returns null until
 * then. `closeDatabase` closes whatever was opened, if anything.
 */
package quasabex.yixu.com.yizugong.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 地区/行业数据库. 第一次打开时用 assets/area.sql 在数据库目录建出 area.db, 以后直接打开.
 */
public class DBManager {

    private static final String DB_NAME = "area.db";
    private static final String SQL_FILE = "area.sql";

    private Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        File file = context.getDatabasePath(DB_NAME);
        // The existence check and the build run under one class-wide lock, so two managers opening
        // at once cannot both run the script; the later one sees the renamed file.
        synchronized (DBManager.class) {
            if (!file.exists()) {
                build(file);
            }
        }
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    // 先建在临时文件里, 执行完脚本再改名, 中途失败不会留下不完整的库
    private void build(File file) {
        // The database directory may not exist yet on first launch.
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        // Clears a temp file left behind by an earlier build that failed before the rename.
        temp.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(SQL_FILE), "UTF-8"));
            try {
                db.beginTransaction();
                StringBuilder sql = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    // Only whole lines starting with `--` are skipped; text after SQL on the same
                    // line is kept and sent to SQLite.
                    if (line.startsWith("--")) {
                        continue;
                    }
                    sql.append(line).append('\n');
                    // A statement ends only at a line whose last character is `;`, so multi-line
                    // statements build up in `sql` until then; text after the last such line is
                    // never executed.
                    if (line.endsWith(";")) {
                        db.execSQL(sql.toString());
                        sql.setLength(0);
                    }
                }
                // Set only after every statement ran; if `execSQL` throws, `endTransaction` rolls
                // all of it back and the rename below is never reached.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("无法读取 " + SQL_FILE, e);
        } finally {
            db.close();
        }
        // Runs after `db.close()`, so the final file appears only once fully written and closed.
        temp.renameTo(file);
    }
}
