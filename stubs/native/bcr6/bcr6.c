/* Stand-in for the business-card engine library "bcr6" behind com.pelrofen.nativelib.BCREngine:
 * Tesseract reads the card (cardocr.h sorts the lines into fields), OpenCC converts between
 * simplified and traditional Chinese. The engine's own data files are not needed and not read. */
#include <jni.h>
#include <opencc/opencc.h>
#include <unistd.h>
#include "cardocr.h"

/* The packed engine data has no use here; a block that is there is taken. */
JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_AppendTempDataByFd(JNIEnv *env, jclass c, jobject fd, jlong offset, jlong length, jint langType) {
    if (!fd || length <= 0) return -1;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_InitEngineFD(JNIEnv *env, jclass c) {
    TessBaseAPI *api = TessBaseAPICreate();
    int ok = TessBaseAPIInit3(api, NULL, card_lang) == 0;
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
    return ok ? 1 : -1;
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_ReleaseEnigne(JNIEnv *env, jclass c) {
    card_cancel = 1;
    return 1;
}

static const char *tess_lang(int code) {
    switch (code) {
        case 5: return "chi_sim"; case 6: return "chi_tra"; case 22: return "jpn"; case 23: return "kor";
        case 11: return "eng"; case 46: return "dan"; case 47: return "nld"; case 48: return "fin";
        case 49: return "fra"; case 50: return "deu"; case 52: return "ita"; case 53: return "nor";
        case 54: return "por"; case 55: return "spa"; case 56: return "swe"; case 57: return "msa";
        case 58: return "ind"; case 59: return "rus"; case 60: return "ell"; case 61: return "hun";
        case 85: return "tur"; default: return NULL;
    }
}

static int tess_has(const char *lang) {
    TessBaseAPI *api = TessBaseAPICreate();
    int ok = TessBaseAPIInit3(api, NULL, lang) == 0;
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
    return ok;
}

/* Uses the languages whose Tesseract data is installed; English when none is. Returns how many
 * of the asked languages are in use, or -100 when none of them is available. */
JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_SetLanguage(JNIEnv *env, jclass c, jintArray langs) {
    char buf[sizeof card_lang] = "";
    int used = 0;
    jsize n = langs ? (*env)->GetArrayLength(env, langs) : 0;
    jint *codes = n ? (*env)->GetIntArrayElements(env, langs, NULL) : NULL;
    for (jsize i = 0; i < n; i++) {
        const char *lang = tess_lang(codes[i]);
        if (!lang || strstr(buf, lang) || strlen(buf) + strlen(lang) + 2 > sizeof buf || !tess_has(lang)) continue;
        if (*buf) strcat(buf, "+");
        strcat(buf, lang);
        used++;
    }
    if (codes) (*env)->ReleaseIntArrayElements(env, langs, codes, JNI_ABORT);
    pthread_mutex_lock(&card_lock);
    snprintf(card_lang, sizeof card_lang, "%s", *buf ? buf : "eng");
    pthread_mutex_unlock(&card_lock);
    return used ? used : -100;
}

static int java_progress(void *ctx, int percent) {
    JNIEnv *env = ctx;
    jclass cls = (*env)->FindClass(env, "com/pelrofen/nativelib/BCREngine");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "onBCRProgress", "(I)I");
    int go = (*env)->CallStaticIntMethod(env, cls, m, (jint)percent);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); go = 1; }
    (*env)->DeleteLocalRef(env, cls);
    return go;
}

/* Puts the sorted lines into the ResultCard: one ResultItem a line with its type, text and box. */
static void fill_card(JNIEnv *env, jobject card, const card_result *r) {
    jclass itemCls = (*env)->FindClass(env, "com/pelrofen/nativelib/BCREngine$ResultItem");
    jmethodID ctor = (*env)->GetMethodID(env, itemCls, "<init>", "(ILjava/lang/String;)V");
    jfieldID posF = (*env)->GetFieldID(env, itemCls, "LinePos", "[I");
    jfieldID origF = (*env)->GetFieldID(env, itemCls, "LinePosInOrigImage", "[I");
    jfieldID typesF = (*env)->GetFieldID(env, itemCls, "itemType", "[I");
    jobjectArray items = (*env)->NewObjectArray(env, r->count, itemCls, NULL);
    for (int i = 0; i < r->count; i++) {
        const card_line *l = &r->lines[i];
        jstring text = (*env)->NewStringUTF(env, l->text);
        jobject item = (*env)->NewObject(env, itemCls, ctor, (jint)l->type, text);
        jint pos[4] = {l->left, l->top, l->left + l->width, l->top + l->height};
        jint orig[8] = {l->left, l->top, l->left + l->width, l->top, l->left + l->width, l->top + l->height,
                        l->left, l->top + l->height};
        jint types[1] = {l->type};
        jintArray a = (*env)->NewIntArray(env, 4);
        (*env)->SetIntArrayRegion(env, a, 0, 4, pos);
        (*env)->SetObjectField(env, item, posF, a);
        jintArray b = (*env)->NewIntArray(env, 8);
        (*env)->SetIntArrayRegion(env, b, 0, 8, orig);
        (*env)->SetObjectField(env, item, origF, b);
        jintArray t = (*env)->NewIntArray(env, 1);
        (*env)->SetIntArrayRegion(env, t, 0, 1, types);
        (*env)->SetObjectField(env, item, typesF, t);
        (*env)->SetObjectArrayElement(env, items, i, item);
        (*env)->DeleteLocalRef(env, a); (*env)->DeleteLocalRef(env, b); (*env)->DeleteLocalRef(env, t);
        (*env)->DeleteLocalRef(env, text); (*env)->DeleteLocalRef(env, item);
    }
    jclass cardCls = (*env)->GetObjectClass(env, card);
    (*env)->SetObjectField(env, card, (*env)->GetFieldID(env, cardCls, "ResultItem",
            "[Lcom/pelrofen/nativelib/BCREngine$ResultItem;"), items);
    (*env)->SetIntField(env, card, (*env)->GetFieldID(env, cardCls, "iLineNum", "I"), r->count);
    (*env)->SetIntField(env, card, (*env)->GetFieldID(env, cardCls, "rotateAngle", "I"), 0);
}

