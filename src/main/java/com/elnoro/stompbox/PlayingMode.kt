package com.elnoro.stompbox

enum class PlayingMode {
    SITTING, // cymbal / kick unified
    STANDING // foot / cymbal / kick separate
}
