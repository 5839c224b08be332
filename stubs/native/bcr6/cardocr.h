/* Stand-in card recogniser shared by the business-card engine stand-ins (libbcr6, libscr-bcr):
 * Tesseract reads the text lines of the card image; each line is sorted into a field by its
 * content and the result is ordered name, company, title, phones, mails, address, web, rest. */
#ifndef P6_CARDOCR_H
#define P6_CARDOCR_H

#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <pthread.h>
#include <unistd.h>
#include <stdbool.h>
#include <tesseract/capi.h>
#include <leptonica/allheaders.h>

enum { F_NAME = 0, F_WORKTEL = 3, F_HOMETEL = 4, F_FAX = 5, F_MOBILE = 6, F_EMAIL = 7, F_WEB = 8,
       F_JOBTITLE = 9, F_COMPANY = 10, F_ADDRESS = 11, F_POSTCODE = 12, F_NOTE = 13 };

#define CARD_MAX_LINES 100

typedef struct {
    int type;
    char text[512];
    int left, top, width, height; /* in the image as given */
} card_line;

typedef struct {
    int count;
    int width, height; /* of the image */
    card_line lines[CARD_MAX_LINES];
} card_result;

static char card_lang[64] = "eng";
static pthread_mutex_t card_lock = PTHREAD_MUTEX_INITIALIZER;
static volatile int card_cancel = 0;

/* Progress of a running recognition goes to hook(ctx, percent); a zero answer cancels it. */
typedef int (*card_progress_fn)(void *ctx, int percent);
typedef struct { ETEXT_DESC *monitor; card_progress_fn hook; void *ctx; int last; } card_progress_state;

static bool card_cancel_cb(void *state, int words) {
    card_progress_state *ps = state;
    if (card_cancel) return true;
    int percent = TessMonitorGetProgress(ps->monitor);
    if (ps->hook && percent != ps->last) {
        ps->last = percent;
        if (!ps->hook(ps->ctx, percent)) card_cancel = 1;
    }
    return card_cancel != 0;
}

static void card_trim(char *s) {
    size_t n = strlen(s);
    while (n > 0 && (isspace((unsigned char)s[n - 1]) || s[n - 1] == '|')) s[--n] = 0;
    size_t i = 0;
    while (s[i] && (isspace((unsigned char)s[i]) || s[i] == '|')) i++;
    if (i) memmove(s, s + i, n - i + 1);
}

static int card_has_word(const char *text, const char *const *words) {
    for (int i = 0; words[i]; i++) {
        size_t n = strlen(words[i]);
        for (const char *p = text; *p; p++) {
            if (strncasecmp(p, words[i], n) == 0 && (p == text || !isalpha((unsigned char)p[-1]))
                    && !isalpha((unsigned char)p[n]))
                return 1;
        }
    }
    return 0;
}

/* Removes a leading label such as "Tel:", "E-mail:" or "M." when it is followed by a separator. */
static void card_strip_label(char *s, const char *const *labels) {
    for (int i = 0; labels[i]; i++) {
        size_t n = strlen(labels[i]);
        if (strncasecmp(s, labels[i], n) == 0 && !isalnum((unsigned char)s[n])) {
            const char *p = s + n;
            while (*p && (*p == ':' || *p == '.' || isspace((unsigned char)*p))) p++;
            memmove(s, p, strlen(p) + 1);
            return;
        }
    }
}

static int card_count_digits(const char *s) {
    int n = 0;
    for (; *s; s++) if (isdigit((unsigned char)*s)) n++;
    return n;
}

