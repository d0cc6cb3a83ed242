/*
 * Shows a list of picture strings full screen, starting at a given position. The launcher packs
 * both into the intent extras, and onCreate passes those same extras to a GalleryFragment placed
 * in the layout's container.
 */
package mi.tiktokloader.ui.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import bility.red.downloader.R
import mi.tiktokloader.BaseToolbarActivity

class GalleryActivity : BaseToolbarActivity() {
    companion object Launcher {
        fun launch(context: Context, pics: List<String>, position: Int) {
            val bundle = Bundle()
            // Copied into an ArrayList because putStringArrayList accepts only that list type.
            bundle.putStringArrayList("param_pics", ArrayList(pics))
            bundle.putInt("param_position", position)
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    private fun showGalleryFragment() {
        val fragmentManager = supportFragmentManager
        val fragment = GalleryFragment()
        // The whole extras bundle is passed, so the fragment receives exactly the keys that launch
        // wrote.
        fragment.arguments = intent.extras
        fragment.setOnPositionChanged { _, _ ->
            // position changes are not used here
        }
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragment_container, fragment)
        fragmentTransaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showGalleryFragment()
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_gallary

    }


}
