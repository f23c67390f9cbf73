/*
 * Host stand-in for the audio device's output properties: a device reports its output sample rate
 * and frames per buffer, which Robolectric's AudioManager leaves null. Registered for every test
 * and the start in robolectric.properties.
 */
package com.elnoro.stompbox;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowDeviceAudioManager extends ShadowAudioManager {
    @Implementation
    protected String getProperty(String key) {
        if (AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key)) {
            return "48000";
        }
        if (AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER.equals(key)) {
            return "192";
        }
        return null;
    }
}
