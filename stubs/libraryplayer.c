/*
 * Stand-in for "libraryplayer", the native audio engine behind com.minevan.mylibrary.PlayerJNI.
 * The device-level engine is not part of this project; this small JNI library takes its place so
 * that PlayerJNI can run on a build or test machine. It keeps the PCM data of each WAV loaded into
 * a slot (a buffer that is not a RIFF/WAVE file with PCM data is refused) and records the stream
 * settings and each slot's trigger, stop and gain. It plays no sound.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SLOT_COUNT 64

typedef struct {
    unsigned char *data;
    int length;
    int channels;
    int sampleRate;
    int bitsPerSample;
    float volume;
    float gain;
    int loopDelay;
    int playing;
    int triggers;
} Slot;

static Slot slots[SLOT_COUNT];
static int defaultSampleRate = 48000;
static int defaultFramesPerBurst = 192;
static int streamType = -1;
static int streamStarted = 0;

static unsigned int readLe(const unsigned char *p, int bytes) {
    unsigned int v = 0;
    for (int i = bytes - 1; i >= 0; i--) v = (v << 8) | p[i];
    return v;
}

static Slot *slotAt(int num) {
    return (num >= 0 && num < SLOT_COUNT) ? &slots[num] : NULL;
}

JNIEXPORT void JNICALL Java_com_minevan_mylibrary_PlayerJNI_setDefaultStreamValues(JNIEnv *env, jobject self, jint sampleRate, jint framesPerBurst) {
    defaultSampleRate = sampleRate;
    defaultFramesPerBurst = framesPerBurst;
}

JNIEXPORT void JNICALL Java_com_minevan_mylibrary_PlayerJNI_setupAudioStreamNative(JNIEnv *env, jobject self, jint type) {
    streamType = type;
}

JNIEXPORT void JNICALL Java_com_minevan_mylibrary_PlayerJNI_startAudioStreamNative(JNIEnv *env, jobject self) {
    if (streamType >= 0) streamStarted = 1;
}

JNIEXPORT jint JNICALL Java_com_minevan_mylibrary_PlayerJNI_startNative(JNIEnv *env, jobject self) {
    if (streamType < 0) return -1;
    streamStarted = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_minevan_mylibrary_PlayerJNI_stopNative(JNIEnv *env, jobject self) {
    if (!streamStarted) return -1;
    streamStarted = 0;
    for (int i = 0; i < SLOT_COUNT; i++) slots[i].playing = 0;
    return 0;
}

/* Accepts a RIFF/WAVE buffer whose fmt chunk is PCM (1) or float (3) and that has a data chunk. */
JNIEXPORT jboolean JNICALL Java_com_minevan_mylibrary_PlayerJNI_loadWavAssetNative(JNIEnv *env, jobject self, jbyteArray buffer, jint num, jfloat volume, jint loopDelay) {
    Slot *slot = slotAt(num);
    if (slot == NULL || buffer == NULL) return JNI_FALSE;
    jsize size = (*env)->GetArrayLength(env, buffer);
    if (size < 12) return JNI_FALSE;
    unsigned char *bytes = malloc(size);
    (*env)->GetByteArrayRegion(env, buffer, 0, size, (jbyte *) bytes);
    jboolean ok = JNI_FALSE;
    if (memcmp(bytes, "RIFF", 4) == 0 && memcmp(bytes + 8, "WAVE", 4) == 0) {
        int format = 0, channels = 0, rate = 0, bits = 0;
        long pos = 12;
        while (pos + 8 <= size) {
            unsigned int chunkSize = readLe(bytes + pos + 4, 4);
            const unsigned char *body = bytes + pos + 8;
            if (memcmp(bytes + pos, "fmt ", 4) == 0 && chunkSize >= 16 && pos + 8 + 16 <= size) {
                format = readLe(body, 2);
                channels = readLe(body + 2, 2);
                rate = readLe(body + 4, 4);
                bits = readLe(body + 14, 2);
            } else if (memcmp(bytes + pos, "data", 4) == 0 && (format == 1 || format == 3) && channels > 0) {
                long length = size - (pos + 8);
                if (chunkSize < length) length = chunkSize;
                free(slot->data);
                slot->data = malloc(length > 0 ? length : 1);
                memcpy(slot->data, body, length);
                slot->length = (int) length;
                slot->channels = channels;
                slot->sampleRate = rate;
                slot->bitsPerSample = bits;
                slot->volume = volume;
                slot->gain = 1.0f;
                slot->loopDelay = loopDelay;
                slot->playing = 0;
                slot->triggers = 0;
                ok = JNI_TRUE;
                break;
            }
            pos += 8 + chunkSize + (chunkSize & 1);
        }
    }
    free(bytes);
    return ok;
}

JNIEXPORT void JNICALL Java_com_minevan_mylibrary_PlayerJNI_unloadWavAssetsNative(JNIEnv *env, jobject self) {
    for (int i = 0; i < SLOT_COUNT; i++) {
        free(slots[i].data);
        memset(&slots[i], 0, sizeof(Slot));
    }
}

JNIEXPORT void JNICALL Java_com_minevan_mylibrary_PlayerJNI_trigger(JNIEnv *env, jobject self, jint num) {
    Slot *slot = slotAt(num);
    if (slot != NULL && slot->data != NULL && streamStarted) {
        slot->playing = 1;
        slot->triggers++;
    }
}

JNIEXPORT void JNICALL Java_com_minevan_mylibrary_PlayerJNI_triggerStop(JNIEnv *env, jobject self, jint num) {
    Slot *slot = slotAt(num);
    if (slot != NULL) slot->playing = 0;
}

JNIEXPORT void JNICALL Java_com_minevan_mylibrary_PlayerJNI_setGain(JNIEnv *env, jobject self, jint num, jfloat gain) {
    Slot *slot = slotAt(num);
    if (slot != NULL) slot->gain = gain;
}
