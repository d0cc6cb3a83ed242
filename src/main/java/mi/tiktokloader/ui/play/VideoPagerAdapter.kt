package mi.tiktokloader.ui.play

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages are fixed fragment instances supplied up front, so getItem returns the same instance for a
 * given position every time; a page that the fragment manager restores takes its place. Only the
 * current page is resumed, so only it plays.
 */
class VideoPagerAdapter(
    fm: FragmentManager,
    private var fragments: MutableList<Fragment>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

    class Builder(private val manager: FragmentManager) {
        val fragments = mutableListOf<Fragment>()

        fun add(f: Fragment): Builder {
            fragments.add(f)
            return this
        }

        /**
         * Passes the builder's own list without copying, so builder.fragments and the adapter's
         * pages are the same objects.
         */
        fun build(): VideoPagerAdapter {
            return VideoPagerAdapter(manager, fragments)
        }
    }
}
