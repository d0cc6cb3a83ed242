// Stand-in for roughike's BottomBar, which no registry serves: a horizontal LinearLayout whose
// tabs are the child views its layout declares (each one not already a BottomBarTab is wrapped
// in one, which takes its id). A tap or selectTabAtPosition calls the select listener with the
// tab's view id, or the reselect listener for the current tab; the position changes after the
// listener returns.
package com.roughike.bottombar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout

fun interface OnTabSelectListener {
    fun onTabSelected(tabId: Int)
}

fun interface OnTabReselectListener {
    fun onTabReSelected(tabId: Int)
}

class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val tabs = ArrayList<BottomBarTab>()
    private var selectListener: OnTabSelectListener? = null
    private var reselectListener: OnTabReselectListener? = null

    var currentTabPosition = 0
        private set

    init {
        orientation = HORIZONTAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val children = (0 until childCount).map { getChildAt(it) }
        removeAllViews()
        children.forEachIndexed { position, child ->
            val tab = child as? BottomBarTab ?: BottomBarTab(context).apply {
                id = child.id
                layoutParams = child.layoutParams
                addView(child, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                ))
            }
            tab.setOnClickListener { selectTabAtPosition(position) }
            tab.isSelected = position == currentTabPosition
            tabs.add(tab)
            addView(tab)
        }
    }

    /**
     * The library's setOnTabSelectListener also calls the new listener at once with the current
     * tab's id; this one only stores the listener and fires on later selections.
     */
    fun setOnTabSelectListener(listener: OnTabSelectListener?) {
        selectListener = listener
    }

    fun setOnTabReselectListener(listener: OnTabReselectListener?) {
        reselectListener = listener
    }

    fun setBadgesHideWhenActive(hideWhenSelected: Boolean) {
        tabs.forEach { it.badgeHidesWhenActive = hideWhenSelected }
    }

    fun getTabAtPosition(position: Int): BottomBarTab = tabs[position]

    fun selectTabAtPosition(position: Int) {
        val tab = tabs[position]
        tabs.forEachIndexed { i, t -> t.isSelected = i == position }
        if (position != currentTabPosition) {
            selectListener?.onTabSelected(tab.id)
        } else {
            reselectListener?.onTabReSelected(tab.id)
        }
        currentTabPosition = position
    }
}
