/* libShiciZhizuo: the natives of cn.ralvotor.shicizhizuo.Global. Data files are UTF-8 text, one
 * entry a line, fields split by tabs: zxsc_tsc.dat "字\thints", zxsc_words.info "词\trelated\tantithesis",
 * zxsc_zidist.dat "字\ttext" (text with \n escaped). */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	const char *key, *f[2];
} Entry;

typedef struct {
	char *buf;
	Entry *e;
	size_t n;
} Table;

static const char *const FILES[3] = { "zxsc_tsc.dat", "zxsc_words.info", "zxsc_zidist.dat" };
static Table tables[3];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *readAll(const char *path, size_t *len) {
	FILE *f = fopen(path, "rb");
	char *buf = NULL;
	long n;
	if (!f) {
		return NULL;
	}
	if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
			&& (buf = malloc((size_t) n + 1)) != NULL) {
		if (fread(buf, 1, (size_t) n, f) != (size_t) n) {
			free(buf);
			buf = NULL;
		} else {
			buf[n] = 0;
			*len = (size_t) n;
		}
	}
	fclose(f);
	return buf;
}

static int cmpEntry(const void *a, const void *b) {
	return strcmp(((const Entry *) a)->key, ((const Entry *) b)->key);
}

static void freeTable(Table *t) {
	free(t->buf);
	free(t->e);
	memset(t, 0, sizeof(*t));
}

/* Splits buf into lines and tab-separated fields in place; entries are sorted by key. */
static int parseTable(Table *t, char *buf, size_t len) {
	size_t lines = 1, i;
	char *p = buf, *end = buf + len;
	for (i = 0; i < len; i++) {
		lines += buf[i] == '\n';
	}
	t->buf = buf;
	t->n = 0;
	if (!(t->e = malloc(lines * sizeof(Entry)))) {
		return -1;
	}
	while (p < end) {
		char *nl = memchr(p, '\n', (size_t) (end - p)), *tab;
		Entry *e = &t->e[t->n];
		int k;
		if (!nl) {
			nl = end;
		}
		*nl = 0;
		if (nl > p && nl[-1] == '\r') {
			nl[-1] = 0;
		}
		e->key = p;
		e->f[0] = e->f[1] = "";
		for (k = 0; k < 2 && (tab = strchr(p, '\t')) != NULL; k++) {
			*tab = 0;
			p = tab + 1;
			e->f[k] = p;
		}
		if (*e->key) {
			t->n++;
		}
		p = nl + 1;
	}
	qsort(t->e, t->n, sizeof(Entry), cmpEntry);
	return 0;
}

/* UTF-16 of a Java string to a malloc'ed UTF-8 string; NULL for a null string. */
static char *toUtf8(JNIEnv *env, jstring s) {
	jsize n, i, j = 0;
	const jchar *c;
	char *out;
	if (!s || !(c = (*env)->GetStringChars(env, s, NULL))) {
		return NULL;
	}
	n = (*env)->GetStringLength(env, s);
	if ((out = malloc((size_t) n * 3 + 1)) != NULL) {
		for (i = 0; i < n; i++) {
			uint32_t u = c[i];
			if (u >= 0xD800 && u < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000) {
				u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00);
			}
			if (u < 0x80) {
				out[j++] = (char) u;
			} else if (u < 0x800) {
				out[j++] = (char) (0xC0 | u >> 6);
				out[j++] = (char) (0x80 | (u & 0x3F));
			} else if (u < 0x10000) {
				out[j++] = (char) (0xE0 | u >> 12);
				out[j++] = (char) (0x80 | (u >> 6 & 0x3F));
				out[j++] = (char) (0x80 | (u & 0x3F));
			} else {
				out[j++] = (char) (0xF0 | u >> 18);
				out[j++] = (char) (0x80 | (u >> 12 & 0x3F));
				out[j++] = (char) (0x80 | (u >> 6 & 0x3F));
				out[j++] = (char) (0x80 | (u & 0x3F));
			}
		}
		out[j] = 0;
	}
	(*env)->ReleaseStringChars(env, s, c);
	return out;
}

/* A Java string from UTF-8; with unescape, "\n", "\t" and "\\" become the characters. Null when empty. */
static jstring fromUtf8(JNIEnv *env, const char *s, int unescape) {
	size_t len = strlen(s), i = 0, j = 0;
	jchar *buf;
	jstring r = NULL;
	if (!len || !(buf = malloc(len * 2 * sizeof(jchar)))) {
		return NULL;
	}
	while (i < len) {
		unsigned char b = (unsigned char) s[i];
		uint32_t u = b;
		int more = b >= 0xF0 ? 3 : b >= 0xE0 ? 2 : b >= 0xC0 ? 1 : 0;
		if (unescape && b == '\\' && i + 1 < len && strchr("nt\\", s[i + 1])) {
			char e = s[i + 1];
			buf[j++] = e == 'n' ? '\n' : e == 't' ? '\t' : '\\';
			i += 2;
			continue;
		}
		if (more) {
			int k;
			u = b & (0x3F >> more);
			for (k = 1; k <= more; k++) {
				if (i + k >= len || ((unsigned char) s[i + k] & 0xC0) != 0x80) {
					break;
				}
				u = u << 6 | ((unsigned char) s[i + k] & 0x3F);
			}
			if (k <= more) {
				u = 0xFFFD;
				more = k - 1;
			}
		} else if (b >= 0x80) {
			u = 0xFFFD;
		}
		i += (size_t) more + 1;
		if (u >= 0x10000) {
			u -= 0x10000;
			buf[j++] = (jchar) (0xD800 + (u >> 10));
			buf[j++] = (jchar) (0xDC00 + (u & 0x3FF));
		} else {
			buf[j++] = (jchar) u;
		}
	}
	r = (*env)->NewString(env, buf, (jsize) j);
	free(buf);
	return r;
}

