package quasabex.yixu.com.yizugong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import quasabex.yixu.com.yizugong.base.MyApplication;

/**
 * Runs each test against a fresh backend replacement on a free loopback port, which the app
 * reaches through the yizugong.api setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        System.setProperty("yizugong.api", "http://127.0.0.1:" + backend.start(0) + "/");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as a seed user by writing the prefs that LoginActivity writes. */
    protected void login(int userId) {
        context().getSharedPreferences("user_config", Context.MODE_PRIVATE).edit()
                .putString("UserId", userId + "")
                .putString("Token", Backend.str(backend.find("users", "Id", userId), "Token"))
                .commit();
    }

    /** Lets every call in flight reach its handler, and the main thread run what follows. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            if (MyApplication.getClient().dispatcher().runningCallsCount() == 0
                    && MyApplication.getClient().dispatcher().queuedCallsCount() == 0) {
                quiet++;
            } else {
                quiet = 0;
            }
            if (System.currentTimeMillis() > end) {
                fail("calls still running after 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
