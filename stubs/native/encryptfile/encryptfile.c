/*
 * Stand-in for the "encryptfile" native library, which can't be had. It gives
 * com.pelrofen.encryptfile.ISEncryptFile the native methods its callers use.
 *
 * Format: a 16-byte plain header, then the data XORed with a keystream that depends only on the
 * byte's position after the header, so a handle can start, seek and append anywhere. The
 * "RSAAES" variant uses its own header and key; it has no RSA key, it only keeps the two apart.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_LEN 16
static const unsigned char HEADER[HEADER_LEN] = "ISCrypter-1.0\0\0";
static const unsigned char HEADER_RSA[HEADER_LEN] = "ISCrypterRA-1.0";
static const uint64_t KEY = 0x6a09e667f3bcc908ULL;
static const uint64_t KEY_RSA = 0xbb67ae8584caa73bULL;

enum { OK = 0, ERR = -1, ERR_NOT_FOUND = -2, ERR_NOT_ENCRYPTED = -4 };

typedef struct {
    int64_t pos; /* position in the data after the header */
    int open;
} handle_t;

static uint64_t mix(uint64_t x) {
    x += 0x9e3779b97f4a7c15ULL;
    x = (x ^ (x >> 30)) * 0xbf58476d1ce4e5b9ULL;
    x = (x ^ (x >> 27)) * 0x94d049bb133111ebULL;
    return x ^ (x >> 31);
}

/* XORs len bytes in place, the first of them at data position pos. */
static void crypt(uint64_t key, int64_t pos, unsigned char *buf, int64_t len) {
    int64_t i;
    uint64_t block = (uint64_t) -1, ks = 0;
    for (i = 0; i < len; i++, pos++) {
        uint64_t b = (uint64_t) pos >> 3;
        if (b != block) {
            block = b;
            ks = mix(key ^ b);
        }
        buf[i] ^= (unsigned char) (ks >> ((pos & 7) * 8));
    }
}

static unsigned char *read_all(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    unsigned char *buf;
    long n;
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    n = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = malloc(n > 0 ? n : 1);
    if (buf && n > 0 && fread(buf, 1, n, f) != (size_t) n) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    *size = n;
    return buf;
}

static int write_all(const char *path, const unsigned char *head, const unsigned char *data, long n) {
    FILE *f = fopen(path, "wb");
    int ok;
    if (!f) return ERR;
    ok = (!head || fwrite(head, 1, HEADER_LEN, f) == HEADER_LEN)
            && (n == 0 || fwrite(data, 1, n, f) == (size_t) n);
    return (fclose(f) == 0 && ok) ? OK : ERR;
}

static int has_header(const unsigned char *buf, long n, const unsigned char *head) {
    return n >= HEADER_LEN && memcmp(buf, head, HEADER_LEN) == 0;
}

static int encrypt_file(JNIEnv *env, jstring src, jstring dst, const unsigned char *head, uint64_t key) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
    long n = 0;
    int rc;
    unsigned char *buf = read_all(s, &n);
    if (!buf) {
        rc = ERR_NOT_FOUND;
    } else if (has_header(buf, n, HEADER) || has_header(buf, n, HEADER_RSA)) {
        rc = (strcmp(s, d) == 0) ? OK : write_all(d, NULL, buf, n); /* already encrypted */
    } else {
        crypt(key, 0, buf, n);
        rc = write_all(d, head, buf, n);
    }
    free(buf);
    (*env)->ReleaseStringUTFChars(env, src, s);
    (*env)->ReleaseStringUTFChars(env, dst, d);
    return rc;
}

static int decrypt_file(JNIEnv *env, jstring src, jstring dst, const unsigned char *head, uint64_t key) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
    long n = 0;
    int rc;
    unsigned char *buf = read_all(s, &n);
    if (!buf) {
        rc = ERR_NOT_FOUND;
    } else if (!has_header(buf, n, head)) {
        rc = ERR_NOT_ENCRYPTED;
    } else {
        crypt(key, 0, buf + HEADER_LEN, n - HEADER_LEN);
        rc = write_all(d, NULL, buf + HEADER_LEN, n - HEADER_LEN);
    }
    free(buf);
    (*env)->ReleaseStringUTFChars(env, src, s);
    (*env)->ReleaseStringUTFChars(env, dst, d);
    return rc;
}