static const char *const PHONE_LABELS_FAX[] = {"fax", "f", NULL};
static const char *const PHONE_LABELS_MOBILE[] = {"mobile", "mob", "cell", "m", "handy", NULL};
static const char *const PHONE_LABELS_HOME[] = {"home", "h", NULL};
static const char *const PHONE_LABELS_WORK[] = {"tel", "phone", "telephone", "office", "direct", "t", "p", "ph", NULL};
static const char *const MAIL_LABELS[] = {"e-mail", "email", "mail", "e", NULL};
static const char *const WEB_LABELS[] = {"web", "website", "w", "url", NULL};
static const char *const TITLE_WORDS[] = {"manager", "director", "engineer", "ceo", "cto", "cfo", "coo",
    "president", "officer", "founder", "co-founder", "head", "lead", "consultant", "developer", "designer",
    "analyst", "chief", "vp", "vice", "partner", "assistant", "specialist", "architect", "professor",
    "representative", "executive", "supervisor", "coordinator", "administrator", "accountant", "attorney",
    "lawyer", "advisor", "adviser", "owner", "chairman", "secretary", "agent", "associate", "intern", NULL};
static const char *const COMPANY_WORDS[] = {"inc", "ltd", "llc", "llp", "gmbh", "corp", "corporation",
    "company", "co", "group", "limited", "sa", "ag", "plc", "bv", "srl", "technologies", "technology",
    "solutions", "systems", "labs", "industries", "enterprises", "consulting", "partners", "holdings",
    "bank", "studio", "agency", "university", "institute", NULL};
static const char *const ADDRESS_WORDS[] = {"street", "st", "road", "rd", "avenue", "ave", "boulevard",
    "blvd", "suite", "ste", "floor", "fl", "lane", "ln", "drive", "dr", "way", "place", "pl", "square",
    "sq", "court", "ct", "building", "bldg", "park", "highway", "hwy", "strasse", "str", "platz", "weg",
    "rue", "via", "box", "district", "city", "usa", "uk", "room", NULL};

static int card_is_phone(const char *s) {
    int digits = card_count_digits(s), other = 0;
    for (const char *p = s; *p; p++)
        if (isalpha((unsigned char)*p)) other++;
    return digits >= 7 && other <= 12;
}

static int card_is_web(const char *s) {
    if (strchr(s, '@') || strchr(s, ' ')) return 0;
    if (strncasecmp(s, "www.", 4) == 0 || strncasecmp(s, "http", 4) == 0) return 1;
    const char *dot = strrchr(s, '.');
    return dot && dot != s && strlen(dot + 1) >= 2 && strlen(dot + 1) <= 6 && isalpha((unsigned char)dot[1]);
}

static int card_is_name(const char *s) {
    int words = 0, inword = 0;
    for (const char *p = s; *p; p++) {
        unsigned char c = (unsigned char)*p;
        if (isdigit(c) || c == '@' || c == ',' || c == ':' || c == '/') return 0;
        if (isspace(c)) { inword = 0; continue; }
        if (!inword) {
            if (isalpha(c) && !isupper(c)) return 0;
            words++;
            inword = 1;
        }
    }
    return words >= 2 && words <= 4;
}

/* Field type of one line; the label that gave it away is removed from the text. */
static int card_classify(char *s) {
    char probe[512];
    snprintf(probe, sizeof probe, "%s", s);
    card_strip_label(probe, MAIL_LABELS);
    if (strchr(probe, '@') && strchr(strchr(probe, '@'), '.')) {
        strcpy(s, probe);
        for (char *p = s; *p; p++) if (*p == ' ') memmove(p, p + 1, strlen(p)), p--;
        return F_EMAIL;
    }
    if (card_is_phone(s) && !card_has_word(s, ADDRESS_WORDS)) {
        int type = F_WORKTEL;
        char low[512];
        snprintf(low, sizeof low, "%s", s);
        const char *const *groups[] = {PHONE_LABELS_FAX, PHONE_LABELS_MOBILE, PHONE_LABELS_HOME, PHONE_LABELS_WORK};
        const int types[] = {F_FAX, F_MOBILE, F_HOMETEL, F_WORKTEL};
        for (int g = 0; g < 4; g++) {
            card_strip_label(low, groups[g]);
            if (strcmp(low, s) != 0) { type = types[g]; break; }
        }
        strcpy(s, low);
        return type;
    }
    snprintf(probe, sizeof probe, "%s", s);
    card_strip_label(probe, WEB_LABELS);
    if (card_is_web(probe)) { strcpy(s, probe); return F_WEB; }
    if (card_has_word(s, ADDRESS_WORDS) && card_count_digits(s) > 0) return F_ADDRESS;
    if (card_has_word(s, TITLE_WORDS)) return F_JOBTITLE;
    if (card_has_word(s, COMPANY_WORDS)) return F_COMPANY;
    if (card_count_digits(s) >= 3) return F_ADDRESS;
    return -1;
}

