package com.elnoro.stompbox

/**
 * The name can be reassigned, and soundID stays null until it is set.
 */
class PRSampler(var name: String) {

    // Optional property for soundID, to be assigned later
    var soundID: Int? = null
}
