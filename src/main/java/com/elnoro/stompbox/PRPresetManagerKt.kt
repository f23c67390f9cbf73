package com.elnoro.stompbox

/**
 * A single shared instance, used by PRPresetActivity through presetManager.
 */
var presetManager = PRPresetManager()
