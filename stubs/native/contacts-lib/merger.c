/* Stand-in for libcontacts-lib.so behind com.pelrofen.nativelib.ContactMerger: reads the card
 * database file with SQLite and groups the cards of one account that stand for the same person.
 * Rough mode: the same name. Accurate mode: the same name and a shared phone number or company. */
#include <jni.h>
#include <ctype.h>
#include <stdlib.h>
#include <string.h>
#include <sqlite3.h>

typedef struct {
    long long id, modified;
    char *name, *key;         /* display name and its comparison key */
    char **phones, **phoneKeys; int nPhones;
    char **companies, **companyKeys; int nCompanies;
    int group;
} card;

static char *key_of(const char *s, int digitsOnly) {
    char *k = malloc(strlen(s) + 1), *o = k;
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (digitsOnly ? isdigit(c) : !isspace(c) && !ispunct(c)) *o++ = (char)tolower(c);
    }
    *o = 0;
    if (digitsOnly && strlen(k) > 8) memmove(k, k + strlen(k) - 8, 9); /* the subscriber number */
    return k;
}

static void add(char ***list, char ***keys, int *n, const char *value, int digitsOnly) {
    *list = realloc(*list, sizeof(char *) * (*n + 1));
    *keys = realloc(*keys, sizeof(char *) * (*n + 1));
    (*list)[*n] = strdup(value);
    (*keys)[*n] = key_of(value, digitsOnly);
    (*n)++;
}

static int has_key(char **keys, int n, const char *key) {
    for (int i = 0; i < n; i++) if (*key && !strcmp(keys[i], key)) return 1;
    return 0;
}

static int shares(const card *a, const card *b) {
    for (int i = 0; i < a->nPhones; i++) if (has_key(b->phoneKeys, b->nPhones, a->phoneKeys[i])) return 1;
    for (int i = 0; i < a->nCompanies; i++) if (has_key(b->companyKeys, b->nCompanies, a->companyKeys[i])) return 1;
    return 0;
}

