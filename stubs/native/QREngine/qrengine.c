/* Stand-in for the native QR library behind com.pelrofen.nativelib.QREngine: decodes QR codes
 * with zbar and encodes them with libqrencode (leptonica reads the image files). */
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

