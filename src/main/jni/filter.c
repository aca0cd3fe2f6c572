/*
 * The photo filter behind MainActivity.filter: it makes a photo look more vivid and real.
 * pixels are ARGB_8888, changed in place; alpha is kept and each channel clamped to 0..255.
 * params, in slider order (ctrl0..ctrl4; the defaults are 300, 200, 100, 120, 170):
 *   [0] local detail: each pixel's difference from its blurred neighbourhood is added again,
 *       times params[0] / 400 (0 is neutral).
 *   [1] neighbourhood size: the blur's radius is params[1] / 10000 of the image's longer side,
 *       at least one pixel, so a thumbnail previews what the full photo gets (no effect alone).
 *   [2] saturation: colours move away from grey by 1 + params[2] / 500 (0 is neutral).
 *   [3] contrast: values move away from mid-grey by params[3] / 100 (100 is neutral).
 *   [4] brightness: params[4] - 150 is added (150 is neutral).
 */
#include <jni.h>
#include <stdlib.h>

static int clamp(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

/* Box blur of one line of n values, src[i * step], radius r, edges repeated. */
static void blur_line(const float *src, float *dst, int n, int step, int r) {
    float sum = 0;
    int i;
    for (i = -r; i <= r; i++) {
        sum += src[(i < 0 ? 0 : i >= n ? n - 1 : i) * step];
    }
    for (i = 0; i < n; i++) {
        int out = i - r, in = i + r + 1;
        dst[i * step] = sum / (2 * r + 1);
        sum += src[(in >= n ? n - 1 : in) * step] - src[(out < 0 ? 0 : out) * step];
    }
}

JNIEXPORT void JNICALL Java_com_eldezo_photo_1real_MainActivity_filter(JNIEnv *env,
        jobject self, jintArray pixel_array, jint width, jint height, jintArray param_array) {
    jint *pixels = (*env)->GetIntArrayElements(env, pixel_array, NULL);
    jint *params = (*env)->GetIntArrayElements(env, param_array, NULL);
    int n = width * height, i, x, y;
    int radius = (int) ((long) params[1] * (width > height ? width : height) / 10000);
    float detail = params[0] / 400.f, saturation = 1 + params[2] / 500.f;
    float contrast = params[3] / 100.f, brightness = params[4] - 150;
    float *luma = malloc(sizeof(float) * n * 3), *tmp = luma + n, *blur = tmp + n;

    if (radius < 1) {
        radius = 1;
    }
    for (i = 0; i < n; i++) {
        luma[i] = 0.299f * ((pixels[i] >> 16) & 255) + 0.587f * ((pixels[i] >> 8) & 255)
                + 0.114f * (pixels[i] & 255);
    }
    for (y = 0; y < height; y++) {
        blur_line(luma + y * width, tmp + y * width, width, 1, radius);
    }
    for (x = 0; x < width; x++) {
        blur_line(tmp + x, blur + x, height, width, radius);
    }
    for (i = 0; i < n; i++) {
        float d = (luma[i] - blur[i]) * detail, l = luma[i] + d, c[3];
        int k;
        for (k = 0; k < 3; k++) {
            c[k] = ((pixels[i] >> (16 - 8 * k)) & 255) + d;
            c[k] = l + (c[k] - l) * saturation;
            c[k] = (c[k] - 128) * contrast + 128 + brightness;
        }
        pixels[i] = (pixels[i] & 0xFF000000) | (clamp(c[0]) << 16) | (clamp(c[1]) << 8)
                | clamp(c[2]);
    }
    free(luma);
    (*env)->ReleaseIntArrayElements(env, param_array, params, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pixel_array, pixels, 0);
}
