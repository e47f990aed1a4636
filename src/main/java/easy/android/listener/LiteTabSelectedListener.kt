/*
 * Subclasses implement only onTabSelected; the empty overrides here ignore unselect and reselect
 * events.
 */
package easy.android.listener

import android.support.design.widget.TabLayout

abstract class LiteTabSelectedListener : TabLayout.OnTabSelectedListener {

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
