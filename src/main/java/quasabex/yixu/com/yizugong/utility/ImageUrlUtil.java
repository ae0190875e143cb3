/*
 * Turns a stored image name into a Uri: a value starting with "http" or "Http" is parsed as given,
 * and anything else, null included, is appended to the fixed upload base.
 */
package quasabex.yixu.com.yizugong.utility;

import android.net.Uri;

public class ImageUrlUtil {

    public static Uri getImageUri(String cover) {
        String httpPattern = "^(Http|http).*";
        Uri uri;
        if (cover != null && cover.matches(httpPattern)) {
            uri = Uri.parse(cover);
        } else {
            uri = Uri.parse("http://files.rental-app.example/upload/images/" + cover);
        }
        return uri;
    }
}
