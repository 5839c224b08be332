/*
 * Stand-in for MMKV's native library (libmmkv.so), which the served AAR holds only for devices.
 * It gives com.tencent.mmkv.MMKV the native methods that the app reaches: one key-value store a
 * store id, kept in memory and written whole to <root dir>/<id> after each change, and read back
 * when the store is first opened. Values are kept as bytes: booleans and numbers as their text.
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
    s->path = path;
    load(s);
    s->next = stores;
    stores = s;
    return s;
}

static Store *of(jlong handle) { return (Store *) (intptr_t) handle; }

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

JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_getDefaultMMKV(JNIEnv *env, jclass c, jint mode, jstring key) {
    return (jlong) (intptr_t) open_store("mmkv.default");
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_checkProcessMode(JNIEnv *env, jclass c, jlong h) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeBool(JNIEnv *env, jobject self, jlong h, jstring k, jboolean v) {
    return put_text(of(h), env, k, v ? "1" : "0");
}
JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_decodeBool(JNIEnv *env, jobject self, jlong h, jstring k, jboolean d) {
    const char *t = text(of(h), env, k);
    return t == NULL ? d : (jboolean) (strcmp(t, "0") != 0);
}
JNIEXPORT jint JNICALL Java_com_tencent_mmkv_MMKV_decodeInt(JNIEnv *env, jobject self, jlong h, jstring k, jint d) {
    const char *t = text(of(h), env, k); return t == NULL ? d : (jint) strtol(t, NULL, 10);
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

