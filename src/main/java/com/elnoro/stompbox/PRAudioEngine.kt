/*
 * Drives drum audio playback through a native engine and a SoundPool kept beside it.
 * setDefaultStreamValues passes the device output settings to the native side. startEngine starts
 * the native engine with the asset manager, rebuilds the SoundPool, and then picks one of the two
 * sources from a stored user flag. MediaPlayer is used separately to play one-off showcase clips
 * read from assets.
 */
package com.elnoro.stompbox

import android.content.Context
import android.content.res.AssetManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build

var audioEngine = PRAudioEngine()

class PRAudioEngine {
    // Null until resetSoundPool first runs; after that, each reset releases the old pool and
    // replaces it.
    var soundPool:SoundPool? = null
    // Holds SOUNDPOOL until startEngine reads the stored flag.
    var soundSourceMode:SoundSourceMode = SoundSourceMode.SOUNDPOOL

    internal fun setDefaultStreamValues(context: Context) {

        // pass the device's native output sample rate and buffer size to the native engine
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val myAudioMgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val nativeParam = myAudioMgr
                    .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
            // The property is a decimal string, e.g. "48000" becomes 48000 Hz.
            val sampleRate = Integer.parseInt(nativeParam)
            val nativeParam2 = myAudioMgr
                    .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)
            // Frames per buffer, e.g. "192", is passed as the native burst size.
            val framesPerBurst = Integer.parseInt(nativeParam2)
            nativeFunctions.native_setDefaultStreamValues(
                    sampleRate, framesPerBurst)
        }
    }

    fun startEngine(assetManager:AssetManager) {
        nativeFunctions.native_startEngine(assetManager)

        // start soundpool anyway
        resetSoundPool()

        // load this flag at runtime and select eiter soundpool or oboe
        soundSourceMode = if (UserDefaults.bool("regularLatency") == true) {
            // The == true test picks SoundPool only for true; any other result, null included,
            // picks OBOE.
            println("pwd will select soundpool")
            SoundSourceMode.SOUNDPOOL
        }
        else {
            println("pwd will select OBOE")
            SoundSourceMode.OBOE
        }
    }

    fun resetSoundPool() {
        val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()

        // Releasing the previous pool frees its loaded sounds before the replacement is built.
        soundPool?.release()
        // At most ten sounds play at once; starting another stops a lower-priority stream.
        soundPool = SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(10)
                .build()
    }

    fun stopEngine() {
        nativeFunctions.native_onStop()
    }

    // Each call creates its own MediaPlayer, so calls that overlap play their clips at the same
    // time.
    fun playShowcase(fileName:String, type:String?) {
        val mediaPlayer = MediaPlayer()
        try {
            println("pwd will play filename: $fileName")
            val descriptor = MyApplication.appContext?.assets?.openFd(fileName)
            println("pwd descriptor: $descriptor")
            // If appContext is null the descriptor is null, no source is set, and prepare throws
            // into the catch block.
            if (descriptor != null) {
                mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            }
            // The player keeps its own reference to the data, so the asset descriptor can be
            // closed once setDataSource returns.
            descriptor?.close()
            mediaPlayer.prepare()
            // The player is released once the sound has played.
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()

        } catch (exception:Exception) {
            // Any failure, such as a missing asset, is logged, the player is released, and nothing
            // plays.
            exception.printStackTrace()
            mediaPlayer.release()
        }
    }
}
