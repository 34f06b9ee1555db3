/* Stand-in for the cloud-disk client library (libcloudClient): a local folder stands for the cloud, CLOUD_DISK_ROOT/<type>/<user> is an account. */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAXC 64
#define PATHN 4096

typedef struct { int used, logged; char user[256], pwd[256], type[256]; } Client;
static Client clients[MAXC];

typedef struct { char *s; size_t n, cap; } Buf;

static void put(Buf *b, const char *s, size_t n)
{
	if (b->n + n + 1 > b->cap) {
		b->cap = (b->n + n + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->n, s, n);
	b->n += n;
	b->s[b->n] = 0;
}

static void puts_(Buf *b, const char *s) { put(b, s, strlen(s)); }

/* JSON string with quotes and the escapes it needs */
static void putq(Buf *b, const char *s)
{
	char e[8];
	puts_(b, "\"");
	for (; *s; s++) {
		unsigned char c = (unsigned char)*s;
		if (c == '"' || c == '\\') { e[0] = '\\'; e[1] = c; put(b, e, 2); }
		else if (c < 0x20) { snprintf(e, sizeof e, "\\u%04x", c); puts_(b, e); }
		else put(b, s, 1);
	}
	puts_(b, "\"");
}

static jstring str(JNIEnv *env, Buf *b)
{
	jstring r = (*env)->NewStringUTF(env, b->s ? b->s : "");
	free(b->s);
	return r;
}

static void jcopy(JNIEnv *env, jstring js, char *out, size_t n)
{
	out[0] = 0;
	if (!js) return;
	const char *s = (*env)->GetStringUTFChars(env, js, NULL);
	snprintf(out, n, "%s", s);
	(*env)->ReleaseStringUTFChars(env, js, s);
}

static Client *client(jint t)
{
	return (t > 0 && t <= MAXC && clients[t - 1].used) ? &clients[t - 1] : NULL;
}

static Client *logged(jint t)
{
	Client *c = client(t);
	return (c && c->logged) ? c : NULL;
}

/* System property CLOUD_DISK_ROOT, else the environment variable */
static int root(JNIEnv *env, char *out, size_t n)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "CLOUD_DISK_ROOT"));
	if (v) {
		jcopy(env, v, out, n);
		return 1;
	}
	const char *e = getenv("CLOUD_DISK_ROOT");
	if (!e) return 0;
	snprintf(out, n, "%s", e);
	return 1;
}

static int account(JNIEnv *env, Client *c, char *out)
{
	char r[PATHN];
	if (!root(env, r, sizeof r)) return 0;
	snprintf(out, PATHN, "%s/%s/%s", r, c->type, c->user);
	return 1;
}

/* account folder + the "path" field of a JSON object (or the string itself when it is no object) */
static int target(JNIEnv *env, jint t, jstring js, char *out)
{
	char s[PATHN], p[PATHN], *q = s, *o = p;
	Client *c = logged(t);
	if (!c || !account(env, c, out)) return 0;
	jcopy(env, js, s, sizeof s);
	if (s[0] == '{') {
		if (!(q = strstr(s, "\"path\""))) return 0;
		q += 6;
		while (*q == ' ' || *q == ':') q++;
		if (*q++ != '"') return 0;
		for (; *q && *q != '"'; q++) {
			if (*q == '\\' && q[1]) q++;
			*o++ = *q;
		}
		*o = 0;
		q = p;
	}
	strncat(out, *q == '/' ? "" : "/", PATHN - strlen(out) - 1);
	strncat(out, q, PATHN - strlen(out) - 1);
	return 1;
}

static long long used(const char *dir)
{
	long long sum = 0;
	char p[PATHN];
	struct stat st;
	struct dirent *e;
	DIR *d = opendir(dir);
	if (!d) return 0;
	while ((e = readdir(d))) {
		if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
		snprintf(p, sizeof p, "%s/%s", dir, e->d_name);
		if (stat(p, &st)) continue;
		sum += S_ISDIR(st.st_mode) ? used(p) : st.st_size;
	}
	closedir(d);
	return sum;
}

