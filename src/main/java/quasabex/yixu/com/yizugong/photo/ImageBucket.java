/*
 * Holds one named group of image items and their count.
 */
package quasabex.yixu.com.yizugong.photo;

import quasabex.yixu.com.yizugong.utility.ImageItem;

import java.util.List;

public class ImageBucket {
    public  int count = 0;
    public  String bucketName;
    public  List<ImageItem> imageList;
}
