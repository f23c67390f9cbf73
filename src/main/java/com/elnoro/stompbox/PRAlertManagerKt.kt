package com.elnoro.stompbox

/**
 * PRAlertManager holds no state, so one top-level instance serves every caller.
 */
var alertsManager = PRAlertManager()