/* copies bytes [first, last] of src to dst; last < 0 means to the end */
static int copy(const char *src, const char *dst, long long first, long long last)
{
	char buf[8192];
	size_t n, want;
	FILE *in = fopen(src, "rb"), *out;
	if (!in) return 0;
	if (!(out = fopen(dst, "wb"))) { fclose(in); return 0; }
	if (first < 0) first = 0;
	fseeko(in, first, SEEK_SET);
	long long left = last < 0 ? -1 : last - first + 1;
	while (left != 0) {
		want = left > 0 && left < (long long)sizeof buf ? (size_t)left : sizeof buf;
		if (!(n = fread(buf, 1, want, in))) break;
		fwrite(buf, 1, n, out);
		if (left > 0) left -= n;
	}
	fclose(in);
	return fclose(out) == 0;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_mm_android_clouddisk_CloudClient_##name

FN(jint, InitCloudClientMdl)(JNIEnv *env, jclass cl) { return 0; }
FN(jint, DestroyCloudClientMdl)(JNIEnv *env, jclass cl) { return 0; }
FN(jint, SetLogPrint)(JNIEnv *env, jclass cl, jboolean on) { return 0; }

FN(jint, CreateCloudClient)(JNIEnv *env, jclass cl, jstring user, jstring pwd)
{
	for (int i = 0; i < MAXC; i++) {
		if (clients[i].used) continue;
		memset(&clients[i], 0, sizeof clients[i]);
		clients[i].used = 1;
		jcopy(env, user, clients[i].user, sizeof clients[i].user);
		jcopy(env, pwd, clients[i].pwd, sizeof clients[i].pwd);
		return i + 1;
	}
	return 0;
}

FN(jint, ReleaseCloudClient)(JNIEnv *env, jclass cl, jint t)
{
	Client *c = client(t);
	if (c) c->used = c->logged = 0;
	return 0;
}

FN(jint, ClientLogin)(JNIEnv *env, jclass cl, jint t, jstring type)
{
	char dir[PATHN];
	struct stat st;
	Client *c = client(t);
	if (!c) return 0;
	jcopy(env, type, c->type, sizeof c->type);
	c->logged = c->pwd[0] && c->user[0] && !strchr(c->user, '/') && account(env, c, dir)
		&& !stat(dir, &st) && S_ISDIR(st.st_mode);
	return c->logged;
}

FN(jint, ClientLogout)(JNIEnv *env, jclass cl, jint t)
{
	Client *c = client(t);
	if (c) c->logged = 0;
	return 0;
}

FN(jint, IsTokenValid)(JNIEnv *env, jclass cl, jint t) { return logged(t) != NULL; }

FN(jstring, GetInfo)(JNIEnv *env, jclass cl, jint t)
{
	char dir[PATHN], n[32];
	Buf b = {0};
	Client *c = logged(t);
	if (!c || !account(env, c, dir)) return NULL;
	puts_(&b, "{\"type\":");
	putq(&b, c->type);
	puts_(&b, ",\"user\":");
	putq(&b, c->user);
	snprintf(n, sizeof n, ",\"used\":%lld}", used(dir));
	puts_(&b, n);
	return str(env, &b);
}

FN(jstring, list)(JNIEnv *env, jclass cl, jint t, jbyteArray path, jint size)
{
	char rel[PATHN], dir[PATHN], p[PATHN * 2], n[64];
	Client *c = logged(t);
	if (!c || !account(env, c, dir) || size < 0 || size >= PATHN) return NULL;
	if (path) (*env)->GetByteArrayRegion(env, path, 0, size, (jbyte *)rel);
	rel[size] = 0;
	while (size > 0 && rel[size - 1] == '/') rel[--size] = 0;
	strncat(dir, rel[0] == '/' || !rel[0] ? "" : "/", PATHN - strlen(dir) - 1);
	strncat(dir, rel, PATHN - strlen(dir) - 1);
	DIR *d = opendir(dir);
	if (!d) return NULL;
	Buf b = {0};
	struct dirent *e;
	struct stat st;
	puts_(&b, "[");
	while ((e = readdir(d))) {
		if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
		snprintf(p, sizeof p, "%s/%s", dir, e->d_name);
		if (stat(p, &st)) continue;
		puts_(&b, b.n > 1 ? ",{\"name\":" : "{\"name\":");
		putq(&b, e->d_name);
		snprintf(p, sizeof p, "%s%s/%s", rel[0] == '/' || !rel[0] ? "" : "/", rel, e->d_name);
		puts_(&b, ",\"path\":");
		putq(&b, p);
		snprintf(n, sizeof n, ",\"size\":%lld,\"isDir\":%s}", (long long)st.st_size, S_ISDIR(st.st_mode) ? "true" : "false");
		puts_(&b, n);
	}
	closedir(d);
	puts_(&b, "]");
	return str(env, &b);
}

FN(jboolean, startDownload)(JNIEnv *env, jclass cl, jint t, jstring local, jstring json, jdouble first, jdouble last, jobject listener)
{
	char src[PATHN], dst[PATHN];
	if (!target(env, t, json, src)) return JNI_FALSE;
	jcopy(env, local, dst, sizeof dst);
	return copy(src, dst, (long long)first, last <= 0 ? -1 : (long long)last);
}

FN(jboolean, stopDownload)(JNIEnv *env, jclass cl, jint t, jstring json)
{
	char src[PATHN];
	return target(env, t, json, src) && access(src, F_OK) == 0;
}

FN(jboolean, remove)(JNIEnv *env, jclass cl, jint t, jstring json)
{
	char src[PATHN];
	return target(env, t, json, src) && remove(src) == 0;
}

FN(jstring, shareFile)(JNIEnv *env, jclass cl, jint t, jstring path)
{
	char src[PATHN], abs[PATHN];
	Buf b = {0};
	if (!target(env, t, path, src) || !realpath(src, abs)) return NULL;
	puts_(&b, "file://");
	puts_(&b, abs);
	return str(env, &b);
}

FN(jboolean, getThumbnail)(JNIEnv *env, jclass cl, jint t, jstring local, jstring json, jint memSize)
{
	char src[PATHN], dst[PATHN];
	if (!target(env, t, json, src)) return JNI_FALSE;
	jcopy(env, local, dst, sizeof dst);
	return copy(src, dst, 0, -1);
}
