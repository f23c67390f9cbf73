/*
 * Host stand-in for SoundPool loading from a file descriptor (an asset): as on a device, each load
 * gets its own sound id, recorded by Robolectric's SoundPool shadow under the path "fd:<offset>".
 * Plays are taken from any thread, as on a device: the app plays each hit on a thread of its own,
 * and Robolectric records plays in a plain list, so recording is synchronized.
 * Registered for every test and the start in robolectric.properties.
 */
package com.elnoro.stompbox;

import android.media.SoundPool;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class ShadowDeviceSoundPool extends ShadowSoundPool {
    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        return load("fd:" + offset, priority);
    }

    @Implementation
    protected synchronized int _play(
            int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        return super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
    }
}
