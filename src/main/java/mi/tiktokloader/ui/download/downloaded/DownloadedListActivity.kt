/*
 * Hosts the downloaded-items list screen by adding a DownloadedListFragment into the layout's
 * fragment container during creation, then sets the toolbar's title, back icon and primary colour;
 * pressing the toolbar home button finishes the activity.
 */
package mi.tiktokloader.ui.download.downloaded

import android.os.Bundle
import android.view.MenuItem
import bility.red.downloader.R
import mi.tiktokloader.BaseToolbarActivity

class DownloadedListActivity : BaseToolbarActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_video_downloaded

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = DownloadedListFragment.newInstance()
        // The fragment is added under the tag "DownloadedListFragment", so it can later be looked
        // up by that tag through the fragment manager.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, fragment, "DownloadedListFragment")
            .commit()

        toolbar.setTitle(R.string.downloaded)
        toolbar.setNavigationIcon(R.drawable.ic_back)

        setToolbarColor(R.color.colorPrimary)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home item only triggers finish(); the call still falls through to the superclass
            // for every item.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
