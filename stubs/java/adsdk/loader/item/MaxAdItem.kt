// Stand-in for the maker's ad SDK item wrapping an AppLovin MAX interstitial.
package adsdk.loader.item

class MaxAdItem(val ad: MaxAd)
