/*
 * Stand-in for the maker's libsoundfx (the JNI library behind com.welnedor.soundfx.SoundFX), which
 * can't be had here. It keeps two effect chains (insert/update/remove/swap and the "ap" chain of
 * insertAp/updateAp) and runs interleaved stereo float samples through them by plain rules:
 *   type 1  gain       parameter "gain"   in dB        (samples times 10^(dB/20))
 *   type 2  low-pass   parameter "cutoff" in Hz        (2nd-order biquad, Q 0.707)
 *   type 3  high-pass  parameter "cutoff" in Hz        (2nd-order biquad, Q 0.707)
 * Other types pass the sound through. Parameters are read by key from SoundFXParamValue.getKey()
 * and getValue(). Built as libsoundfx.so and found through java.library.path.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_EFFECTS 16

typedef struct {
    int type, enable;
    double gain, cutoff, mul;
    double b0, b1, b2, a1, a2;
    double z[2][2]; /* per channel: x1, x2 as direct form II transposed state */
} Effect;

typedef struct {
    int count;
    Effect fx[MAX_EFFECTS];
} Chain;

typedef struct {
    int sampleRate;
    Chain main, ap;
} Engine;

static Engine *engine(jlong handle) { return (Engine *) (intptr_t) handle; }

static void design(Effect *e, int sampleRate) {
    memset(e->z, 0, sizeof e->z);
    e->mul = pow(10.0, e->gain / 20.0);
    if (e->type != 2 && e->type != 3) return;
    double fc = e->cutoff;
    if (fc < 10) fc = 10;
    if (fc > sampleRate * 0.45) fc = sampleRate * 0.45;
    double w = 2 * M_PI * fc / sampleRate, c = cos(w), alpha = sin(w) / (2 * 0.7071067811865476);
    double a0 = 1 + alpha;
    if (e->type == 2) {
        e->b0 = (1 - c) / 2 / a0; e->b1 = (1 - c) / a0; e->b2 = e->b0;
    } else {
        e->b0 = (1 + c) / 2 / a0; e->b1 = -(1 + c) / a0; e->b2 = e->b0;
    }
    e->a1 = -2 * c / a0;
    e->a2 = (1 - alpha) / a0;
}

/* Reads "gain" and "cutoff" from the SoundFXParamValue[]; keys it doesn't know are left alone. */
static void readParams(JNIEnv *env, Effect *e, jobjectArray values, jint length) {
    jclass cls = (*env)->FindClass(env, "com/welnedor/soundfx/config/SoundFXParamValue");
    jmethodID getKey = (*env)->GetMethodID(env, cls, "getKey", "()Ljava/lang/String;");
    jmethodID getValue = (*env)->GetMethodID(env, cls, "getValue", "()Ljava/lang/String;");
    for (jint i = 0; values != NULL && i < length; i++) {
        jobject v = (*env)->GetObjectArrayElement(env, values, i);
        jstring key = (jstring) (*env)->CallObjectMethod(env, v, getKey);
        jstring value = (jstring) (*env)->CallObjectMethod(env, v, getValue);
        if (key != NULL && value != NULL) {
            const char *k = (*env)->GetStringUTFChars(env, key, NULL);
            const char *s = (*env)->GetStringUTFChars(env, value, NULL);
            if (strcmp(k, "gain") == 0) e->gain = atof(s);
            else if (strcmp(k, "cutoff") == 0) e->cutoff = atof(s);
            (*env)->ReleaseStringUTFChars(env, value, s);
            (*env)->ReleaseStringUTFChars(env, key, k);
        }
        (*env)->DeleteLocalRef(env, v);
    }
}

static jint insertInto(JNIEnv *env, Engine *g, Chain *c, jint index, jint type, jobjectArray values, jint length) {
    if (g == NULL || c->count >= MAX_EFFECTS) return -1;
    if (index < 0 || index > c->count) index = c->count;
    memmove(&c->fx[index + 1], &c->fx[index], (c->count - index) * sizeof(Effect));
    Effect *e = &c->fx[index];
    memset(e, 0, sizeof *e);
    e->type = type;
    e->enable = 1;
    readParams(env, e, values, length);
    design(e, g->sampleRate);
    c->count++;
    return index;
}

static jint updateIn(JNIEnv *env, Engine *g, Chain *c, jint index, jboolean enable, jobjectArray values, jint length) {
    if (g == NULL || index < 0 || index >= c->count) return -1;
    Effect *e = &c->fx[index];
    e->enable = enable;
    readParams(env, e, values, length);
    design(e, g->sampleRate);
    return index;
}