static jint recognize(JNIEnv *env, PIX *pix, jobject card) {
    if (!pix || !card) { pixDestroy(&pix); return -1; }
    card_result *r = malloc(sizeof *r);
    int status = card_recognize_pix(pix, r, java_progress, env);
    pixDestroy(&pix);
    if (status > 0) fill_card(env, card, r);
    free(r);
    return status;
}

/* pixels holds an encoded image (JPEG, PNG ...), whatever the type. */
JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_RecognizeCardData(JNIEnv *env, jclass c, jbyteArray pixels, jobject card, jint type) {
    if (!pixels) return -1;
    jsize len = (*env)->GetArrayLength(env, pixels);
    jbyte *bytes = (*env)->GetByteArrayElements(env, pixels, NULL);
    PIX *pix = pixReadMem((const l_uint8 *)bytes, (size_t)len);
    (*env)->ReleaseByteArrayElements(env, pixels, bytes, JNI_ABORT);
    return recognize(env, pix, card);
}

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_RecognizeCardFile(JNIEnv *env, jclass c, jstring file, jobject card, jint type) {
    if (!file) return -1;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    PIX *pix = pixRead(path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    return recognize(env, pix, card);
}

/* Sorts the lines of a mail signature text into the card's fields; 0 when any line was found. */
JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_RecogSignature(JNIEnv *env, jclass c, jstring signature, jobject card) {
    if (!signature || !card) return -1;
    const char *text = (*env)->GetStringUTFChars(env, signature, NULL);
    card_result *r = calloc(1, sizeof *r);
    char *copy = strdup(text);
    (*env)->ReleaseStringUTFChars(env, signature, text);
    for (char *line = strtok(copy, "\r\n"); line && r->count < CARD_MAX_LINES; line = strtok(NULL, "\r\n")) {
        card_line *l = &r->lines[r->count];
        snprintf(l->text, sizeof l->text, "%s", line);
        card_trim(l->text);
        if (!*l->text) continue;
        l->top = r->count;
        l->height = r->count == 0 ? 2 : 1; /* the first line of a signature is the tallest */
        r->count++;
    }
    free(copy);
    card_sort_fields(r);
    int status = r->count > 0 ? 0 : -6;
    if (status == 0) fill_card(env, card, r);
    free(r);
    return status;
}

/* 1 when the strings differ by at most a quarter of the longer one's length, ignoring case. */
JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BCREngine_IsSimilarStr(JNIEnv *env, jclass c, jstring s1, jstring s2) {
    if (!s1 || !s2) return 0;
    const jchar *a = (*env)->GetStringChars(env, s1, NULL), *b = (*env)->GetStringChars(env, s2, NULL);
    jsize n = (*env)->GetStringLength(env, s1), m = (*env)->GetStringLength(env, s2);
    int *row = malloc(sizeof(int) * (m + 1));
    for (int j = 0; j <= m; j++) row[j] = j;
    for (int i = 1; i <= n; i++) {
        int diag = row[0];
        row[0] = i;
        for (int j = 1; j <= m; j++) {
            int up = row[j];
            jchar x = a[i - 1] < 128 ? tolower(a[i - 1]) : a[i - 1], y = b[j - 1] < 128 ? tolower(b[j - 1]) : b[j - 1];
            int best = diag + (x != y);
            if (row[j] + 1 < best) best = row[j] + 1;
            if (row[j - 1] + 1 < best) best = row[j - 1] + 1;
            row[j] = best;
            diag = up;
        }
    }
    int dist = row[m], longer = n > m ? n : m;
    free(row);
    (*env)->ReleaseStringChars(env, s1, a);
    (*env)->ReleaseStringChars(env, s2, b);
    return longer > 0 && dist * 4 <= longer ? 1 : 0;
}

/* Country, state, city, post code and street of an address. */
JNIEXPORT jobjectArray JNICALL Java_com_pelrofen_nativelib_BCREngine_ParseAddress(JNIEnv *env, jclass c, jstring addr) {
    if (!addr) return NULL;
    const char *text = (*env)->GetStringUTFChars(env, addr, NULL);
    char parts[5][256];
    card_parse_address(text, parts);
    (*env)->ReleaseStringUTFChars(env, addr, text);
    jobjectArray out = (*env)->NewObjectArray(env, 5, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < 5; i++) (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, parts[i]));
    return out;
}

JNIEXPORT jstring JNICALL Java_com_pelrofen_nativelib_BCREngine_ChineseConvert(JNIEnv *env, jclass c, jstring in, jboolean chs2cht) {
    if (!in) return NULL;
    opencc_t od = opencc_open(chs2cht ? "s2t.json" : "t2s.json");
    if (od == (opencc_t)-1) return in;
    const char *text = (*env)->GetStringUTFChars(env, in, NULL);
    char *conv = opencc_convert_utf8(od, text, strlen(text));
    (*env)->ReleaseStringUTFChars(env, in, text);
    opencc_close(od);
    if (!conv) return in;
    jstring out = (*env)->NewStringUTF(env, conv);
    opencc_convert_utf8_free(conv);
    return out;
}
