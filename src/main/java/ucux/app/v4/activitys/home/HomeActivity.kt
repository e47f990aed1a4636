/*
 * Hosts MineFragment in a FrameLayout built in code with the id homeContent.
 */
package ucux.app.v4.activitys.home

import android.os.Bundle
import android.widget.FrameLayout
import ucux.app.R
import ucux.app.v4.activitys.user.mine.MineFragment
import ucux.frame.activity.base.BaseActivityWithSkin

/** The screen after login: hosts the Mine screen. */
class HomeActivity : BaseActivityWithSkin() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.homeContent })
        // Only on a fresh start; after recreation the fragment manager restores MineFragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.homeContent, MineFragment.newInstance()).commit()
    }
}
