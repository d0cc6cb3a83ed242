// Stand-in for zawadz88's material-popup-menu, which no registry serves: the popupMenu { section
// { item { } } } builder as the app writes it, shown through android.widget.PopupMenu (one group
// per section; a tap runs the item's callback).
package com.github.zawadz88.materialpopupmenu

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.ContextCompat

fun popupMenu(init: MaterialPopupMenuBuilder.() -> Unit): MaterialPopupMenu =
    MaterialPopupMenuBuilder().apply(init).build()

class MaterialPopupMenuBuilder {
    private val sections = ArrayList<SectionHolder>()

    fun section(init: SectionHolder.() -> Unit) {
        sections.add(SectionHolder().apply(init))
    }

    fun build(): MaterialPopupMenu = MaterialPopupMenu(sections.map { it.items })

    // Sections take no title here; the library's sections can carry one.
    class SectionHolder {
        internal val items = ArrayList<ItemHolder>()

        fun item(init: ItemHolder.() -> Unit) {
            items.add(ItemHolder().apply(init))
        }
    }

    class ItemHolder {
        var label: String? = null
        var icon: Int = 0
        var iconDrawable: Drawable? = null
        var callback: () -> Unit = {}
    }
}

class MaterialPopupMenu internal constructor(
    private val sections: List<List<MaterialPopupMenuBuilder.ItemHolder>>
) {
    fun show(context: Context, anchor: View) {
        val popup = PopupMenu(context, anchor)
        val items = ArrayList<MaterialPopupMenuBuilder.ItemHolder>()
        sections.forEachIndexed { group, sectionItems ->
            sectionItems.forEach { item ->
                val menuItem = popup.menu.add(group, items.size, items.size, item.label)
                menuItem.icon = item.iconDrawable
                    ?: if (item.icon != 0) ContextCompat.getDrawable(context, item.icon) else null
                items.add(item)
            }
        }
        // Icons show only from Android 10 here, where PopupMenu can force them; the library draws
        // its own list with icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popup.setForceShowIcon(true)
        }
        popup.setOnMenuItemClickListener { menuItem ->
            items[menuItem.itemId].callback()
            true
        }
        popup.show()
    }
}
