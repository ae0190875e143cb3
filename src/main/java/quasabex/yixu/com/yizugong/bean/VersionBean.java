/*
 * Holds a version string and a path string, without the envelope fields the other beans carry.
 */
package quasabex.yixu.com.yizugong.bean;

public class VersionBean {

    public String version;
    public String path;
}
