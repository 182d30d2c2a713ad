// Stand-in for the maker's ad SDK close button handler: it closes the ad dialog.
package adsdk.interstitial

import android.view.View

class AdCloseListener(private val dialog: AdDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
