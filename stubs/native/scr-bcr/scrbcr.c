/* Stand-in for the business-card engine library libscr-bcr.so behind com.android.bcr.BCREngine:
 * Tesseract reads the card and the lines are sorted into fields (../bcr6/cardocr.h); each line
 * also gets its 1-bit image. The card finder looks for the bright card on preview frames. The
 * serial check never accepts a serial. The engine's own data file is not needed and not read. */
#include <jni.h>
#include "../bcr6/cardocr.h"

static int engine_ready = 0;

JNIEXPORT jint JNICALL Java_com_android_bcr_BCREngine_InitBCREngineByFd(JNIEnv *env, jobject self, jobject fd, jlong offset, jlong length) {
    TessBaseAPI *api = TessBaseAPICreate();
    engine_ready = TessBaseAPIInit3(api, NULL, card_lang) == 0;
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
    return engine_ready ? 1 : -1;
}

JNIEXPORT void JNICALL Java_com_android_bcr_BCREngine_UninitializeBCREngine(JNIEnv *env, jobject self) {
    card_cancel = 1;
    card_suspend = 0;
    engine_ready = 0;
}

JNIEXPORT void JNICALL Java_com_android_bcr_BCREngine_ResetEngineStates(JNIEnv *env, jobject self) {
    card_suspend = 0;
}

JNIEXPORT void JNICALL Java_com_android_bcr_BCREngine_SuspendOcr(JNIEnv *env, jobject self, jboolean suspend) {
    card_suspend = suspend ? 1 : 0;
}

JNIEXPORT jboolean JNICALL Java_com_android_bcr_BCREngine_VerifySN(JNIEnv *env, jclass c, jstring uckey, jstring company, jstring pack, jint version) {
    return JNI_FALSE;
}

static int java_progress(void *ctx, int percent) {
    JNIEnv *env = ctx;
    jclass cls = (*env)->FindClass(env, "com/android/bcr/BCREngine");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "showRecognizingProgress", "(I)Z");
    jboolean go = (*env)->CallStaticBooleanMethod(env, cls, m, (jint)percent);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); go = JNI_TRUE; }
    (*env)->DeleteLocalRef(env, cls);
    return go;
}

/* The line's pixels, 1 bit each, rows padded to whole bytes, bit 0 leftmost, set for white. */
static jbyteArray line_bits(JNIEnv *env, PIX *pix, const card_line *l) {
    if (!pix || l->width <= 0 || l->height <= 0) return NULL;
    BOX *box = boxCreate(l->left, l->top, l->width, l->height);
    PIX *crop = pixClipRectangle(pix, box, NULL);
    boxDestroy(&box);
    PIX *bin = crop ? pixConvertTo1(crop, 128) : NULL;
    pixDestroy(&crop);
    if (!bin) return NULL;
    int w = pixGetWidth(bin), h = pixGetHeight(bin), row = (w + 7) / 8;
    jbyte *bits = calloc((size_t)row * h, 1);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            l_uint32 v;
            pixGetPixel(bin, x, y, &v);
            if (!v) bits[y * row + x / 8] |= (jbyte)(1 << (x % 8));
        }
    pixDestroy(&bin);
    jbyteArray out = (*env)->NewByteArray(env, row * h);
    (*env)->SetByteArrayRegion(env, out, 0, row * h, bits);
    free(bits);
    return out;
}

