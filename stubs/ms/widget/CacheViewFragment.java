// Stand-in for the CacheViewFragment base of the "ms" widget library (not served by any registry).
package ms.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that builds its root view once and hands the same view back every time its view is
 * created again (for example when a pager brings it back).
 */
public abstract class CacheViewFragment extends Fragment {
    protected View mRootView;

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Called once, right after the root view is built. */
    protected abstract void initViews(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = onCreateContentView(inflater, container, savedInstanceState);
            initViews(mRootView);
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }
}
