// Stand-in for the maker's ad SDK: the callback an ad slot reports its show, close, reward and failure to.
package adsdk

abstract class AdCallback {
    open fun onShowed() {}
    open fun onClosed() {}
    open fun onRewarded() {}
    open fun onFailed() {}
}
