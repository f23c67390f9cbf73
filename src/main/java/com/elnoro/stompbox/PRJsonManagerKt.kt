package com.elnoro.stompbox

/**
 * Stateless helper kept as one top-level instance.
 */
var jsonManager = PRJsonManager()