/* Copies len bytes of source[off] to dest[offd] through the keystream at the given position. */
static jlong crypt_array(JNIEnv *env, int64_t pos, jbyteArray source, jint off, jlong len,
        jbyteArray dest, jint offd) {
    jbyte *tmp;
    if (len <= 0) return 0;
    tmp = malloc(len);
    if (!tmp) return ERR;
    (*env)->GetByteArrayRegion(env, source, off, (jsize) len, tmp);
    if ((*env)->ExceptionCheck(env)) { free(tmp); return ERR; }
    crypt(KEY, pos, (unsigned char *) tmp, len);
    (*env)->SetByteArrayRegion(env, dest, offd, (jsize) len, tmp);
    free(tmp);
    return (*env)->ExceptionCheck(env) ? ERR : len;
}

#define FN(name) Java_com_pelrofen_encryptfile_ISEncryptFile_##name
#define H(h) ((handle_t *) (intptr_t) (h))

JNIEXPORT jint JNICALL FN(EncryptFileToFile)(JNIEnv *env, jclass c, jstring src, jstring dst) {
    return encrypt_file(env, src, dst, HEADER, KEY);
}

JNIEXPORT jint JNICALL FN(DecryptFileToFile)(JNIEnv *env, jclass c, jstring src, jstring dst) {
    return decrypt_file(env, src, dst, HEADER, KEY);
}

JNIEXPORT jint JNICALL FN(EncryptFileToRSAAESFile)(JNIEnv *env, jclass c, jstring src, jstring dst) {
    return encrypt_file(env, src, dst, HEADER_RSA, KEY_RSA);
}

JNIEXPORT jlong JNICALL FN(InitHandle)(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) calloc(1, sizeof(handle_t));
}

JNIEXPORT jboolean JNICALL FN(BeginEncryptionProcess)(JNIEnv *env, jclass c, jlong h) {
    if (!h) return JNI_FALSE;
    H(h)->pos = 0;
    H(h)->open = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(EndEncryptionProcess)(JNIEnv *env, jclass c, jlong h) {
    if (!h || !H(h)->open) return JNI_FALSE;
    H(h)->open = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(CloseHandle)(JNIEnv *env, jclass c, jlong h) {
    if (!h) return JNI_FALSE;
    free(H(h));
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL FN(ISCrypterHeader)(JNIEnv *env, jclass c) {
    jbyteArray out = (*env)->NewByteArray(env, HEADER_LEN);
    if (out) (*env)->SetByteArrayRegion(env, out, 0, HEADER_LEN, (const jbyte *) HEADER);
    return out;
}

/* forward: moves on by offset data bytes; otherwise offset is a position in the file, header
 * included. */
JNIEXPORT jboolean JNICALL FN(SeekOffset)(JNIEnv *env, jclass c, jlong h, jlong offset, jboolean forward) {
    if (!h || !H(h)->open) return JNI_FALSE;
    if (forward) {
        H(h)->pos += offset;
    } else {
        if (offset < HEADER_LEN) return JNI_FALSE;
        H(h)->pos = offset - HEADER_LEN;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(FileEncryptedByISCrypter)(JNIEnv *env, jclass c, jstring src) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    unsigned char head[HEADER_LEN];
    FILE *f = fopen(s, "rb");
    int yes = 0;
    (*env)->ReleaseStringUTFChars(env, src, s);
    if (f) {
        yes = fread(head, 1, HEADER_LEN, f) == HEADER_LEN && memcmp(head, HEADER, HEADER_LEN) == 0;
        fclose(f);
    }
    return yes ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL FN(SizeOfFile)(JNIEnv *env, jclass c, jstring src) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    FILE *f = fopen(s, "rb");
    long n = -1;
    (*env)->ReleaseStringUTFChars(env, src, s);
    if (f) {
        fseek(f, 0, SEEK_END);
        n = ftell(f);
        fclose(f);
    }
    return n;
}

JNIEXPORT jlong JNICALL FN(EncryptDataToData)(JNIEnv *env, jclass c, jlong h, jbyteArray src, jint off,
        jlong len, jbyteArray dst, jint offd) {
    jlong n;
    if (!h || !H(h)->open) return ERR;
    n = crypt_array(env, H(h)->pos, src, off, len, dst, offd);
    if (n > 0) H(h)->pos += n;
    return n;
}

JNIEXPORT jlong JNICALL FN(DecryptDataToData)(JNIEnv *env, jclass c, jlong h, jbyteArray src, jint off,
        jlong len, jbyteArray dst, jint offd) {
    return FN(EncryptDataToData)(env, c, h, src, off, len, dst, offd);
}

