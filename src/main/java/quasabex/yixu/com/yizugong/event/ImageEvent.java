/*
 * Carries a list of image entries, each pairing a path with a cover flag.
 */
package quasabex.yixu.com.yizugong.event;

import java.util.List;

public class ImageEvent {
    /**
     * The list reference is kept as passed, with no copy, so later changes to the caller's list
     * show through getImages.
     */
    List<ImageData> images;

    public ImageEvent(List<ImageData> images) {
        this.images = images;
    }

    public List<ImageData> getImages() {
        return images;
    }

    /**
     * This is a static nested class with only the default constructor, so entries are created
     * empty and then filled through setters.
     */
    public static class ImageData {
        String imagePath;
        boolean isCover;

        public boolean isCover() {
            return isCover;
        }

        public void setCover(boolean cover) {
            isCover = cover;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
