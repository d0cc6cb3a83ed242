/*
 * Provides a bottom-sheet base whose panel height is half the screen plus 200. That height serves
 * as both the sheet's peek height and its root view's height. Subclasses supply a body through
 * getContentView, which onViewCreated adds into the common panel layout's content container. Views
 * are looked up through findCachedView and kept in viewCache until onDestroyView clears it.
 */
package mi.tiktokloader.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import bility.red.downloader.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mi.tiktokloader.ViewIds
import mi.tiktokloader.utils.UiUtils

open class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    val viewCache = mutableMapOf<Int, View>()

    fun getPanelHeight(): Int {
        // Example: a 2000 px screen gives 1200.
        return UiUtils.getScreenHeight() / 2 + 200
    }

    fun showSafely(manager: FragmentManager?) {
        if (manager != null) {
            try {
                // A null manager is ignored and any exception from show is swallowed, so in both
                // cases the sheet just does not appear; the tag is the subclass's simple name.
                super.show(manager, this.javaClass.simpleName)
            } catch (e: Exception) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    open fun getContentView(): View? {
        return null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val sheetDialog = dialog as? BottomSheetDialog
        val behavior = sheetDialog?.behavior
        behavior?.setPeekHeight(getPanelHeight())
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_layout_common_panel, container, false)
        view?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getPanelHeight()
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parent = view.parent as? View
        // The sheet container's own background is made transparent, so only this layout's
        // background shows.
        parent?.setBackgroundColor(Color.TRANSPARENT)
        val contentView = getContentView()
        if (contentView != null) {
            // The panel layout must hold this id as a FrameLayout, or the cast throws.
            val dialogContentContainer = findCachedView(ViewIds.contentContainer) as FrameLayout
            dialogContentContainer.addView(contentView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that a recreated view hierarchy is never served views from the destroyed one.
        clearViewCache()
    }

    open fun <V : View?> findCachedView(viewId: Int): V {
        // A view is cached only when found; a miss returns null, and the cast to V is unchecked.
        val view = viewCache[viewId] ?: getView()?.findViewById<View>(viewId)?.also {
            viewCache[viewId] = it
        }

        return view as V
    }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
