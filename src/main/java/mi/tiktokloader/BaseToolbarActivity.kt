/*
 * Builds a shared activity frame with a status-bar spacer, a toolbar and the subclass's own
 * layout, choosing one of two base layouts by isFullscreen. onCreate sets the base layout,
 * attaches the inflated toolbar, fills the two lateinit fields and then places the layout from
 * getLayoutResId. The colour and background setters use those fields, so they work only after
 * onCreate has run.
 */
package mi.tiktokloader

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import bility.red.downloader.R
import mi.tiktokloader.utils.ScreenUtils

abstract class BaseToolbarActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, as is mStatusBar; reading either before then throws.
     */
    lateinit var mToolbar: Toolbar
    lateinit var mStatusBar: View

    val toolbar: Toolbar
        get() = mToolbar

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    /**
     * Read twice in onCreate: once to pick the base layout, and once to decide whether content
     * goes into base_content or straight into base_root.
     */
    open fun isFullscreen(): Boolean = false

    protected fun createToolbarView(): View {
        // Inflated with no parent, so the root's layout_ attributes are dropped and base_root
        // gives it default params when adding it.
        return LayoutInflater.from(this).inflate(R.layout.layout_toolbar, null)
    }

    protected fun setStatusBarBackground(drawable: Drawable) {
        mStatusBar.background = drawable
    }

    protected fun setToolbarBackground(drawable: Drawable) {
        mToolbar.background = drawable
    }

    /**
     * Resolves the resource once and paints both bars, so the status bar always matches the
     * toolbar.
     */
    protected fun setToolbarColor(@ColorRes colorRes: Int) {
        val color = ContextCompat.getColor(this, colorRes)
        mToolbar.setBackgroundColor(color)
        mStatusBar.setBackgroundColor(color)
    }

    // The app bar is only required to be a LinearLayout; it is not stored.
    fun setAppBar(appBar: LinearLayout) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isFullscreen()) setContentView(R.layout.activity_base_toolbar_fullscreen)
        else setContentView(R.layout.activity_base_toolbar)

        val baseRoot = findViewById<ViewGroup>(R.id.base_root)
        baseRoot.addView(createToolbarView())

        // The lookups from here on run after the toolbar layout is attached, so views inside it
        // can be found by findViewById.
        setAppBar(findViewById(R.id.appbar))

        mStatusBar = findViewById(R.id.status_bar)
        mStatusBar.layoutParams.height = ScreenUtils.getStatusBarHeight(this)

        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        if (isFullscreen()) {
            val baseContent = findViewById<ViewGroup>(R.id.base_content)
            baseContent.addView(layoutInflater.inflate(getLayoutResId(), null, false))
        } else {
            // Height 0 with weight 1 lets the content take the space left below the toolbar inside
            // base_root.
            baseRoot.addView(
                layoutInflater.inflate(getLayoutResId(), null, false),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
            )
        }

        mToolbar.setNavigationOnClickListener {
            onBackPressed()
            finish()
        }
    }

}
