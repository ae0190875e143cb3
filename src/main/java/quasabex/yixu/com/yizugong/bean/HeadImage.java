/*
 * Holds a private list of banners read through getBanners; each BannerData exposes its image Path
 * both as a public field and through a getter.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：轮播图bean
 */

public class HeadImage {
    private List<BannerData> Banners;

    public List<BannerData> getBanners() {
            return Banners;
    }

    public class BannerData{
        public String Path;
        public String getPath(){
            return Path;
        }
    }



}
