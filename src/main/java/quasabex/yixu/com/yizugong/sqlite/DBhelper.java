/*
 * Reads areas and industries from a local SQLite database managed by DBManager. Each public method
 * opens the database, runs one query on the position or Industry table, copies the wanted columns
 * into Area objects (or into the caller's AreaData items), closes the database and returns. The db
 * field is reassigned on every call, so no query depends on the one before it. In the position
 * table, Level separates tiers: level 1 rows are provinces and getArea(String) looks only at level
 * 2 for cities.
 */
package quasabex.yixu.com.yizugong.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quasabex.yixu.com.yizugong.bean.AreaBean;
import quasabex.yixu.com.yizugong.utility.LogUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DBhelper {

    private Context context;
    private DBManager dbm;
    private SQLiteDatabase db;

    public DBhelper(Context context) {
        this.context = context;
        dbm = new DBManager(context);
    }

    //获取城市名称
    public String getCityName(int cityId) {
        // Returns "" when no row has this id; if several rows matched, the Name of the last one
        // read is kept.
        dbm.openDatabase();
        db = dbm.getDatabase();
        String name = "";
        Cursor cur = db.rawQuery("SELECT * FROM position  WHERE Id= "+cityId,null);
        if (cur!=null){
            cur.getCount();
            if (cur.moveToFirst()){
                do {
                    name=cur.getString(cur.getColumnIndex("Name"));
                } while (cur.moveToNext());
            }
        }
        dbm.closeDatabase();
        db.close();
        return name;
    }


    //获取行业 传数字
    public ArrayList<Area> getIndustry(int ID) {
        // Returns the Industry rows whose ParentId is ID, with only Name and Id copied into each
        // Area; an id with no children gives an empty list.
        ArrayList<Area> list = new ArrayList<>();
        dbm.openDatabase();
        db = dbm.getDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Industry WHERE ParentId=" + ID, null);
        if (cursor != null) {
            cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("Name"));
                    int id = cursor.getInt(cursor.getColumnIndex("Id"));
                    Area item = new Area();
                    item.setName(name);
                    item.setCode(id);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }
        dbm.closeDatabase();
        db.close();
        return list;
    }


    //查询地区
    public ArrayList<Area> getArea(int parentId) {
        ArrayList<Area> list = new ArrayList<>();
        dbm.openDatabase();
        db = dbm.getDatabase();
        // Returns the direct children of parentId with level and coordinates. The list is empty when
        // there are none.
        Cursor cursor = db.rawQuery("SELECT * FROM position WHERE ParentId=" + parentId, null);
        if (cursor != null) {
            cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("Name"));
                    int id = cursor.getInt(cursor.getColumnIndex("Id"));
                    // Unlike getIndustry, level and coordinates are copied, so these items can be
                    // placed on a map.
                    int level = cursor.getInt(cursor.getColumnIndex("Level"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                    Area item = new Area();
                    item.setName(name);
                    item.setCode(id);
                    item.setLevel(level);
                    item.setLongitude(longitude);
                    item.setLatitude(latitude);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }
        dbm.closeDatabase();
        db.close();
        return list;
    }

    //查询地区
    public ArrayList<Area> getArea(Area area , int childLevel) {
        ArrayList<Area> list = new ArrayList<>();
        // The parent area is placed first, so the result is never empty. Its children at level
        // childLevel follow.
        list.add(area);
        dbm.openDatabase();
        db = dbm.getDatabase();
        // Both conditions must hold, so children of this parent at any other level are left out;
        // for a parent with code 5 and childLevel 3, only rows with ParentId 5 and level 3 follow
        // the parent.
        Cursor cursor = db.rawQuery("SELECT * FROM position WHERE ParentId=" + area.getCode()+" and level="+childLevel, null);
        if (cursor != null) {
            cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("Name"));
                    int id = cursor.getInt(cursor.getColumnIndex("Id"));
                    int level = cursor.getInt(cursor.getColumnIndex("Level"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                    Area item = new Area();
                    item.setName(name);
                    item.setCode(id);
                    item.setLevel(level);
                    item.setLongitude(longitude);
                    item.setLatitude(latitude);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }
        dbm.closeDatabase();
        db.close();
        return list;
    }


    //查询地区
    public ArrayList<Area> getData(int parentId) {
        // Same query and the same column copying as getArea(int), so both return equal lists for
        // the same parentId.
        dbm.openDatabase();
        db = dbm.getDatabase();
        ArrayList<Area> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM position WHERE ParentId=" + parentId, null);
        if (cursor != null) {
            cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("Name"));
                    int id = cursor.getInt(cursor.getColumnIndex("Id"));
                    int level = cursor.getInt(cursor.getColumnIndex("Level"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                    Area item = new Area();
                    item.setName(name);
                    item.setCode(id);
                    item.setLevel(level);
                    item.setLongitude(longitude);
                    item.setLatitude(latitude);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }
        dbm.closeDatabase();
        db.close();
        return list;
    }


    //查询省份
    public ArrayList<Area> getProvince() {
        // Every level 1 row is returned; each province Area carries only name, code and level.
        dbm.openDatabase();
        db = dbm.getDatabase();
        ArrayList<Area> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM position WHERE level=1" , null);
        if (cursor != null) {
            cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("Name"));
                    int id = cursor.getInt(cursor.getColumnIndex("Id"));
                    int level = cursor.getInt(cursor.getColumnIndex("Level"));
                    cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    cursor.getDouble(cursor.getColumnIndex("Latitude"));
                    Area item = new Area();
                    item.setName(name);
                    item.setCode(id);
                    item.setLevel(level);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }
        dbm.closeDatabase();
        db.close();
        return list;
    }

    //查询地区 根据市名字找城市
    public Area getArea(String cityName) {
        // Returns a new Area in every case; when no city matches, its fields stay at their
        // defaults.
        dbm.openDatabase();
        db = dbm.getDatabase();
        Area area=new Area();
        // The name is bound as a parameter and wrapped in %...%, so any level 2 row whose Name
        // contains cityName matches.
        Cursor cursor = db.rawQuery("SELECT * FROM position  WHERE Name LIKE ? and level=2",
                new String[]{"%" + cityName + "%"});
        if (cursor !=null){
            cursor.getCount();
            if(cursor.moveToFirst()){
                do {
                    String name = cursor.getString(cursor.getColumnIndex("Name"));
                    int id = cursor.getInt(cursor.getColumnIndex("Id"));
                    int level = cursor.getInt(cursor.getColumnIndex("Level"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                    // Each matching row overwrites the same object, so when several cities match,
                    // the last row read decides the result.
                    area.setName(name);
                    area.setCode(id);
                    area.setLevel(level);
                    area.setLongitude(longitude);
                    area.setLatitude(latitude);
                } while (cursor.moveToNext());
            }
        }
        dbm.closeDatabase();
        db.close();
        return area;
    }


    //根据城市ID获取经纬度
    public List<AreaBean.AreaData> queryLatlng(List<AreaBean.AreaData> list) {
        List<AreaBean.AreaData> areaDatas = new ArrayList<>();
        dbm.openDatabase();
        db = dbm.getDatabase();
        String content = "(";
        int len = list.size();
        // Builds a parenthesised id list for the IN clause; for ids 11, 22, 33 it grows as "(11",
        // "(11,22", "(11,22,33)", and a single id 7 gives "(7)".
        for (int i = 0; i < len; i++) {
            if (i == len - 1 && i != 0) {
                content += "," + list.get(i).getAreaId() + ")";
            } else if (i == 0 && i != len - 1) {
                content += list.get(i).getAreaId();
            } else if (i == 0 && i == len - 1) {
                content += list.get(i).getAreaId() + ")";
            } else {
                content += "," + list.get(i).getAreaId();
            }
        }
        LogUtil.LogI(content + "");
        // No space is needed before content, because it starts with "(".
        Cursor cursor = db.rawQuery("SELECT * FROM position  WHERE Id in" + content, null);
        if (cursor !=null){
            cursor.getCount();
            if(cursor.moveToFirst()){
                do {
                    String name = cursor.getString(cursor.getColumnIndex("Name"));
                    int level = cursor.getInt(cursor.getColumnIndex("Level"));
                    int id = cursor.getInt(cursor.getColumnIndex("Id"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                    // A row is matched to the first input item with the same area id, so when an
                    // id repeats in the input only that first item is filled.
                    for (int i = 0; i < len; i++) {
                        AreaBean.AreaData areaData = list.get(i);
                        int areaId = areaData.getAreaId();
                        if (areaId == id) {
                            // LatLng takes latitude first, the reverse of the column order read
                            // above.
                            LatLng latLng=new LatLng(latitude,longitude);
                            areaData.setNmae(name);
                            areaData.setLatLng(latLng);
                            areaData.setLevel(level);
                            // The caller's own item is updated and added, so the input list sees
                            // the new name, position and level too; results come in cursor order,
                            // and ids with no row are left out.
                            areaDatas.add(areaData);
                            break;
                        }

                    }
                } while (cursor.moveToNext());
            }
        }
        dbm.closeDatabase();
        db.close();
        return areaDatas;
    }

}
