// Stand-in for the maker's ad SDK dialog that shows a native interstitial: its layout goes into parent.
package adsdk.interstitial

import adsdk.loader.item.AdItem
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fungame.advertisingsdk.adsdk.view.CombinationAdLayout

class AdDialog(activity: Activity) : Dialog(activity), DialogInterface.OnDismissListener {
    var item: AdItem? = null
    var layout: CombinationAdLayout? = null
    val parent: ViewGroup = FrameLayout(activity)

    fun display() {
        setContentView(parent)
        show()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        item?.release()
    }
}
