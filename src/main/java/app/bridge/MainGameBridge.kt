/*
 * Adds nothing to GameBridge; BridgeImpl implements it through this type.
 */
package app.bridge

interface MainGameBridge : GameBridge {
}
