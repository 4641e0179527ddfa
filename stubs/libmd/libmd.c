/*
 * Stand-in for the device protocol engine (libmd), loaded by com.ixtario.telrilia.Libmd as
 * libnative.so. The real engine can't be had: this one speaks a plain framing of its own over the
 * BLE serial link and calls back the @Keep methods of the Libmd object given to mdInit. It asks
 * for the audio output's buffer size and sample rate but plays no sound.
 *
 * A frame is one byte of kind, then its values (16-bit values big-endian):
 *   device -> app, handed in by mdHandleConnEvent(1, bytes, n)
 *     0x01 status        u8: 0 coil off, 1 online, 2 handshake finished
 *     0x02 battery       u8: percent
 *     0x03 reading       s16 z, s16 vdi (the time comes from the clock)
 *     0x04 vibrate       u16: milliseconds
 *     0x05 ground balance (automatic) u8: value
 *     0x06 powered off
 *     0x07 error         u8: code
 *   app -> device, base64 through connWriteCallback
 *     0x10 hello, when the link comes up (mdHandleConnEvent(0, ...))
 *     0x11 keep-alive
 *     0x12 LED           u8: 0 off, 1 on
 *     0x13 power off
 *     0x14 get battery
 *     0x15 get phi start
 *     0x16 get resonance status
 * In demo mode (mdInit(true)) nothing is written: the stand-in answers its own commands as a
 * device would, from state it keeps. It comes online and finishes the handshake at the first
 * keep-alive after the link is up, sends a new reading with each keep-alive, loses one percent of
 * battery with each battery request and powers off when told to.
 */
#include <jni.h>
#include <stdint.h>
#include <time.h>

enum { STATUS = 1, BATTERY, READING, VIBRATE, GROUND_BALANCE, POWERED_OFF, ERROR };
enum { HELLO = 0x10, KEEP_ALIVE, LED, POWER_OFF, GET_BATTERY, GET_PHI_START, GET_RESONANCE_STATUS };
static const int frame_length[] = { 0, 2, 2, 5, 3, 2, 1, 2 };

static jobject libmd;
static int demo, suspended, led, battery, readings, greeting;
static int buffer_size, sample_rate;

static jmethodID method(JNIEnv *env, const char *name, const char *signature) {
    jclass cls = (*env)->GetObjectClass(env, libmd);
    jmethodID id = (*env)->GetMethodID(env, cls, name, signature);
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

static void call_int(JNIEnv *env, const char *name, int value) {
    (*env)->CallVoidMethod(env, libmd, method(env, name, "(I)V"), value);
}

static void reading(JNIEnv *env, int z, int vdi) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    (*env)->CallVoidMethod(env, libmd, method(env, "vdiHandlerCallback", "(DDD)V"),
                           now.tv_sec + now.tv_nsec / 1e9, (double) z, (double) vdi);
}

static int audio_property(JNIEnv *env, const char *name) {
    int value = (*env)->CallIntMethod(env, libmd, method(env, name, "()I"));
    if ((*env)->ExceptionCheck(env)) { /* no such property on this host: no audio output */
        (*env)->ExceptionClear(env);
        return 0;
    }
    return value;
}

