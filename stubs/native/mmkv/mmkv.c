/*
 * Stand-in for MMKV's native library (libmmkv.so), which the served AAR holds only for devices.
 * It gives com.tencent.mmkv.MMKV the native methods that the app reaches: one key-value store a
 * store id, kept in memory and written whole to <root dir>/<id> after each change, and read back
 * when the store is first opened. Values are kept as bytes: numbers as their text, a string set
 * as its strings joined by 0x1f.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct Entry {
    char *key;
    unsigned char *value;
    uint32_t length;
    struct Entry *next;
} Entry;

typedef struct Store {
    char *id;
    char *path;
    Entry *entries;
    struct Store *next;
} Store;

static char root[4096] = ".";
static Store *stores;

static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

static Entry *find(Store *store, const char *key) {
    for (Entry *e = store->entries; e != NULL; e = e->next) {
        if (strcmp(e->key, key) == 0) return e;
    }
    return NULL;
}

static void save(Store *store) {
    FILE *f = fopen(store->path, "wb");
    if (f == NULL) return;
    for (Entry *e = store->entries; e != NULL; e = e->next) {
        uint32_t keylen = (uint32_t) strlen(e->key);
        fwrite(&keylen, 4, 1, f);
        fwrite(e->key, 1, keylen, f);
        fwrite(&e->length, 4, 1, f);
        fwrite(e->value, 1, e->length, f);
    }
    fclose(f);
}

static void put(Store *store, const char *key, const void *value, uint32_t length, int persist) {
    Entry *e = find(store, key);
    if (e == NULL) {
        e = calloc(1, sizeof(Entry));
        e->key = strdup(key);
        e->next = store->entries;
        store->entries = e;
    } else {
        free(e->value);
    }
    e->value = malloc(length + 1);
    memcpy(e->value, value, length);
    e->value[length] = 0;
    e->length = length;
    if (persist) save(store);
}

static void load(Store *store) {
    FILE *f = fopen(store->path, "rb");
    if (f == NULL) return;
    uint32_t keylen, length;
    while (fread(&keylen, 4, 1, f) == 1) {
        char *key = malloc(keylen + 1);
        if (fread(key, 1, keylen, f) != keylen || fread(&length, 4, 1, f) != 1) { free(key); break; }
        key[keylen] = 0;
        unsigned char *value = malloc(length + 1);
        if (fread(value, 1, length, f) != length) { free(key); free(value); break; }
        put(store, key, value, length, 0);
        free(key);
        free(value);
    }
    fclose(f);
}

/* A store is known by its file, so each root dir has its own stores. */
static Store *open_store(const char *id) {
    char *path = malloc(strlen(root) + strlen(id) + 2);
    sprintf(path, "%s/%s", root, id);
    for (Store *s = stores; s != NULL; s = s->next) {
        if (strcmp(s->path, path) == 0) { free(path); return s; }
    }
    Store *s = calloc(1, sizeof(Store));
    s->id = strdup(id);
    s->path = path;
    load(s);
    s->next = stores;
    stores = s;
    return s;
}

static Store *of(jlong handle) { return (Store *) (intptr_t) handle; }

static Store *of_object(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID field = (*env)->GetFieldID(env, cls, "nativeHandle", "J");
    return of((*env)->GetLongField(env, self, field));
}

/* The text of the value under key, or NULL. */
static const char *text(Store *store, JNIEnv *env, jstring key) {
    char *k = copy_string(env, key);
    Entry *e = find(store, k);
    free(k);
    return e == NULL ? NULL : (const char *) e->value;
}

static jboolean put_text(Store *store, JNIEnv *env, jstring key, const char *value) {
    char *k = copy_string(env, key);
    put(store, k, value, (uint32_t) strlen(value), 1);
    free(k);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_jniInitialize(JNIEnv *env, jclass c, jstring dir, jstring cache, jint level) {
    char *d = copy_string(env, dir);
    snprintf(root, sizeof(root), "%s", d);
    free(d);
    for (char *p = root + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(root, 0700); *p = '/'; }
    }
    mkdir(root, 0700);
}

JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_getMMKVWithID(JNIEnv *env, jclass c, jstring id, jint mode, jstring key, jstring path) {
    char *i = copy_string(env, id);
    Store *s = open_store(i);
    free(i);
    return (jlong) (intptr_t) s;
}

JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_getMMKVWithIDAndSize(JNIEnv *env, jclass c, jstring id, jint size, jint mode, jstring key) {
    return Java_com_tencent_mmkv_MMKV_getMMKVWithID(env, c, id, mode, key, NULL);
}

JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_getDefaultMMKV(JNIEnv *env, jclass c, jint mode, jstring key) {
    return (jlong) (intptr_t) open_store("mmkv.default");
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_checkProcessMode(JNIEnv *env, jclass c, jlong h) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_setLogLevel(JNIEnv *env, jclass c, jint level) {}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_setCallbackHandler(JNIEnv *env, jclass c, jboolean a, jboolean b) {}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_setWantsContentChangeNotify(JNIEnv *env, jclass c, jboolean a) {}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_onExit(JNIEnv *env, jclass c) {}
JNIEXPORT jint JNICALL Java_com_tencent_mmkv_MMKV_pageSize(JNIEnv *env, jclass c) { return 4096; }
JNIEXPORT jstring JNICALL Java_com_tencent_mmkv_MMKV_version(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "1.2.14"); }

JNIEXPORT jstring JNICALL Java_com_tencent_mmkv_MMKV_mmapID(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, of_object(env, self)->id);
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_sync(JNIEnv *env, jobject self, jboolean s) { save(of_object(env, self)); }
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_trim(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_close(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_clearMemoryCache(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_lock(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_unlock(JNIEnv *env, jobject self) {}
JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_tryLock(JNIEnv *env, jobject self) { return JNI_TRUE; }

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeBool(JNIEnv *env, jobject self, jlong h, jstring k, jboolean v) {
    return put_text(of(h), env, k, v ? "1" : "0");
}
JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_decodeBool(JNIEnv *env, jobject self, jlong h, jstring k, jboolean d) {
    const char *t = text(of(h), env, k);
    return t == NULL ? d : (jboolean) (strcmp(t, "0") != 0);
}
JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeInt(JNIEnv *env, jobject self, jlong h, jstring k, jint v) {
    char b[32]; snprintf(b, sizeof(b), "%d", (int) v); return put_text(of(h), env, k, b);
}
JNIEXPORT jint JNICALL Java_com_tencent_mmkv_MMKV_decodeInt(JNIEnv *env, jobject self, jlong h, jstring k, jint d) {
    const char *t = text(of(h), env, k); return t == NULL ? d : (jint) strtol(t, NULL, 10);
}
JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeLong(JNIEnv *env, jobject self, jlong h, jstring k, jlong v) {
    char b[32]; snprintf(b, sizeof(b), "%lld", (long long) v); return put_text(of(h), env, k, b);
}
JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_decodeLong(JNIEnv *env, jobject self, jlong h, jstring k, jlong d) {
    const char *t = text(of(h), env, k); return t == NULL ? d : (jlong) strtoll(t, NULL, 10);
}
JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeFloat(JNIEnv *env, jobject self, jlong h, jstring k, jfloat v) {
    char b[64]; snprintf(b, sizeof(b), "%.9g", (double) v); return put_text(of(h), env, k, b);
}
JNIEXPORT jfloat JNICALL Java_com_tencent_mmkv_MMKV_decodeFloat(JNIEnv *env, jobject self, jlong h, jstring k, jfloat d) {
    const char *t = text(of(h), env, k); return t == NULL ? d : (jfloat) strtod(t, NULL);
}
JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeDouble(JNIEnv *env, jobject self, jlong h, jstring k, jdouble v) {
    char b[64]; snprintf(b, sizeof(b), "%.17g", v); return put_text(of(h), env, k, b);
}
JNIEXPORT jdouble JNICALL Java_com_tencent_mmkv_MMKV_decodeDouble(JNIEnv *env, jobject self, jlong h, jstring k, jdouble d) {
    const char *t = text(of(h), env, k); return t == NULL ? d : strtod(t, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeString(JNIEnv *env, jobject self, jlong h, jstring k, jstring v) {
    Store *s = of(h);
    char *key = copy_string(env, k);
    if (v == NULL) {
        Entry **p = &s->entries;
        while (*p != NULL && strcmp((*p)->key, key) != 0) p = &(*p)->next;
        if (*p != NULL) { Entry *e = *p; *p = e->next; free(e->key); free(e->value); free(e); save(s); }
    } else {
        char *value = copy_string(env, v);
        put(s, key, value, (uint32_t) strlen(value), 1);
        free(value);
    }
    free(key);
    return JNI_TRUE;
}
JNIEXPORT jstring JNICALL Java_com_tencent_mmkv_MMKV_decodeString(JNIEnv *env, jobject self, jlong h, jstring k, jstring d) {
    const char *t = text(of(h), env, k);
    return t == NULL ? d : (*env)->NewStringUTF(env, t);
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeBytes(JNIEnv *env, jobject self, jlong h, jstring k, jbyteArray v) {
    if (v == NULL) return Java_com_tencent_mmkv_MMKV_encodeString(env, self, h, k, NULL);
    char *key = copy_string(env, k);
    jsize n = (*env)->GetArrayLength(env, v);
    jbyte *bytes = (*env)->GetByteArrayElements(env, v, NULL);
    put(of(h), key, bytes, (uint32_t) n, 1);
    (*env)->ReleaseByteArrayElements(env, v, bytes, JNI_ABORT);
    free(key);
    return JNI_TRUE;
}
JNIEXPORT jbyteArray JNICALL Java_com_tencent_mmkv_MMKV_decodeBytes(JNIEnv *env, jobject self, jlong h, jstring k) {
    char *key = copy_string(env, k);
    Entry *e = find(of(h), key);
    free(key);
    if (e == NULL) return NULL;
    jbyteArray result = (*env)->NewByteArray(env, (jsize) e->length);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) e->length, (const jbyte *) e->value);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeSet(JNIEnv *env, jobject self, jlong h, jstring k, jobjectArray v) {
    if (v == NULL) return Java_com_tencent_mmkv_MMKV_encodeString(env, self, h, k, NULL);
    size_t size = 0;
    jsize n = (*env)->GetArrayLength(env, v);
    char *joined = calloc(1, 1);
    for (jsize i = 0; i < n; i++) {
        char *item = copy_string(env, (*env)->GetObjectArrayElement(env, v, i));
        size_t len = strlen(item);
        joined = realloc(joined, size + len + 2);
        memcpy(joined + size, item, len);
        size += len;
        if (i + 1 < n) joined[size++] = 0x1f;
        joined[size] = 0;
        free(item);
    }
    jboolean ok = put_text(of(h), env, k, joined);
    free(joined);
    return ok;
}
JNIEXPORT jobjectArray JNICALL Java_com_tencent_mmkv_MMKV_decodeStringSet(JNIEnv *env, jobject self, jlong h, jstring k) {
    const char *t = text(of(h), env, k);
    if (t == NULL) return NULL;
    jsize n = *t ? 1 : 0;
    for (const char *p = t; *p; p++) if (*p == 0x1f) n++;
    jobjectArray result = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    const char *start = t;
    for (jsize i = 0; i < n; i++) {
        const char *end = strchr(start, 0x1f);
        size_t len = end == NULL ? strlen(start) : (size_t) (end - start);
        char *item = strndup(start, len);
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, item));
        free(item);
        start = end == NULL ? start + len : end + 1;
    }
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_containsKey(JNIEnv *env, jobject self, jlong h, jstring k) {
    return text(of(h), env, k) != NULL;
}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_removeValueForKey(JNIEnv *env, jobject self, jlong h, jstring k) {
    Java_com_tencent_mmkv_MMKV_encodeString(env, self, h, k, NULL);
}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_removeValuesForKeys(JNIEnv *env, jobject self, jobjectArray keys) {
    jlong h = (jlong) (intptr_t) of_object(env, self);
    jsize n = (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < n; i++) {
        Java_com_tencent_mmkv_MMKV_encodeString(env, self, h, (*env)->GetObjectArrayElement(env, keys, i), NULL);
    }
}
JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_count(JNIEnv *env, jobject self, jlong h) {
    jlong n = 0;
    for (Entry *e = of(h)->entries; e != NULL; e = e->next) n++;
    return n;
}
JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_totalSize(JNIEnv *env, jobject self, jlong h) {
    jlong n = 0;
    for (Entry *e = of(h)->entries; e != NULL; e = e->next) n += 8 + strlen(e->key) + e->length;
    return n;
}
JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_actualSize(JNIEnv *env, jobject self, jlong h) {
    return Java_com_tencent_mmkv_MMKV_totalSize(env, self, h);
}
JNIEXPORT jint JNICALL Java_com_tencent_mmkv_MMKV_valueSize(JNIEnv *env, jobject self, jlong h, jstring k, jboolean actual) {
    char *key = copy_string(env, k);
    Entry *e = find(of(h), key);
    free(key);
    return e == NULL ? 0 : (jint) e->length;
}
JNIEXPORT jobjectArray JNICALL Java_com_tencent_mmkv_MMKV_allKeys(JNIEnv *env, jobject self) {
    Store *s = of_object(env, self);
    jsize n = (jsize) Java_com_tencent_mmkv_MMKV_count(env, self, (jlong) (intptr_t) s);
    jobjectArray result = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    jsize i = 0;
    for (Entry *e = s->entries; e != NULL; e = e->next) {
        (*env)->SetObjectArrayElement(env, result, i++, (*env)->NewStringUTF(env, e->key));
    }
    return result;
}
JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_clearAll(JNIEnv *env, jobject self) {
    Store *s = of_object(env, self);
    while (s->entries != NULL) {
        Entry *e = s->entries;
        s->entries = e->next;
        free(e->key);
        free(e->value);
        free(e);
    }
    save(s);
}