/* Field k of the entry for key in table t, as a Java string, or null. */
static jstring lookup(JNIEnv *env, int t, jstring key, int k) {
	char *s = toUtf8(env, key);
	jstring r = NULL;
	if (!s) {
		return NULL;
	}
	pthread_mutex_lock(&lock);
	if (tables[t].n) {
		Entry probe, *e;
		probe.key = s;
		e = bsearch(&probe, tables[t].e, tables[t].n, sizeof(Entry), cmpEntry);
		if (e) {
			r = fromUtf8(env, e->f[k], t == 2);
		}
	}
	pthread_mutex_unlock(&lock);
	free(s);
	return r;
}

JNIEXPORT jint JNICALL Java_cn_ralvotor_shicizhizuo_Global_ReadFile(JNIEnv *env, jclass cls, jstring dir, jstring name) {
	char *d = toUtf8(env, dir), *nm = toUtf8(env, name), *path;
	int i, only = -1, failed;
	size_t dl;
	if (!d) {
		free(nm);
		return -1;
	}
	for (i = 0; nm && i < 3; i++) {
		if (!strcmp(nm, FILES[i])) {
			only = i;
		}
	}
	dl = strlen(d);
	path = malloc(dl + 32);
	failed = path ? 0 : -1;
	for (i = 0; path && i < 3; i++) {
		Table t;
		char *buf;
		size_t len = 0;
		if (only >= 0 && i != only) {
			continue;
		}
		sprintf(path, "%s%s%s", d, dl && d[dl - 1] != '/' ? "/" : "", FILES[i]);
		memset(&t, 0, sizeof(t));
		if (!(buf = readAll(path, &len)) || parseTable(&t, buf, len) != 0) {
			free(buf);
			failed++;
			continue;
		}
		pthread_mutex_lock(&lock);
		freeTable(&tables[i]);
		tables[i] = t;
		pthread_mutex_unlock(&lock);
	}
	free(path);
	free(d);
	free(nm);
	return failed;
}

JNIEXPORT jstring JNICALL Java_cn_ralvotor_shicizhizuo_Global_GetTishici(JNIEnv *env, jclass cls, jstring word) {
	return lookup(env, 0, word, 0);
}

JNIEXPORT jstring JNICALL Java_cn_ralvotor_shicizhizuo_Global_GetWordInfo(JNIEnv *env, jclass cls, jstring word, jint kind) {
	return kind == 1 || kind == 2 ? lookup(env, 1, word, kind - 1) : NULL;
}

JNIEXPORT jstring JNICALL Java_cn_ralvotor_shicizhizuo_Global_GetZiDist(JNIEnv *env, jclass cls, jstring ch) {
	return lookup(env, 2, ch, 0);
}

static uint32_t le32(const unsigned char *p) {
	return (uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24;
}

/* The index file: records of uint32 row, uint32 n, n uint32 ids, all little-endian. */
JNIEXPORT jstring JNICALL Java_cn_ralvotor_shicizhizuo_Global_GetShiIDasYunbu(JNIEnv *env, jclass cls, jint row, jint book, jstring prefix) {
	char *pre, *path, *out = NULL;
	unsigned char *buf;
	size_t len = 0, pos = 0, olen = 0;
	jstring r = NULL;
	if ((book != 0 && book != 1) || row < 0 || !(pre = toUtf8(env, prefix))) {
		return NULL;
	}
	path = malloc(strlen(pre) + 16);
	if (path) {
		sprintf(path, "%s%s", pre, book ? "_clzy.index" : "_psy.index");
	}
	buf = path ? (unsigned char *) readAll(path, &len) : NULL;
	while (buf && len - pos >= 8) {
		uint32_t rw = le32(buf + pos), n = le32(buf + pos + 4), k;
		pos += 8;
		if (n > (len - pos) / 4) {
			break;
		}
		if (rw == (uint32_t) row) {
			char *o = realloc(out, olen + (size_t) n * 11 + 1);
			if (!o) {
				break;
			}
			out = o;
			for (k = 0; k < n; k++) {
				olen += (size_t) sprintf(out + olen, "%s%u", olen ? ";" : "", le32(buf + pos + 4 * k));
			}
			out[olen] = 0;
		}
		pos += (size_t) n * 4;
	}
	if (olen) {
		r = (*env)->NewStringUTF(env, out);
	}
	free(out);
	free(buf);
	free(path);
	free(pre);
	return r;
}

JNIEXPORT jint JNICALL Java_cn_ralvotor_shicizhizuo_Global_GetdataForGlobal(JNIEnv *env, jclass cls, jintArray a) {
	jint shift = 3;
	if (!a || (*env)->GetArrayLength(env, a) <= 10) {
		return -1;
	}
	(*env)->SetIntArrayRegion(env, a, 10, 1, &shift);
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_ralvotor_shicizhizuo_Global_unInitCpp(JNIEnv *env, jclass cls) {
	int i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < 3; i++) {
		freeTable(&tables[i]);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}
