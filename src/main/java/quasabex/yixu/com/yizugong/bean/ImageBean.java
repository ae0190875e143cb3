/*
 * Wrapper for a list of carousel images, each with src, link and md5 strings.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：轮播图bean
 */

public class ImageBean {

    public List<Images> images;

    public class Images{
        public String src;
        public String link;
        public String md5;
    }

}