static int card_rank(int type) {
    switch (type) {
        case F_NAME: return 0;
        case F_COMPANY: return 1;
        case F_JOBTITLE: return 2;
        case F_WORKTEL: case F_HOMETEL: case F_FAX: case F_MOBILE: return 3;
        case F_EMAIL: return 4;
        case F_ADDRESS: case F_POSTCODE: return 5;
        case F_WEB: return 6;
        default: return 7;
    }
}

/* Sorts the read lines into fields: the tallest line that looks like a person's name is the name;
 * a remaining unsorted line becomes the company if none was found, the others notes. Address
 * lines that follow each other are joined. */
static void card_sort_fields(card_result *r) {
    int name = -1;
    for (int i = 0; i < r->count; i++) {
        r->lines[i].type = card_classify(r->lines[i].text);
        if (r->lines[i].type < 0 && card_is_name(r->lines[i].text)
                && (name < 0 || r->lines[i].height > r->lines[name].height))
            name = i;
    }
    if (name >= 0) r->lines[name].type = F_NAME;
    int company = 0;
    for (int i = 0; i < r->count; i++) if (r->lines[i].type == F_COMPANY) company = 1;
    for (int i = 0; i < r->count; i++) {
        if (r->lines[i].type >= 0) continue;
        r->lines[i].type = company ? F_NOTE : F_COMPANY;
        company = 1;
    }
    int out = 0;
    for (int i = 0; i < r->count; i++) {
        if (out > 0 && r->lines[i].type == F_ADDRESS && r->lines[out - 1].type == F_ADDRESS && i > 0
                && r->lines[i - 1].type == F_ADDRESS) {
            card_line *prev = &r->lines[out - 1];
            size_t len = strlen(prev->text);
            snprintf(prev->text + len, sizeof prev->text - len, ", %s", r->lines[i].text);
            int right = prev->left + prev->width, bottom = prev->top + prev->height;
            card_line *cur = &r->lines[i];
            if (cur->left < prev->left) prev->left = cur->left;
            if (cur->top < prev->top) prev->top = cur->top;
            if (cur->left + cur->width > right) right = cur->left + cur->width;
            if (cur->top + cur->height > bottom) bottom = cur->top + cur->height;
            prev->width = right - prev->left;
            prev->height = bottom - prev->top;
            continue;
        }
        if (out != i) r->lines[out] = r->lines[i];
        out++;
    }
    r->count = out;
    for (int i = 1; i < r->count; i++) { /* stable insertion sort by field rank */
        card_line tmp = r->lines[i];
        int j = i - 1;
        while (j >= 0 && card_rank(r->lines[j].type) > card_rank(tmp.type)) { r->lines[j + 1] = r->lines[j]; j--; }
        r->lines[j + 1] = tmp;
    }
}

/* Reads the text lines of pix into r and sorts them. Returns 1 with at least one line, -6 when
 * nothing was readable, -10 when cancelled, -1 when Tesseract cannot start. */
