/* Stand-in for the business-card engine library libscr-bcr.so behind com.android.bcr.BCREngine:
 * the lines of a signature or a decoded QR text are sorted into fields (../bcr6/cardocr.h). The
 * serial check never accepts a serial. The engine's own data file is not needed and not read. */
#include <jni.h>
#include "../bcr6/cardocr.h"

JNIEXPORT jint JNICALL Java_com_android_bcr_BCREngine_InitBCREngineByFd(JNIEnv *env, jobject self, jobject fd, jlong offset, jlong length) {
    TessBaseAPI *api = TessBaseAPICreate();
    int ready = TessBaseAPIInit3(api, NULL, card_lang) == 0;
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
    return ready ? 1 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_android_bcr_BCREngine_VerifySN(JNIEnv *env, jclass c, jstring uckey, jstring company, jstring pack, jint version) {
    return JNI_FALSE;
}

static void fill_result(JNIEnv *env, const card_result *r, jobject res, jobjectArray rects, jobjectArray items, jobjectArray texts) {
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
        (*env)->SetObjectArrayElement(env, maps, i, NULL);
        (*env)->DeleteLocalRef(env, rect); (*env)->DeleteLocalRef(env, item); (*env)->DeleteLocalRef(env, list);
        (*env)->DeleteLocalRef(env, text);
    }
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, resCls, "nLineNum", "I"), n);
    (*env)->SetIntField(env, res, (*env)->GetFieldID(env, resCls, "nCardRotation", "I"), 0);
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
    if (status > 0) fill_result(env, r, res, rects, items, texts);
    free(r);
    return status;
}
