/*
 * Sample data holder with fixed defaults, serialized with Gson in PRPlayground.
 */
package com.elnoro.stompbox

class PRPreset {
    var value1 = 1
    var value2 = "abc"
    var value3 = intArrayOf(1, 2, 3, 4, 5)
}
