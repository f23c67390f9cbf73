/*
 * In-app event names; each name becomes a broadcast action string.
 */
package com.elnoro.stompbox

enum class NotificationType {
    loginResponse,
    didUpdateBeat,
    didResetBeat,
    didFinishLoadingPreset,
    shouldUpdateDrumkitStyle,
    didUpdateStoreSettings
}
