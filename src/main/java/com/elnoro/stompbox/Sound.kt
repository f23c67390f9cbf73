/*
 * Mutable holder for a sound's type, two file names and PRO flag.
 */
package com.elnoro.stompbox

class Sound {
    var type = 1
    var fileName1 = "abc"
    var fileName2 = "abc"
    var isPRO: Boolean = false
}