static int card_recognize_pix(PIX *pix, card_result *r, card_progress_fn hook, void *ctx) {
    memset(r, 0, sizeof *r);
    if (!pix) return -1;
    r->width = pixGetWidth(pix);
    r->height = pixGetHeight(pix);
    PIX *grey = pixConvertTo8(pix, 0);
    if (!grey) return -1;
    float scale = r->height < 900 ? 2.0f : 1.0f;
    PIX *work = scale != 1.0f ? pixScale(grey, scale, scale) : pixClone(grey);
    pixDestroy(&grey);
    pthread_mutex_lock(&card_lock);
    card_cancel = 0;
    TessBaseAPI *api = TessBaseAPICreate();
    int status = -1;
    if (TessBaseAPIInit3(api, NULL, card_lang) == 0) {
        TessBaseAPISetPageSegMode(api, PSM_AUTO);
        TessBaseAPISetImage2(api, work);
        status = -6;
        ETEXT_DESC *monitor = TessMonitorCreate();
        card_progress_state ps = {monitor, hook, ctx, -1};
        TessMonitorSetCancelThis(monitor, &ps);
        TessMonitorSetCancelFunc(monitor, card_cancel_cb);
        int failed = TessBaseAPIRecognize(api, monitor);
        TessMonitorDelete(monitor);
        if (!failed && !card_cancel) {
            TessResultIterator *it = TessBaseAPIGetIterator(api);
            TessPageIterator *pi = it ? TessResultIteratorGetPageIterator(it) : NULL;
            if (pi) do {
                char *text = TessResultIteratorGetUTF8Text(it, RIL_TEXTLINE);
                int l, t, rr, b;
                if (text && TessPageIteratorBoundingBox(pi, RIL_TEXTLINE, &l, &t, &rr, &b) && r->count < CARD_MAX_LINES) {
                    card_line *line = &r->lines[r->count];
                    snprintf(line->text, sizeof line->text, "%s", text);
                    for (char *p = line->text; *p; p++) if (*p == '\n') *p = ' ';
                    card_trim(line->text);
                    line->left = (int)(l / scale);
                    line->top = (int)(t / scale);
                    line->width = (int)((rr - l) / scale);
                    line->height = (int)((b - t) / scale);
                    int letters = 0;
                    for (char *p = line->text; *p; p++) if (isalnum((unsigned char)*p)) letters++;
                    if (letters >= 2) r->count++;
                }
                TessDeleteText(text);
            } while (TessPageIteratorNext(pi, RIL_TEXTLINE));
            if (it) TessResultIteratorDelete(it);
        }
        if (card_cancel) status = -10;
    }
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
    pthread_mutex_unlock(&card_lock);
    pixDestroy(&work);
    if (status == -10) return -10;
    if (status == -1) return -1;
    card_sort_fields(r);
    return r->count > 0 ? 1 : -6;
}

/* Splits an address into country, state, city, post code and street (each "" when not found). */
static void card_parse_address(const char *addr, char parts[5][256]) {
    for (int i = 0; i < 5; i++) parts[i][0] = 0;
    char buf[1024];
    snprintf(buf, sizeof buf, "%s", addr ? addr : "");
    char *fields[16];
    int n = 0;
    for (char *tok = strtok(buf, ",\n;"); tok && n < 16; tok = strtok(NULL, ",\n;")) {
        card_trim(tok);
        if (*tok) fields[n++] = tok;
    }
    /* a post code is a trailing run with digits inside one of the last two fields, e.g. "CA 94105" */
    for (int i = n - 1; i >= 0 && i >= n - 2 && !parts[3][0]; i--) {
        char *sp = strrchr(fields[i], ' ');
        char *cand = sp ? sp + 1 : fields[i];
        if (card_count_digits(cand) >= 3 && card_count_digits(cand) * 2 >= (int)strlen(cand)) {
            snprintf(parts[3], 256, "%s", cand);
            if (cand == fields[i]) fields[i][0] = 0; else *sp = 0;
            card_trim(fields[i]);
        }
    }
    int m = 0;
    for (int i = 0; i < n; i++) if (fields[i][0]) fields[m++] = fields[i];
    n = m;
    int street_end = n;
    if (n >= 4) { snprintf(parts[0], 256, "%s", fields[n - 1]); snprintf(parts[1], 256, "%s", fields[n - 2]);
                  snprintf(parts[2], 256, "%s", fields[n - 3]); street_end = n - 3; }
    else if (n == 3) { snprintf(parts[1], 256, "%s", fields[2]); snprintf(parts[2], 256, "%s", fields[1]); street_end = 1; }
    else if (n == 2) { snprintf(parts[2], 256, "%s", fields[1]); street_end = 1; }
    for (int i = 0; i < street_end; i++) {
        size_t len = strlen(parts[4]);
        snprintf(parts[4] + len, 256 - len, "%s%s", i ? ", " : "", fields[i]);
    }
}

#endif
