// Stand-in for the maker's ad SDK native ad layout: binding an ad keeps the item and puts the layout
// into its parent.
package com.fungame.advertisingsdk.adsdk.view

import adsdk.loader.item.AdItem
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class CombinationAdLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var item: AdItem? = null
    var enterViewId = 0

    fun bindAd(item: AdItem?, listener: Any?, parent: ViewGroup, enterViewId: Int) {
        this.item = item
        this.enterViewId = enterViewId
        parent.addView(this)
    }
}
