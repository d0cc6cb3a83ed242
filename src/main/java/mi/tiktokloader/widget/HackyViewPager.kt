/*
 * A ViewPager whose swipe interception can be turned off through canScroll. An
 * IllegalArgumentException thrown by the base interception is swallowed and treated as no
 * interception.
 */
package mi.tiktokloader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HackyViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
  var canScroll = true
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return try {
      canScroll && super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
      false
    }
  }
}