static void fill_result(JNIEnv *env, PIX *pix, const card_result *r, jobject res, jobjectArray rects, jobjectArray items, jobjectArray texts) {
    jclass resCls = (*env)->GetObjectClass(env, res);
    jintArray types = (*env)->GetObjectField(env, res, (*env)->GetFieldID(env, resCls, "pLineType", "[I"));
    jobjectArray maps = (*env)->GetObjectField(env, res, (*env)->GetFieldID(env, resCls, "pBinMap", "[[B"));
    jclass rectCls = (*env)->FindClass(env, "com/android/bcr/RectBox");
    jclass itemCls = (*env)->FindClass(env, "com/android/bcr/ITEM_LIST");
    jfieldID fl = (*env)->GetFieldID(env, rectCls, "left", "I"), ft = (*env)->GetFieldID(env, rectCls, "top", "I");
    jfieldID fw = (*env)->GetFieldID(env, rectCls, "width", "I"), fh = (*env)->GetFieldID(env, rectCls, "height", "I");
    jfieldID fc = (*env)->GetFieldID(env, itemCls, "itemCount", "I"), fi = (*env)->GetFieldID(env, itemCls, "itemList", "[B");
    int n = r->count;
    jsize cap = (*env)->GetArrayLength(env, texts);
    if (n > cap) n = cap;
    for (int i = 0; i < n; i++) {
        const card_line *l = &r->lines[i];
        jint type = l->type;
        (*env)->SetIntArrayRegion(env, types, i, 1, &type);
        jobject rect = (*env)->GetObjectArrayElement(env, rects, i);
        (*env)->SetIntField(env, rect, fl, l->left); (*env)->SetIntField(env, rect, ft, l->top);
        (*env)->SetIntField(env, rect, fw, l->width); (*env)->SetIntField(env, rect, fh, l->height);
        jobject item = (*env)->GetObjectArrayElement(env, items, i);
        jbyteArray list = (*env)->GetObjectField(env, item, fi);
        jbyte t = (jbyte)type;
        (*env)->SetByteArrayRegion(env, list, 0, 1, &t);
        (*env)->SetIntField(env, item, fc, 1);
        jstring text = (*env)->NewStringUTF(env, l->text);
        (*env)->SetObjectArrayElement(env, texts, i, text);
        jbyteArray bits = line_bits(env, pix, l);
        (*env)->SetObjectArrayElement(env, maps, i, bits);
        (*env)->DeleteLocalRef(env, rect); (*env)->DeleteLocalRef(env, item); (*env)->DeleteLocalRef(env, list);
        (*env)->DeleteLocalRef(env, text); if (bits) (*env)->DeleteLocalRef(env, bits);
    }
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, resCls, "nLineNum", "I"), n);
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, resCls, "nCardRotation", "I"), 0);
    if (pix) {
        int w = pixGetWidth(pix) - 1, h = pixGetHeight(pix) - 1;
        jint bound[8] = {0, 0, w, 0, w, h, 0, h};
        jintArray b = (*env)->NewIntArray(env, 8);
        (*env)->SetIntArrayRegion(env, b, 0, 8, bound);
        (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, resCls, "pCardBound", "[I"), b);
    }
}

static jint recognize(JNIEnv *env, PIX *pix, jobject res, jobjectArray rects, jobjectArray items, jobjectArray texts) {
    if (!pix || !res || !rects || !items || !texts) { pixDestroy(&pix); return -1; }
    card_result *r = malloc(sizeof *r);
    int status = card_recognize_pix(pix, r, java_progress, env);
    if (status > 0) fill_result(env, pix, r, res, rects, items, texts);
    pixDestroy(&pix);
    free(r);
    return status;
}

JNIEXPORT jint JNICALL Java_com_android_bcr_BCREngine_RecognizeCard(JNIEnv *env, jobject self, jbyteArray image, jint lang, jint country,
        jstring root, jobject res, jobjectArray rects, jobjectArray items, jobjectArray texts, jbyteArray bound) {
    if (!image) return -1;
    jsize len = (*env)->GetArrayLength(env, image);
    jbyte *bytes = (*env)->GetByteArrayElements(env, image, NULL);
    PIX *pix = pixReadMem((const l_uint8 *)bytes, (size_t)len);
    (*env)->ReleaseByteArrayElements(env, image, bytes, JNI_ABORT);
    return recognize(env, pix, res, rects, items, texts);
}

JNIEXPORT jint JNICALL Java_com_android_bcr_BCREngine_RecognizeCardFromFile(JNIEnv *env, jobject self, jstring file, jint lang, jint country,
        jobject res, jobjectArray rects, jobjectArray items, jobjectArray texts, jbyteArray bound) {
    if (!file) return -1;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    PIX *pix = pixRead(path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    return recognize(env, pix, res, rects, items, texts);
}

/* text is a signature or a decoded QR text: its lines are sorted into fields. */
JNIEXPORT jint JNICALL Java_com_android_bcr_BCREngine_recogSignature(JNIEnv *env, jobject self, jstring text, jobject res,
        jobjectArray rects, jobjectArray items, jobjectArray texts) {
    if (!text || !res) return -1;
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    card_result *r = calloc(1, sizeof *r);
    for (char *line = strtok(copy, "\r\n"); line && r->count < CARD_MAX_LINES; line = strtok(NULL, "\r\n")) {
        card_line *l = &r->lines[r->count];
        snprintf(l->text, sizeof l->text, "%s", line);
        card_trim(l->text);
        if (!*l->text) continue;
        l->height = r->count == 0 ? 2 : 1; /* the first line of a signature is the tallest */
        r->count++;
    }
    free(copy);
    card_sort_fields(r);
    int status = r->count > 0 ? 1 : -6;
    if (status > 0) fill_result(env, NULL, r, res, rects, items, texts);
    free(r);
    return status;
}

JNIEXPORT jobjectArray JNICALL Java_com_android_bcr_BCREngine_ParseAddress(JNIEnv *env, jclass c, jstring addr) {
    if (!addr) return NULL;
    const char *text = (*env)->GetStringUTFChars(env, addr, NULL);
    char parts[5][256];
    card_parse_address(text, parts);
    (*env)->ReleaseStringUTFChars(env, addr, text);
    jobjectArray out = (*env)->NewObjectArray(env, 5, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < 5; i++) (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, parts[i]));
    return out;
}

