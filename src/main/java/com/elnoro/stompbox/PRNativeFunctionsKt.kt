package com.elnoro.stompbox

/**
 * Top-level instance the audio engine uses for its native calls.
 */
var nativeFunctions = PRNativeFunctions()
