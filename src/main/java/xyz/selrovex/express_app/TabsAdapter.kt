/*
 * Supplies the four tab fragments to the ViewPager. Each fragment is created on first request and
 * kept in a field, so TabsActivity can reach the cart fragment. FragmentStatePagerAdapter calls
 * getItem only when it has no fragment for a position. Restored fragments arrive through
 * instantiateItem, which updates the cart field.
 */
package xyz.selrovex.express_app

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabsAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager){

    var homeFragment : HomeFragmentV2? = null
    var directoryFragment : DirectoryFragment? = null
    var carritoFragment : CarritoFragment? = null
    var profileFragment : ProfileFragment? = null

    /**
     * Positions 0 to 3 map to fixed fragments. Any other position gets a new HomeFragment on every
     * call, not HomeFragmentV2.
     */
    override fun getItem(position: Int): Fragment {
        val fragment: Fragment

        when(position){

            0 -> {
                if (homeFragment == null) { homeFragment = HomeFragmentV2() }
                fragment = homeFragment!!
            }
            1 -> {
                if (directoryFragment == null) { directoryFragment = DirectoryFragment() }
                fragment = directoryFragment!!
            }
            2 -> {
                if (carritoFragment == null) { carritoFragment = CarritoFragment() }
                fragment = carritoFragment!!
            }
            3 -> {
                if (profileFragment == null) { profileFragment = ProfileFragment() }
                fragment = profileFragment!!
            }
            else -> {
                fragment = HomeFragment()
            }

        }
        return fragment
    }

    /**
     * Fragments restored after a recreation come back through here without getItem, so the cart's
     * field is set here as well.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is CarritoFragment) { carritoFragment = fragment }
        return fragment
    }

    override fun getCount(): Int {
        // This count must match the four configureTab calls in TabsActivity, since each tab is
        // built from one page.
        return 4
    }

}
