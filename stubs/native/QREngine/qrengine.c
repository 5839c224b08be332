/* Stand-in for the native QR library behind com.pelrofen.nativelib.QREngine: decodes QR codes
 * with zbar and encodes them with libqrencode (leptonica reads and writes the image files). */
#include <jni.h>
#include <qrencode.h>
#include "qrimage.h"

static jstring to_jstring(JNIEnv *env, char *text) {
    if (!text) return NULL;
    jstring s = (*env)->NewStringUTF(env, text);
    free(text);
    return s;
}

JNIEXPORT jstring JNICALL Java_com_pelrofen_nativelib_QREngine_decodeFile(JNIEnv *env, jclass c, jstring file) {
    if (!file) return NULL;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    char *text = qr_decode_path(path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    return to_jstring(env, text);
}

/* data is a camera preview frame (NV21 or another YUV layout): its first width*height bytes are
 * the luminance plane. */
JNIEXPORT jstring JNICALL Java_com_pelrofen_nativelib_QREngine_decode(JNIEnv *env, jclass c, jbyteArray data, jint width, jint height) {
    if (!data || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, data) < width * height) return NULL;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    char *text = qr_decode_grey((const unsigned char *)bytes, width, height);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return to_jstring(env, text);
}

JNIEXPORT jstring JNICALL Java_com_pelrofen_nativelib_QREngine_decodeJpgByte(JNIEnv *env, jclass c, jbyteArray jpeg) {
    if (!jpeg) return NULL;
    jsize len = (*env)->GetArrayLength(env, jpeg);
    jbyte *bytes = (*env)->GetByteArrayElements(env, jpeg, NULL);
    char *text = qr_decode_mem((const unsigned char *)bytes, (size_t)len);
    (*env)->ReleaseByteArrayElements(env, jpeg, bytes, JNI_ABORT);
    return to_jstring(env, text);
}

static QRcode *encode_string(JNIEnv *env, jstring content) {
    if (!content) return NULL;
    const char *text = (*env)->GetStringUTFChars(env, content, NULL);
    QRcode *qr = *text ? QRcode_encodeString8bit(text, 0, QR_ECLEVEL_M) : NULL;
    (*env)->ReleaseStringUTFChars(env, content, text);
    return qr;
}

/* One byte per module, row by row: 0 for a dark module, 1 for a light one. */
JNIEXPORT jbyteArray JNICALL Java_com_pelrofen_nativelib_QREngine_encode(JNIEnv *env, jclass c, jstring content) {
    QRcode *qr = encode_string(env, content);
    if (!qr) return NULL;
    int n = qr->width * qr->width;
    jbyte *modules = malloc(n);
    for (int i = 0; i < n; i++) modules[i] = (qr->data[i] & 1) ? 0 : 1;
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, modules);
    free(modules);
    QRcode_free(qr);
    return out;
}

/* Writes the code as an image (format from the file name, PNG by default), 8 pixels a module with
 * a 4-module quiet zone. Returns 1 on success, 0 on failure. */
JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_QREngine_encodeToFile(JNIEnv *env, jclass c, jstring content, jstring outputFile) {
    if (!outputFile) return 0;
    QRcode *qr = encode_string(env, content);
    if (!qr) return 0;
    const int scale = 8, margin = 4, side = (qr->width + 2 * margin) * scale;
    PIX *pix = pixCreate(side, side, 8);
    pixSetAllArbitrary(pix, 255);
    for (int y = 0; y < qr->width; y++)
        for (int x = 0; x < qr->width; x++)
            if (qr->data[y * qr->width + x] & 1)
                pixRasterop(pix, (x + margin) * scale, (y + margin) * scale, scale, scale, PIX_CLR, NULL, 0, 0);
    QRcode_free(qr);
    const char *path = (*env)->GetStringUTFChars(env, outputFile, NULL);
    l_int32 format = getImpliedFileFormat(path);
    if (format == IFF_UNKNOWN) format = IFF_PNG;
    int ok = pixWrite(path, pix, format) == 0;
    (*env)->ReleaseStringUTFChars(env, outputFile, path);
    pixDestroy(&pix);
    return ok ? 1 : 0;
}
