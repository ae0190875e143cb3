/*
 * Plain support-library Fragment subclass that adds no fields or methods.
 */
package quasabex.yixu.com.yizugong.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