static jboolean write_frame(JNIEnv *env, const uint8_t *frame, int n) {
    static const char digits[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char text[16];
    int i, o = 0;
    for (i = 0; i < n; i += 3) {
        uint32_t v = frame[i] << 16 | (i + 1 < n ? frame[i + 1] << 8 : 0) | (i + 2 < n ? frame[i + 2] : 0);
        text[o++] = digits[v >> 18 & 63];
        text[o++] = digits[v >> 12 & 63];
        text[o++] = i + 1 < n ? digits[v >> 6 & 63] : '=';
        text[o++] = i + 2 < n ? digits[v & 63] : '=';
    }
    text[o] = 0;
    jstring value = (*env)->NewStringUTF(env, text);
    jboolean written = (*env)->CallBooleanMethod(env, libmd,
            method(env, "connWriteCallback", "(Ljava/lang/String;)Z"), value);
    (*env)->DeleteLocalRef(env, value);
    return written;
}

static void demo_answer(JNIEnv *env, int kind, int value) {
    switch (kind) {
    case HELLO: greeting = 1; break;
    case KEEP_ALIVE:
        if (greeting) {
            greeting = 0;
            call_int(env, "devStatusHandlerCallback", 1);
            call_int(env, "devStatusHandlerCallback", 2);
        }
        readings++;
        reading(env, readings * 37 % 200 - 100, readings * 13 % 90);
        break;
    case LED: led = value; break;
    case POWER_OFF: (*env)->CallVoidMethod(env, libmd, method(env, "poweredOffCallback", "()V")); break;
    case GET_BATTERY:
        if (battery > 0) battery--;
        call_int(env, "batteryChargeCallback", battery);
        break;
    }
}

static jboolean command(JNIEnv *env, int kind, int value, int length) {
    if (!libmd || suspended) return JNI_FALSE;
    if (demo) {
        demo_answer(env, kind, value);
        return JNI_TRUE;
    }
    uint8_t frame[2] = { kind, value };
    return write_frame(env, frame, length);
}

static jboolean device_frame(JNIEnv *env, const uint8_t *b, int n) {
    if (n < 1 || b[0] < STATUS || b[0] > ERROR || n < frame_length[b[0]]) return JNI_FALSE;
    switch (b[0]) {
    case STATUS: call_int(env, "devStatusHandlerCallback", b[1]); break;
    case BATTERY: call_int(env, "batteryChargeCallback", b[1]); break;
    case READING: reading(env, (int16_t) (b[1] << 8 | b[2]), (int16_t) (b[3] << 8 | b[4])); break;
    case VIBRATE: call_int(env, "vibroHandlerCallback", b[1] << 8 | b[2]); break;
    case GROUND_BALANCE: call_int(env, "autoGbHandlerCallback", b[1]); break;
    case POWERED_OFF: (*env)->CallVoidMethod(env, libmd, method(env, "poweredOffCallback", "()V")); break;
    case ERROR: call_int(env, "errorHandlerCallback", b[1]); break;
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_ixtario_telrilia_Libmd_mdInit(JNIEnv *env, jobject self, jboolean demo_mode) {
    if (libmd) (*env)->DeleteGlobalRef(env, libmd);
    libmd = (*env)->NewGlobalRef(env, self);
    demo = demo_mode;
    suspended = led = readings = greeting = 0;
    battery = 100;
    buffer_size = audio_property(env, "getNativeBufSizeCallback");
    sample_rate = audio_property(env, "getNativeFsCallback");
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixtario_telrilia_Libmd_mdExit(JNIEnv *env, jobject self) {
    if (libmd && (*env)->IsSameObject(env, libmd, self)) {
        (*env)->DeleteGlobalRef(env, libmd);
        libmd = NULL;
    }
}

JNIEXPORT jboolean JNICALL Java_com_ixtario_telrilia_Libmd_mdHandleConnEvent(JNIEnv *env, jclass cls, jint event,
                                                                            jbyteArray value, jint length) {
    uint8_t frame[32];
    if (event == 0) return command(env, HELLO, 0, 1);
    if (event != 1 || !libmd || !value || length < 1 || length > (jint) sizeof frame) return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, value, 0, length, (jbyte *) frame);
    return device_frame(env, frame, length);
}

JNIEXPORT jboolean JNICALL Java_com_ixtario_telrilia_Libmd_mdTestFwFeature(JNIEnv *env, jclass cls, jint id) {
    return id == 1;
}

JNIEXPORT void JNICALL Java_com_ixtario_telrilia_Libmd_mdResume(JNIEnv *env, jclass cls) { suspended = 0; }

JNIEXPORT void JNICALL Java_com_ixtario_telrilia_Libmd_mdSuspend(JNIEnv *env, jclass cls) { suspended = 1; }

JNIEXPORT jboolean JNICALL Java_com_ixtario_telrilia_Libmd_mdSendKeepAlive(JNIEnv *env, jclass cls) {
    return command(env, KEEP_ALIVE, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_com_ixtario_telrilia_Libmd_mdSendSetLed(JNIEnv *env, jclass cls, jboolean enable) {
    return command(env, LED, enable, 2);
}

JNIEXPORT jboolean JNICALL Java_com_ixtario_telrilia_Libmd_mdSendPowerOff(JNIEnv *env, jclass cls) {
    return command(env, POWER_OFF, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_com_ixtario_telrilia_Libmd_mdSendGetPhiStart(JNIEnv *env, jclass cls) {
    return command(env, GET_PHI_START, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_com_ixtario_telrilia_Libmd_mdSendGetBatCharge(JNIEnv *env, jclass cls) {
    return command(env, GET_BATTERY, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_com_ixtario_telrilia_Libmd_mdSendGetResonanceStatus(JNIEnv *env, jclass cls) {
    return command(env, GET_RESONANCE_STATUS, 0, 1);
}