/* Finds the card on a preview frame as the box where the luminance leaves the level of the frame's
 * edge; its four sides become the border segments. Returns 1 when a card fills 25..98% of the
 * frame, 0 otherwise. */
static int last_box[4];

JNIEXPORT jint JNICALL Java_com_android_bcr_BCREngine_FindCardInPreview(JNIEnv *env, jobject self, jbyteArray yuv, jint w, jint h, jobject para) {
    if (!yuv || !para || w <= 8 || h <= 8 || (*env)->GetArrayLength(env, yuv) < w * h) return -1;
    jbyte *y = (*env)->GetByteArrayElements(env, yuv, NULL);
    const unsigned char *p = (const unsigned char *)y;
    long edge = 0, edgeN = 0;
    for (int x = 0; x < w; x++) { edge += p[x] + p[(size_t)(h - 1) * w + x]; edgeN += 2; }
    for (int r = 0; r < h; r++) { edge += p[(size_t)r * w] + p[(size_t)r * w + w - 1]; edgeN += 2; }
    int level = (int)(edge / edgeN);
    int x0 = w, y0 = h, x1 = -1, y1 = -1;
    for (int r = 0; r < h; r += 2)
        for (int x = 0; x < w; x += 2)
            if (abs(p[(size_t)r * w + x] - level) > 40) {
                if (x < x0) x0 = x;
                if (x > x1) x1 = x;
                if (r < y0) y0 = r;
                if (r > y1) y1 = r;
            }
    (*env)->ReleaseByteArrayElements(env, yuv, y, JNI_ABORT);
    jclass cls = (*env)->GetObjectClass(env, para);
    jfieldID countF = (*env)->GetFieldID(env, cls, "fixedLineCount", "I");
    jfieldID colorF = (*env)->GetFieldID(env, cls, "drawColor", "I");
    jfieldID moveF = (*env)->GetFieldID(env, cls, "moveLineCount", "I");
    long area = x1 >= x0 && y1 >= y0 ? (long)(x1 - x0) * (y1 - y0) : 0;
    int found = area * 4 >= (long)w * h && area * 100 <= (long)w * h * 98;
    if (!found) {
        (*env)->SetIntField(env, para, countF, 0);
        (*env)->SetIntField(env, para, colorF, 0);
        return 0;
    }
    int moved = abs(x0 - last_box[0]) + abs(y0 - last_box[1]) + abs(x1 - last_box[2]) + abs(y1 - last_box[3]) > (w + h) / 50;
    last_box[0] = x0; last_box[1] = y0; last_box[2] = x1; last_box[3] = y1;
    (*env)->SetIntField(env, para, moveF, moved ? (*env)->GetIntField(env, para, moveF) + 1 : 0);
    jobjectArray lines = (*env)->GetObjectField(env, para, (*env)->GetFieldID(env, cls, "fixedLines", "[[S"));
    jshort seg[4][4] = {{x0, x1, x1, x0}, {y0, y0, y1, y1}, {x1, x1, x0, x0}, {y0, y1, y1, y0}};
    for (int k = 0; k < 4; k++) {
        jshortArray row = (*env)->GetObjectArrayElement(env, lines, k);
        (*env)->SetShortArrayRegion(env, row, 0, 4, seg[k]);
        (*env)->DeleteLocalRef(env, row);
    }
    (*env)->SetIntField(env, para, countF, 4);
    (*env)->SetIntField(env, para, colorF, 1);
    return 1;
}
