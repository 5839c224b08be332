/* Stand-in for libqrcode_engine.so behind com.pelrofen.qrcode.QRCode_Engine: QR codes are made
 * with libqrencode and read with zbar (../QREngine/qrimage.h); a decoded MECARD or vCard text is
 * split into typed contact items. */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <qrencode.h>
#include "../QREngine/qrimage.h"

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

static jint put_result(JNIEnv *env, jobject result, char *text) {
    if (!text) return 0;
    jsize n = (jsize)strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *)text);
    free(text);
    jclass cls = (*env)->GetObjectClass(env, result);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "pResult", "[B"), bytes);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "resultLength", "I"), n);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_qrcode_QRCode_1Engine_decodeQRFromFile(JNIEnv *env, jobject self, jstring file, jint w, jint h, jobject result) {
    if (!file || !result) return -1;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    char *text = qr_decode_path(path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    return put_result(env, result, text);
}

/* The input is grey pixels, a YUV frame (luminance first), RGB or RGBA pixels when its length
 * fits its size, or else the bytes of an image file. */
JNIEXPORT jint JNICALL Java_com_pelrofen_qrcode_QRCode_1Engine_DecodeQR(JNIEnv *env, jobject self, jobject in, jobject result) {
    if (!in || !result) return -1;
    jclass cls = (*env)->GetObjectClass(env, in);
    jbyteArray data = (*env)->GetObjectField(env, in, (*env)->GetFieldID(env, cls, "pImage", "[B"));
    if (!data) return -1;
    int w = (*env)->GetIntField(env, in, (*env)->GetFieldID(env, cls, "width", "I"));
    int h = (*env)->GetIntField(env, in, (*env)->GetFieldID(env, cls, "height", "I"));
    long len = (*env)->GetArrayLength(env, data), px = (long)w * h;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    const unsigned char *p = (const unsigned char *)bytes;
    char *text = NULL;
    if (px > 0 && (len == px || len == px * 3 / 2)) {
        text = qr_decode_grey(p, w, h);
    } else if (px > 0 && (len == px * 3 || len == px * 4)) {
        int step = (int)(len / px);
        unsigned char *grey = malloc(px);
        for (long i = 0; i < px; i++) grey[i] = (unsigned char)((p[i * step] * 30 + p[i * step + 1] * 59 + p[i * step + 2] * 11) / 100);
        text = qr_decode_grey(grey, w, h);
        free(grey);
    } else {
        text = qr_decode_mem(p, (size_t)len);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return put_result(env, result, text);
}

typedef struct { int type; char text[512]; } qr_item;

/* Item type of one vCard or MECARD property, 0 when it is not kept. */
static int item_type(const char *name, const char *params, int mecard) {
    if (!strcasecmp(name, "N")) return mecard ? 1 : 0;
    if (!strcasecmp(name, "FN")) return 1;
    if (!strcasecmp(name, "ORG")) return 8;
    if (!strcasecmp(name, "TITLE")) return 6;
    if (!strcasecmp(name, "EMAIL")) return 20;
    if (!strcasecmp(name, "URL")) return 23;
    if (!strcasecmp(name, "ADR")) return 26;
    if (!strcasecmp(name, "TEL")) {
        if (params && strcasestr(params, "FAX")) return 15;
        if (params && strcasestr(params, "CELL")) return 19;
        if (params && strcasestr(params, "HOME")) return 10;
        return 13;
    }
    return 0;
}

static int split_items(char *text, qr_item *items, int max, int *appType) {
    int n = 0, mecard = strncasecmp(text, "MECARD:", 7) == 0;
    if (mecard) {
        *appType = 16;
        char *p = text + 7;
        while (*p && n < max) {
            char *end = p;
            while (*end && *end != ';') { if (*end == '\\' && end[1]) end++; end++; }
            char saved = *end;
            *end = 0;
            char *colon = strchr(p, ':');
            if (colon) {
                *colon = 0;
                int type = item_type(p, NULL, 1);
                if (type && colon[1]) { items[n].type = type; snprintf(items[n].text, sizeof items[n].text, "%s", colon + 1); n++; }
            }
            if (!saved) break;
            p = end + 1;
        }
    } else if (strncasecmp(text, "BEGIN:VCARD", 11) == 0) {
        *appType = 15;
        for (char *line = strtok(text, "\r\n"); line && n < max; line = strtok(NULL, "\r\n")) {
            char *colon = strchr(line, ':');
            if (!colon) continue;
            *colon = 0;
            char *params = strchr(line, ';');
            if (params) *params++ = 0;
            char *name = strrchr(line, '.') ? strrchr(line, '.') + 1 : line; /* item1.TEL */
            int type = item_type(name, params, 0);
            if (type && colon[1]) { items[n].type = type; snprintf(items[n].text, sizeof items[n].text, "%s", colon + 1); n++; }
        }
    } else {
        *appType = 0;
    }
    return n;
}

/* Splits the decoded text into items; returns their number (0 for a text of no known format). */
JNIEXPORT jint JNICALL Java_com_pelrofen_qrcode_QRCode_1Engine_GetTextQR(JNIEnv *env, jobject self, jobject comb, jobject out) {
    if (!comb || !out) return -1;
    jclass cc = (*env)->GetObjectClass(env, comb);
    jbyteArray data = (*env)->GetObjectField(env, comb, (*env)->GetFieldID(env, cc, "pResult", "[B"));
    int len = (*env)->GetIntField(env, comb, (*env)->GetFieldID(env, cc, "resultLength", "I"));
    if (!data || len < 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    char *text = calloc(len + 1, 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)text);
    qr_item *items = calloc(64, sizeof *items);
    int appType = 0, n = split_items(text, items, 64, &appType);
    free(text);
    jclass oc = (*env)->GetObjectClass(env, out);
    jintArray types = (*env)->NewIntArray(env, n), lens = (*env)->NewIntArray(env, n);
    jobjectArray texts = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "[B"), NULL);
    for (int i = 0; i < n; i++) {
        jint t = items[i].type, l = (jint)strlen(items[i].text);
        (*env)->SetIntArrayRegion(env, types, i, 1, &t);
        (*env)->SetIntArrayRegion(env, lens, i, 1, &l);
        jbyteArray b = (*env)->NewByteArray(env, l);
        (*env)->SetByteArrayRegion(env, b, 0, l, (const jbyte *)items[i].text);
        (*env)->SetObjectArrayElement(env, texts, i, b);
        (*env)->DeleteLocalRef(env, b);
    }
    free(items);
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, oc, "appType", "I"), appType);
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, oc, "itemNum", "I"), n);
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, oc, "pItemType", "[I"), types);
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, oc, "pTextLen", "[I"), lens);
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, oc, "pItemText", "[[B"), texts);
    return n;
}
