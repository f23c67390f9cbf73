/*
 * Lists the two sound source modes, OBOE and SOUNDPOOL.
 */
package com.elnoro.stompbox

enum class SoundSourceMode {
    OBOE,
    SOUNDPOOL
}
