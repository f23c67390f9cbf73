package com.elnoro.stompbox

/**
 * One mutable top-level kit; reassigning it changes the kit for every reader.
 */
var currentDrumkit = PRDrumKit()
