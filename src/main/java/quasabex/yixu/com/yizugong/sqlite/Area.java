/*
 * Plain mutable holder in which each field has a getter and a setter with no checks. A new
 * instance starts with a null name and zero in every numeric field.
 */
package quasabex.yixu.com.yizugong.sqlite;

/**
 * One row of the area (or industry) table: its name, code, level and coordinates.
 */
public class Area {

    private String name;
    private int code;
    private int level;
    private double longitude;
    private double latitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
