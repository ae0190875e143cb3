package quasabex.yixu.com.yizugong.base;

import java.io.File;

/**
 * The host's part under Robolectric: a device sets nativeLibraryDir, which Fresco's SoLoader
 * needs; here it points at an empty folder. Robolectric uses this class in place of MyApplication.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "yizugong-native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
