/* Stand-in helpers shared by the QR stand-in libraries: decoding QR symbols from grey pixels with
 * zbar and reading image files or memory through leptonica. */
#ifndef P6_QRIMAGE_H
#define P6_QRIMAGE_H

#include <stdlib.h>
#include <string.h>
#include <zbar.h>
#include <leptonica/allheaders.h>

/* Decodes the first QR symbol of a width x height 8-bit grey image; returns malloc'd text or NULL. */
static char *qr_decode_grey(const unsigned char *grey, int width, int height) {
    if (!grey || width <= 0 || height <= 0) return NULL;
    zbar_image_scanner_t *scanner = zbar_image_scanner_create();
    zbar_image_scanner_set_config(scanner, 0, ZBAR_CFG_ENABLE, 0);
    zbar_image_scanner_set_config(scanner, ZBAR_QRCODE, ZBAR_CFG_ENABLE, 1);
    zbar_image_t *img = zbar_image_create();
    zbar_image_set_format(img, zbar_fourcc('Y', '8', '0', '0'));
    zbar_image_set_size(img, width, height);
    zbar_image_set_data(img, grey, (unsigned long)width * height, NULL);
    char *out = NULL;
    if (zbar_scan_image(scanner, img) > 0) {
        const zbar_symbol_t *sym = zbar_image_first_symbol(img);
        if (sym && zbar_symbol_get_data(sym)) out = strdup(zbar_symbol_get_data(sym));
    }
    zbar_image_destroy(img);
    zbar_image_scanner_destroy(scanner);
    return out;
}

/* Converts any leptonica image to a packed 8-bit grey buffer (malloc'd). */
static unsigned char *qr_pix_to_grey(PIX *pix, int *w, int *h) {
    if (!pix) return NULL;
    PIX *g = pixConvertTo8(pix, 0);
    if (!g) return NULL;
    *w = pixGetWidth(g);
    *h = pixGetHeight(g);
    unsigned char *buf = malloc((size_t)(*w) * (*h));
    for (int y = 0; y < *h; y++)
        for (int x = 0; x < *w; x++) {
            l_uint32 v;
            pixGetPixel(g, x, y, &v);
            buf[(size_t)y * (*w) + x] = (unsigned char)v;
        }
    pixDestroy(&g);
    return buf;
}

static char *qr_decode_pix(PIX *pix) {
    int w = 0, h = 0;
    unsigned char *grey = qr_pix_to_grey(pix, &w, &h);
    char *out = qr_decode_grey(grey, w, h);
    free(grey);
    return out;
}

static char *qr_decode_path(const char *path) {
    PIX *pix = path ? pixRead(path) : NULL;
    char *out = qr_decode_pix(pix);
    pixDestroy(&pix);
    return out;
}

static char *qr_decode_mem(const unsigned char *data, size_t len) {
    PIX *pix = data ? pixReadMem(data, len) : NULL;
    char *out = qr_decode_pix(pix);
    pixDestroy(&pix);
    return out;
}

#endif
