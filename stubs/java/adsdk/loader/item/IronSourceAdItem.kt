// Stand-in for the maker's ad SDK item wrapping an IronSource interstitial placement.
package adsdk.loader.item

class IronSourceAdItem(val ad: String)
