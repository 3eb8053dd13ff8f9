/*
 * libNativeImageProcessor: the pixel work of the photo filters, for
 * com.dalladex.passportphotomaker.CustomPassport.FilterUtils.NativeImageProcessor.
 * Every function edits an int[] of ARGB pixels in place, keeping alpha.
 */
#include <jni.h>

#define JNI_NAME(name) Java_com_dalladex_passportphotomaker_CustomPassport_FilterUtils_NativeImageProcessor_##name

/* Per-pixel operation on the colour channels (0..255, may leave the range). */
typedef void (*ChannelFn)(float *rgb, const float *args);

static int clamp(float v) {
    return v <= 0.0f ? 0 : v >= 255.0f ? 255 : (int) (v + 0.5f);
}

static void for_each_pixel(JNIEnv *env, jintArray pixels, ChannelFn fn, const float *args) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (px == NULL) return;
    for (jsize k = 0; k < n; k++) {
        unsigned int c = (unsigned int) px[k];
        float rgb[3] = {(float) ((c >> 16) & 255), (float) ((c >> 8) & 255), (float) (c & 255)};
        fn(rgb, args);
        px[k] = (jint) ((c & 0xFF000000u) | ((unsigned int) clamp(rgb[0]) << 16)
                | ((unsigned int) clamp(rgb[1]) << 8) | (unsigned int) clamp(rgb[2]));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
}

static void add_fn(float *rgb, const float *a) {
    for (int i = 0; i < 3; i++) rgb[i] += a[0];
}

static void contrast_fn(float *rgb, const float *a) {
    for (int i = 0; i < 3; i++) rgb[i] = (rgb[i] - 128.0f) * a[0] + 128.0f;
}

static void saturation_fn(float *rgb, const float *a) {
    float lum = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
    for (int i = 0; i < 3; i++) rgb[i] = lum + (rgb[i] - lum) * a[0];
}

/* a = {red, green, blue, amount}: mix towards that colour. */
static void tint_fn(float *rgb, const float *a) {
    for (int i = 0; i < 3; i++) rgb[i] += (a[i] - rgb[i]) * a[3];
}

static void scale_fn(float *rgb, const float *a) {
    for (int i = 0; i < 3; i++) rgb[i] *= a[i];
}

JNIEXPORT void JNICALL JNI_NAME(brightness)(JNIEnv *env, jclass cls, jintArray pixels, jint amount) {
    float a[1] = {(float) amount};
    for_each_pixel(env, pixels, add_fn, a);
}

JNIEXPORT void JNICALL JNI_NAME(contrast)(JNIEnv *env, jclass cls, jintArray pixels, jfloat factor) {
    float a[1] = {factor};
    for_each_pixel(env, pixels, contrast_fn, a);
}

JNIEXPORT void JNICALL JNI_NAME(saturation)(JNIEnv *env, jclass cls, jintArray pixels, jfloat factor) {
    float a[1] = {factor};
    for_each_pixel(env, pixels, saturation_fn, a);
}

JNIEXPORT void JNICALL JNI_NAME(tint)(JNIEnv *env, jclass cls, jintArray pixels, jint rgb, jfloat amount) {
    float a[4] = {(float) ((rgb >> 16) & 255), (float) ((rgb >> 8) & 255), (float) (rgb & 255), amount};
    for_each_pixel(env, pixels, tint_fn, a);
}

JNIEXPORT void JNICALL JNI_NAME(scaleChannels)(JNIEnv *env, jclass cls, jintArray pixels,
                                               jfloat red, jfloat green, jfloat blue) {
    float a[3] = {red, green, blue};
    for_each_pixel(env, pixels, scale_fn, a);
}

/* Darkens by amount * (distance from centre)^2, where a corner is at distance 1. */
JNIEXPORT void JNICALL JNI_NAME(vignette)(JNIEnv *env, jclass cls, jintArray pixels,
                                          jint width, jint height, jfloat amount) {
    if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, pixels) < (jsize) width * height) return;
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (px == NULL) return;
    float cx = width / 2.0f, cy = height / 2.0f;
    for (jint y = 0; y < height; y++) {
        for (jint x = 0; x < width; x++) {
            float dx = (x + 0.5f - cx) / cx, dy = (y + 0.5f - cy) / cy;
            float f = 1.0f - amount * (dx * dx + dy * dy) / 2.0f;
            unsigned int c = (unsigned int) px[y * width + x];
            px[y * width + x] = (jint) ((c & 0xFF000000u) | ((unsigned int) clamp(((c >> 16) & 255) * f) << 16)
                    | ((unsigned int) clamp(((c >> 8) & 255) * f) << 8) | (unsigned int) clamp((c & 255) * f));
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
}