static float run(Chain *c, int channel, float x) {
    for (int i = 0; i < c->count; i++) {
        Effect *e = &c->fx[i];
        if (!e->enable) continue;
        if (e->type == 1) {
            x = (float) (x * e->mul);
        } else if (e->type == 2 || e->type == 3) {
            double *z = e->z[channel];
            double y = e->b0 * x + z[0];
            z[0] = e->b1 * x - e->a1 * y + z[1];
            z[1] = e->b2 * x - e->a2 * y;
            x = (float) y;
        }
    }
    return x;
}

JNIEXPORT jlong JNICALL Java_com_welnedor_soundfx_SoundFX_init(JNIEnv *env, jobject self, jint sampleRate) {
    Engine *g = calloc(1, sizeof(Engine));
    if (g == NULL) return 0;
    g->sampleRate = sampleRate > 0 ? sampleRate : 44100;
    return (jlong) (intptr_t) g;
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_clear(JNIEnv *env, jobject self, jlong handle) {
    free(engine(handle));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_clearEffects(JNIEnv *env, jobject self, jlong handle) {
    engine(handle)->main.count = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_clearApEffects(JNIEnv *env, jobject self, jlong handle) {
    engine(handle)->ap.count = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_flush(JNIEnv *env, jobject self, jlong handle) {
    Engine *g = engine(handle);
    for (int i = 0; i < g->main.count; i++) memset(g->main.fx[i].z, 0, sizeof g->main.fx[i].z);
    for (int i = 0; i < g->ap.count; i++) memset(g->ap.fx[i].z, 0, sizeof g->ap.fx[i].z);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_insert(JNIEnv *env, jobject self, jlong handle, jint index, jint type, jobjectArray values, jint length) {
    return insertInto(env, engine(handle), &engine(handle)->main, index, type, values, length);
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_insertAp(JNIEnv *env, jobject self, jlong handle, jint index, jint type, jobjectArray values, jint length) {
    return insertInto(env, engine(handle), &engine(handle)->ap, index, type, values, length);
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_update(JNIEnv *env, jobject self, jlong handle, jint index, jboolean enable, jobjectArray values, jint length) {
    return updateIn(env, engine(handle), &engine(handle)->main, index, enable, values, length);
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_updateAp(JNIEnv *env, jobject self, jlong handle, jint index, jboolean enable, jobjectArray values, jint length) {
    return updateIn(env, engine(handle), &engine(handle)->ap, index, enable, values, length);
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_remove(JNIEnv *env, jobject self, jlong handle, jint index) {
    Chain *c = &engine(handle)->main;
    if (index < 0 || index >= c->count) return -1;
    memmove(&c->fx[index], &c->fx[index + 1], (c->count - index - 1) * sizeof(Effect));
    c->count--;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_swap(JNIEnv *env, jobject self, jlong handle, jint index1, jint index2) {
    Chain *c = &engine(handle)->main;
    if (index1 < 0 || index2 < 0 || index1 >= c->count || index2 >= c->count) return -1;
    Effect t = c->fx[index1];
    c->fx[index1] = c->fx[index2];
    c->fx[index2] = t;
    return 0;
}

/*
 * The callers pass (input, output, 0, sampleCount): samples [offset, offset + count) of interleaved
 * stereo go through the main chain, then the ap chain, into output. Returns the samples written.
 */
JNIEXPORT jint JNICALL Java_com_welnedor_soundfx_SoundFX_process(JNIEnv *env, jobject self, jlong handle, jfloatArray input, jfloatArray output, jint offset, jint count) {
    Engine *g = engine(handle);
    jsize n = (*env)->GetArrayLength(env, input);
    if ((*env)->GetArrayLength(env, output) < n) n = (*env)->GetArrayLength(env, output);
    if (offset < 0 || count <= 0 || offset >= n) return 0;
    if (count > n - offset) count = n - offset;
    jfloat *in = (*env)->GetFloatArrayElements(env, input, NULL);
    jfloat *out = (*env)->GetFloatArrayElements(env, output, NULL);
    for (jint i = offset; i < offset + count; i++) {
        int channel = (i - offset) & 1;
        out[i] = run(&g->ap, channel, run(&g->main, channel, in[i]));
    }
    (*env)->ReleaseFloatArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, output, out, 0);
    return count;
}
