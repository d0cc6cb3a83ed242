/*
 * Shows and hides the soft keyboard for an EditText and reports changes in keyboard visibility by
 * measuring the window's visible frame on every global layout pass. One visibility flag is shared
 * by all views given to setKeyboardListener.
 */
package mi.tiktokloader.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat

object KeyboardUtils {

    /**
     * Last known state; a listener is called only when a new measurement differs from it.
     */
    private var keyboardVisible = false

    /**
     * 软键盘显示隐藏监听接口
     */
    interface KeyboardListener {
        fun onKeyboardChanged(visible: Boolean, keyboardHeight: Int)
    }

    /**
     * 隐藏软键盘
     */
    @Synchronized
    fun hideKeyboard(edit: EditText?) {
        // Returns quietly when the EditText, its context or the service is missing.
        val imm = edit?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        edit?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    /**
     * 软键盘显示隐藏监听
     *
     * @param view     Activity的最外层布局
     */
    fun setKeyboardListener(view: View?, listener: KeyboardListener?) {
        if (listener == null || view == null) {
            return
        }
        // Each call adds a layout listener that stays attached and fires on every layout change of
        // the view tree.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            notifyKeyboardState(view, listener)
        }
    }

    @SuppressLint("LogNotTimber")
    private fun notifyKeyboardState(view: View, listener: KeyboardListener) {
        try {
            val visibleBounds = Rect()
            val activity = view.context as? Activity
            // A context that is not an Activity stops here without notifying.
            val decorView = activity?.window?.decorView ?: return
            decorView.getWindowVisibleDisplayFrame(visibleBounds)
            val heightDiff = decorView.height - visibleBounds.bottom
            // A gap between the decor height and the visible bottom that is larger than the
            // navigation bar counts as the keyboard being shown.
            val navigationBarHeight = ViewCompat.getRootWindowInsets(decorView)?.stableInsetBottom ?: 0
            // Example: a decor of 2000 px, a visible bottom of 1200 and a nav bar of 100 give a
            // difference of 800, so the keyboard counts as shown, and 800 is the reported height,
            // nav bar included.
            val isKeyboardNowVisible = heightDiff > navigationBarHeight
            if (keyboardVisible != isKeyboardNowVisible) {
                listener.onKeyboardChanged(isKeyboardNowVisible, heightDiff)
            }
            keyboardVisible = isKeyboardNowVisible
        } catch (e: Exception) {
            Log.e("SoftKeyboard_Debug", "onGlobalLayout error:" + e.message)
        }
    }

    /**
     * 显示软键盘
     */
    @Synchronized
    fun showKeyboard(editText: EditText?) {
        val imm = editText?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
            imm.showSoftInput(editText, 0)

    }
}
