/*
 * A bottom sheet that shows a result's cover, the author's avatar and name, and a description,
 * with a single download card. setData must be called before the view is created, because
 * onViewCreated reads the model and callback at that point. Without a model the images get no URL
 * and the texts are cleared. Tapping the card reports the choice, dismisses the sheet and logs a
 * click, and every dismissal runs the dismiss callback.
 */
package mi.tiktokloader.ui.home.checkpanel

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import bility.red.downloader.R
import mi.tiktokloader.ViewIds
import mi.tiktokloader.analytics.Analytics
import mi.tiktokloader.dialog.BaseBottomSheetFragment
import mi.tiktokloader.ext.DensityUtils
import mi.tiktokloader.utils.ImageLoader

class CheckingResultPanelFragment : BaseBottomSheetFragment() {

    private var resultModel: CheckingResultModel? = null
    private var selectedCallback: ((Boolean) -> Unit)? = null

    override fun getContentView(): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_result_check_view, null)
    }

    fun setData(checkingResultModel: CheckingResultModel, selectedCallback: (Boolean) -> Unit) {
        this.resultModel = checkingResultModel
        this.selectedCallback = selectedCallback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("check_result_show")

        val context = requireContext()
        val icon = requireView().findViewById<ImageView>(ViewIds.cover)
        ImageLoader.loadImage(context, icon, resultModel?.videoCover
                ?: "", DensityUtils.dp2px(5).toInt())

        val author_thumb = requireView().findViewById<ImageView>(ViewIds.avatar)
        ImageLoader.loadCroppedImage(context,author_thumb, resultModel?.avatar ?: "")

        val author_name = requireView().findViewById<TextView>(ViewIds.author_name)
        author_name.text = resultModel?.nickname

        val desc = requireView().findViewById<TextView>(ViewIds.desc)
        desc.text = resultModel?.desc

        val card_thumb_pro = requireView().findViewById<CardView>(ViewIds.card_thumb_pro)
        card_thumb_pro.visibility = View.VISIBLE

        val downloader_btn = requireView().findViewById<TextView>(ViewIds.downloader_btn)
        downloader_btn.text=resources.getString(R.string.no_watermark_text)

        card_thumb_pro.setOnClickListener {
            // The callback runs before the dismiss. It always passes true, the no-watermark
            // choice, which matches the with_water_mark false flag logged below.
            selectedCallback?.invoke(true)

            dismissSafely()

            Analytics.logEvent("check_result_click"){
                putBoolean("with_water_mark", false)
            }
        }



    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs the caller's hook first, for any kind of dismissal, including the card tap.
        dismissCallback?.invoke()
        super.onDismiss(dialog)
    }

    private var dismissCallback: (() -> Unit)? = null
    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    private fun dismissSafely() {
        try {
            // Allowing state loss keeps a dismiss after the host has saved its state from
            // throwing. Any other exception is printed and ignored.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
