/*
 * Stand-in for the app's native-lib, its low-latency (Oboe) audio engine, which needs an Android
 * device's audio output. This host library keeps what PRNativeFunctions hands it: the stream
 * values, whether the engine is started, and the file loaded into each of the 8 sample slots.
 * A tap on a loaded slot of a started engine stands for the sound: it prints one line naming the
 * slot and its file. A tap on an empty slot plays nothing.
 */
#include <jni.h>
#include <stdio.h>

enum { KICK1, KICK2, SNARE1, SNARE2, CYMBAL1, CYMBAL2, CYMBAL_OPEN1, CYMBAL_OPEN2, SLOTS };

static const char *slotNames[SLOTS] = {
    "kick1", "kick2", "snare1", "snare2", "cymbal1", "cymbal2", "cymbalOpen1", "cymbalOpen2"
};
static char slotFiles[SLOTS][512];
static int isStarted;
static int sampleRate;
static int framesPerBurst;

static void load(JNIEnv *env, int slot, jstring fileName) {
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    snprintf(slotFiles[slot], sizeof slotFiles[slot], "%s", name);
    (*env)->ReleaseStringUTFChars(env, fileName, name);
}

static void tap(int slot) {
    if (isStarted && slotFiles[slot][0] != '\0') {
        printf("native-lib plays %s: %s (%d Hz, %d frames per burst)\n",
               slotNames[slot], slotFiles[slot], sampleRate, framesPerBurst);
        fflush(stdout);
    }
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_elnoro_stompbox_PRNativeFunctions_native_1##name
#define TAP(name, slot) NATIVE(tap##name)(JNIEnv *env, jobject self) { tap(slot); }
#define LOAD(name, slot) NATIVE(load##name)(JNIEnv *env, jobject self, jstring fileName) { load(env, slot, fileName); }

NATIVE(setDefaultStreamValues)(JNIEnv *env, jobject self, jint defaultSampleRate, jint defaultFramesPerBurst) {
    sampleRate = defaultSampleRate;
    framesPerBurst = defaultFramesPerBurst;
}

NATIVE(startEngine)(JNIEnv *env, jobject self, jobject assetManager) { isStarted = 1; }

NATIVE(onStop)(JNIEnv *env, jobject self) { isStarted = 0; }

TAP(Kick1, KICK1)
TAP(Kick2, KICK2)
TAP(Snare1, SNARE1)
TAP(Snare2, SNARE2)
TAP(Cymbal1, CYMBAL1)
TAP(Cymbal2, CYMBAL2)
TAP(CymbalOpen1, CYMBAL_OPEN1)
TAP(CymbalOpen2, CYMBAL_OPEN2)
LOAD(Kick1, KICK1)
LOAD(Kick2, KICK2)
LOAD(Snare1, SNARE1)
LOAD(Snare2, SNARE2)
LOAD(Cymbal1, CYMBAL1)
LOAD(Cymbal2, CYMBAL2)
LOAD(CymbalOpen1, CYMBAL_OPEN1)
LOAD(CymbalOpen2, CYMBAL_OPEN2)

JNIEXPORT jstring JNICALL Java_com_elnoro_stompbox_PRNativeFunctions_native_1stringFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "Stand-in audio engine (no device audio)");
}
