package quasabex.yixu.com.yizugong.utility;

/**
 * 相册里的一张图片（photo/ImageBucket的元素），目前没有用到任何字段。
 */
public class ImageItem {
}
