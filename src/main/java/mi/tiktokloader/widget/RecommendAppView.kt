/*
 * Shows a five-column grid of fixed recommended apps and opens the tapped one through its URI
 * scheme. The init block fills the list from string resources during construction. onFinishInflate
 * then inflates the child layout and wires a RecyclerView whose adapter gets that list. Clicks go
 * to openSchema, and child views are found through a small id cache.
 */
package mi.tiktokloader.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bility.red.downloader.R
import com.safedk.android.utils.Logger
import mi.tiktokloader.BaseApplication
import mi.tiktokloader.ViewIds

class RecommendAppView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : RelativeLayout(
    context, attrs) {
  private val recommendApps = arrayListOf<RecommendApp>()
  /**
   * A read-only view of the same list, not a copy.
   */
  val data: List<RecommendApp>
    get() = recommendApps

  override fun onFinishInflate() {
    super.onFinishInflate()
    inflate(context, R.layout.widget_recommon_app_list, this)
    val appListView = findCachedView(ViewIds.recommendAppList) as RecyclerView
    appListView.layoutManager = GridLayoutManager(context, 5)
    val appListAdapter = RecommendAppListAdapter(context).also {
      it.setNewData(recommendApps)
      // A position outside the list gives null, so nothing is opened.
      it.setOnItemClickListener { _, _, position ->
        recommendApps.getOrNull(position)?.schema?.let(::openSchema)
      }
    }
    appListView.adapter = appListAdapter
  }

  private val viewCache = mutableMapOf<Int, View>()
  /**
   * Only found views are cached; a missing id is searched again on every call.
   */
  fun findCachedView(id: Int): View? = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }


  /**
   * Runs in the constructor after recommendApps is set up above it. The four entries therefore
   * exist before onFinishInflate hands the list to the adapter.
   */
  init {
    val xhs = BaseApplication.instance.resources.getString(R.string.app_xhs)
    recommendApps.add(
        RecommendApp(R.drawable.ic_recom_xhs, xhs, "xhsdiscover://home"))
    val dy = BaseApplication.instance.resources.getString(R.string.app_dy)
    recommendApps.add(
        RecommendApp(R.drawable.ic_recom_dy, dy, "snssdk1128://aweme/"))
    val ks = BaseApplication.instance.resources.getString(R.string.app_ks)
    recommendApps.add(
        RecommendApp(R.drawable.ic_recom_ks, ks, "kwai://home"))
    val wb = BaseApplication.instance.resources.getString(R.string.app_wb)
    recommendApps.add(
        RecommendApp(R.drawable.ic_recom_wb, wb, "sinaweibo://gotohome"))
  }

  private fun openSchema(schema: String) {
    try {
      if (BaseApplication.instance.packageName != null) {
        val uri = Uri.parse(schema)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK lets the start succeed from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivityLogged(context, intent)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  companion object {
    // Logs the call, then starts the activity if an intent is given
    @JvmStatic
    fun startActivityLogged(context: Context, intent: Intent?) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
      if (intent == null) {
        return
      }
      context.startActivity(intent)
    }
  }
}