static jobjectArray strings(JNIEnv *env, char **values, char **keys, int n, const card *others, int nOthers, int self, int group, int dup, int phone) {
    int count = 0;
    char **pick = malloc(sizeof(char *) * (n + 1));
    for (int i = 0; i < n; i++) {
        int found = 0;
        for (int j = 0; j < nOthers && !found; j++) {
            if (j == self || others[j].group != group) continue;
            found = phone ? has_key(others[j].phoneKeys, others[j].nPhones, keys[i])
                          : has_key(others[j].companyKeys, others[j].nCompanies, keys[i]);
        }
        if (found == dup) pick[count++] = values[i];
    }
    jobjectArray out = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        jstring s = (*env)->NewStringUTF(env, pick[i]);
        (*env)->SetObjectArrayElement(env, out, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    free(pick);
    return out;
}

JNIEXPORT jobjectArray JNICALL Java_com_pelrofen_nativelib_ContactMerger_getDuplicateArrayNative(JNIEnv *env, jclass c, jstring file, jlong user, jint mode) {
    if (!file) return NULL;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    sqlite3 *db = NULL;
    int rc = sqlite3_open_v2(path, &db, SQLITE_OPEN_READONLY, NULL);
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (rc != SQLITE_OK) { sqlite3_close(db); return NULL; }
    sqlite3_stmt *st = NULL;
    if (sqlite3_prepare_v2(db,
            "SELECT c._id, c.last_modified_time, d.content_mimetype, CASE d.content_mimetype WHEN 4 THEN d.data6 ELSE d.data1 END"
            " FROM contacts c JOIN contacts_data d ON d.contact_id = c._id"
            " WHERE c.sync_account_id = ? AND d.content_mimetype IN (1, 2, 4) ORDER BY c._id, d._id", -1, &st, NULL) != SQLITE_OK) {
        sqlite3_close(db);
        return NULL;
    }
    sqlite3_bind_int64(st, 1, user);
    card *cards = NULL;
    int n = 0;
    while (sqlite3_step(st) == SQLITE_ROW) {
        long long id = sqlite3_column_int64(st, 0);
        if (n == 0 || cards[n - 1].id != id) {
            cards = realloc(cards, sizeof(card) * (n + 1));
            memset(&cards[n], 0, sizeof(card));
            cards[n].id = id;
            cards[n].modified = sqlite3_column_int64(st, 1);
            cards[n].group = -1;
            n++;
        }
        card *cd = &cards[n - 1];
        const char *value = (const char *)sqlite3_column_text(st, 3);
        if (!value || !*value) continue;
        switch (sqlite3_column_int(st, 2)) {
            case 1: if (!cd->name) { cd->name = strdup(value); cd->key = key_of(value, 0); } break;
            case 2: add(&cd->phones, &cd->phoneKeys, &cd->nPhones, value, 1); break;
            case 4: add(&cd->companies, &cd->companyKeys, &cd->nCompanies, value, 0); break;
        }
    }
    sqlite3_finalize(st);
    sqlite3_close(db);

    int groups = 0, members = 0;
    for (int i = 0; i < n; i++) {
        if (cards[i].group >= 0 || !cards[i].key || !*cards[i].key) continue;
        int size = 1;
        for (int j = i + 1; j < n; j++) {
            if (cards[j].group >= 0 || !cards[j].key || strcmp(cards[i].key, cards[j].key)) continue;
            if (mode == 1 && !shares(&cards[i], &cards[j])) continue;
            if (size == 1) cards[i].group = groups;
            cards[j].group = groups;
            size++;
        }
        if (size > 1) { groups++; members += size; }
    }
    jclass itemCls = (*env)->FindClass(env, "com/pelrofen/nativelib/ContactMerger$MergerResultItem");
    jmethodID ctor = (*env)->GetMethodID(env, itemCls, "<init>", "()V");
    jfieldID fg = (*env)->GetFieldID(env, itemCls, "groupId", "I"), fid = (*env)->GetFieldID(env, itemCls, "id", "J");
    jfieldID ft = (*env)->GetFieldID(env, itemCls, "lastModifyTime", "J"), fn = (*env)->GetFieldID(env, itemCls, "name", "Ljava/lang/String;");
    jfieldID fdp = (*env)->GetFieldID(env, itemCls, "duplicatedPhone", "[Ljava/lang/String;");
    jfieldID fdc = (*env)->GetFieldID(env, itemCls, "duplicatedCompany", "[Ljava/lang/String;");
    jfieldID fup = (*env)->GetFieldID(env, itemCls, "uniquePhone", "[Ljava/lang/String;");
    jfieldID fuc = (*env)->GetFieldID(env, itemCls, "uniqueCompany", "[Ljava/lang/String;");
    jobjectArray out = (*env)->NewObjectArray(env, members, itemCls, NULL);
    int k = 0;
    for (int g = 0; g < groups; g++)
        for (int i = 0; i < n; i++) {
            card *cd = &cards[i];
            if (cd->group != g) continue;
            jobject item = (*env)->NewObject(env, itemCls, ctor);
            (*env)->SetIntField(env, item, fg, g);
            (*env)->SetLongField(env, item, fid, cd->id);
            (*env)->SetLongField(env, item, ft, cd->modified);
            jstring name = (*env)->NewStringUTF(env, cd->name);
            (*env)->SetObjectField(env, item, fn, name);
            jobject a = strings(env, cd->phones, cd->phoneKeys, cd->nPhones, cards, n, i, g, 1, 1);
            jobject b = strings(env, cd->companies, cd->companyKeys, cd->nCompanies, cards, n, i, g, 1, 0);
            jobject u = strings(env, cd->phones, cd->phoneKeys, cd->nPhones, cards, n, i, g, 0, 1);
            jobject v = strings(env, cd->companies, cd->companyKeys, cd->nCompanies, cards, n, i, g, 0, 0);
            (*env)->SetObjectField(env, item, fdp, a);
            (*env)->SetObjectField(env, item, fdc, b);
            (*env)->SetObjectField(env, item, fup, u);
            (*env)->SetObjectField(env, item, fuc, v);
            (*env)->SetObjectArrayElement(env, out, k++, item);
            (*env)->DeleteLocalRef(env, a); (*env)->DeleteLocalRef(env, b); (*env)->DeleteLocalRef(env, u);
            (*env)->DeleteLocalRef(env, v); (*env)->DeleteLocalRef(env, name); (*env)->DeleteLocalRef(env, item);
        }
    for (int i = 0; i < n; i++) {
        for (int j = 0; j < cards[i].nPhones; j++) { free(cards[i].phones[j]); free(cards[i].phoneKeys[j]); }
        for (int j = 0; j < cards[i].nCompanies; j++) { free(cards[i].companies[j]); free(cards[i].companyKeys[j]); }
        free(cards[i].phones); free(cards[i].phoneKeys); free(cards[i].companies); free(cards[i].companyKeys);
        free(cards[i].name); free(cards[i].key);
    }
    free(cards);
    return out;
}
