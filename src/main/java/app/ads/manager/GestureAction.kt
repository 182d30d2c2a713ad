/*
 * An implementation of GestureControl.Action that adds no members of its own.
 */
package app.ads.manager

import adsdk.util.GestureControl

class GestureAction : GestureControl.Action
