/*
 * Keeps label records in a local SQLite table named features, obtained through the helper. Each
 * public method opens a writable connection, does its work and closes it, so no connection stays
 * open between calls. add replaces all rows, getLabels reads them back with their ids, and getTime
 * returns the largest CreateTime.
 */
package quasabex.yixu.com.yizugong.labels;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quasabex.yixu.com.yizugong.bean.FeatureBean;

import java.util.ArrayList;
import java.util.List;

public class LabelDBManager {
    private LabelsDBHelper helper;
    private SQLiteDatabase db;

    public LabelDBManager(Context context) {
        helper = new LabelsDBHelper(context);
    }

    /**
     * Deletes all rows before inserting, so the table ends up holding just this list; the _id
     * column is left for the database to assign.
     */
    public void add(List<FeatureBean.FeatureData> datas) {
        db = helper.getWritableDatabase();
        db.delete("features", null, null);
        int len = datas.size();
        for (int i = 0; i < len; i++) {
            FeatureBean.FeatureData data = datas.get(i);
            ContentValues values = new ContentValues();
            values.put("name", data.Name);
            values.put("CreateTime", data.CreateTime);
            db.insert("features", null, values);
        }
        db.close();
    }

    /**
     * Copies _id, name and CreateTime from each row into a new FeatureData; an empty table gives
     * an empty list.
     */
    public List<FeatureBean.FeatureData> getLabels() {
        db = helper.getWritableDatabase();
        List<FeatureBean.FeatureData> lists = new ArrayList<>();
        Cursor cursor = db.query("features", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FeatureBean.FeatureData data = new FeatureBean.FeatureData();
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String CreateTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
                data.Id = id;
                data.Name = name;
                data.CreateTime = CreateTime;
                lists.add(data);
            }

        }
        db.close();
        return lists;


    }

    public String getTime(){
        // On an empty table max still yields one row holding NULL, so null, not this default, is
        // returned.
        String time = "2015-09-01 12:00:00";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select max(CreateTime) from features",null);
        if(cursor!=null){
            while (cursor.moveToNext()){
                // the aggregate is the only column of the result
                time = cursor.getString(0);
            }
        }
        db.close();
        return time;
    }

    /**
     * Empties the table without removing it.
     */
    public void delete(){
        db = helper.getWritableDatabase();
        db.delete("features", null, null);
        db.close();
    }

    public void closeDB() {
        db.close();
    }

}
