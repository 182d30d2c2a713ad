// Stand-in for the maker's ad SDK gesture listener of a GestureControl.
package adsdk.util

import android.view.GestureDetector

class GestureHandler(val control: GestureControl) : GestureDetector.SimpleOnGestureListener()
