package com.elnoro.stompbox

/**
 * Top-level engine instance shared by every caller in the package.
 */
var audioEngine = PRAudioEngine()
