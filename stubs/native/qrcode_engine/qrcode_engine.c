/* Stand-in for libqrcode_engine.so behind com.pelrofen.qrcode.QRCode_Engine: QR codes are made
 * with libqrencode (the app reads QR codes through com.pelrofen.nativelib.QREngine). */
#include <jni.h>
#include <stdlib.h>
#include <qrencode.h>

/* Draws text's QR code 4 pixels a module inside a 4-module quiet zone; returns 1, or 0 when
 * nothing could be encoded. */
JNIEXPORT jint JNICALL Java_com_pelrofen_qrcode_QRCode_1Engine_createRawQR(JNIEnv *env, jobject self, jstring text, jobject out) {
    if (!text || !out) return 0;
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    QRcode *qr = *chars ? QRcode_encodeString8bit(chars, 0, QR_ECLEVEL_M) : NULL;
    (*env)->ReleaseStringUTFChars(env, text, chars);
    if (!qr) return 0;
    const int scale = 4, margin = 4, side = (qr->width + 2 * margin) * scale;
    jbyte *pixels = malloc((size_t)side * side);
    for (int y = 0; y < side; y++)
        for (int x = 0; x < side; x++) {
            int mx = x / scale - margin, my = y / scale - margin;
            int dark = mx >= 0 && my >= 0 && mx < qr->width && my < qr->width && (qr->data[my * qr->width + mx] & 1);
            pixels[y * side + x] = dark ? 0 : (jbyte)0xFF;
        }
    QRcode_free(qr);
    jbyteArray image = (*env)->NewByteArray(env, side * side);
    (*env)->SetByteArrayRegion(env, image, 0, side * side, pixels);
    free(pixels);
    jclass cls = (*env)->GetObjectClass(env, out);
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, cls, "width", "I"), side);
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, cls, "height", "I"), side);
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "qrImage", "[B"), image);
    return 1;
}
