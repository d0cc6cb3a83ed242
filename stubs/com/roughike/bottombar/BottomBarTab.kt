// Stand-in for roughike's BottomBarTab, which no registry serves: a tab of the BottomBar stand-in
// whose badge, a small TextView at its top end, shows a count above zero.
package com.roughike.bottombar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class BottomBarTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var badge: TextView? = null
    private var badgeCount = 0

    internal var badgeHidesWhenActive = true
        set(value) {
            field = value
            updateBadge()
        }

    fun setBadgeCount(count: Int) {
        badgeCount = count
        if (badge == null) {
            badge = TextView(context).apply {
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.RED)
                textSize = 10f
                gravity = Gravity.CENTER
            }
            addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
        badge?.text = count.toString()
        updateBadge()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateBadge()
    }

    private fun updateBadge() {
        badge?.visibility =
            if (badgeCount > 0 && !(badgeHidesWhenActive && isSelected)) VISIBLE else GONE
    }
}
