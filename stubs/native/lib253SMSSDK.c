/*
 * Stand-in for lib253SMSSDK, the SDK's native library, which this project does not ship.
 * It exports only the JNIBridge functions that the SDK calls. Its cipher is the one the server
 * stand-in (stubs/server) uses: each byte XORed with SECRET, written as lowercase hex.
 * Ids and hashes are 64-bit FNV-1a hashes, in hex, of the host name, package name or input.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static const char SECRET[] = "253-sms-stand-in";
#define SECRET_LEN (sizeof SECRET - 1)

static char session_key[256];
static char saved_id[256];

static char *encrypt(const char *plain) {
  size_t n = strlen(plain);
  char *out = malloc(2 * n + 1);
  for (size_t i = 0; i < n; i++)
    sprintf(out + 2 * i, "%02x", (unsigned char) (plain[i] ^ SECRET[i % SECRET_LEN]));
  out[2 * n] = '\0';
  return out;
}

/* The inverse of encrypt; text that is not whole hex pairs gives "". */
static char *decrypt(const char *cipher) {
  size_t n = strlen(cipher) / 2;
  char *out = calloc(n + 1, 1);
  unsigned int byte;
  if (strlen(cipher) % 2 != 0) return out;
  for (size_t i = 0; i < n; i++) {
    if (sscanf(cipher + 2 * i, "%2x", &byte) != 1) {
      out[0] = '\0';
      return out;
    }
    out[i] = (char) (byte ^ (unsigned char) SECRET[i % SECRET_LEN]);
  }
  return out;
}

/* Applies f to a Java string; null in gives null out. */
static jstring apply(JNIEnv *env, jstring text, char *(*f)(const char *)) {
  if (text == NULL) return NULL;
  const char *in = (*env)->GetStringUTFChars(env, text, NULL);
  char *out = f(in);
  (*env)->ReleaseStringUTFChars(env, text, in);
  jstring result = (*env)->NewStringUTF(env, out);
  free(out);
  return result;
}

static uint64_t fnv1a(uint64_t h, const char *text) {
  for (const unsigned char *c = (const unsigned char *) text; *c; c++) h = (h ^ *c) * 1099511628211ULL;
  return h;
}

/* Hex of the 64-bit FNV-1a hash of prefix followed by value. */
static jstring hash(JNIEnv *env, const char *prefix, const char *value) {
  char hex[17];
  snprintf(hex, sizeof hex, "%016llx", (unsigned long long) fnv1a(fnv1a(14695981039346656037ULL, prefix), value));
  return (*env)->NewStringUTF(env, hex);
}

static jstring host_hash(JNIEnv *env, const char *prefix) {
  char host[256] = "";
  gethostname(host, sizeof host - 1);
  return hash(env, prefix, host);
}

static void keep(JNIEnv *env, jstring text, char *dest, size_t size, int deciphered) {
  if (text == NULL) return;
  const char *in = (*env)->GetStringUTFChars(env, text, NULL);
  char *value = deciphered ? decrypt(in) : strdup(in);
  snprintf(dest, size, "%s", value);
  free(value);
  (*env)->ReleaseStringUTFChars(env, text, in);
}

/* encryptWithKey */
JNIEXPORT jstring JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionC(JNIEnv *env, jclass cls, jobject context, jstring plain) {
  return apply(env, plain, encrypt);
}

/* decryptPayload */
JNIEXPORT jstring JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionD(JNIEnv *env, jclass cls, jobject context, jstring cipher) {
  return apply(env, cipher, decrypt);
}

/* decryptResponse */
JNIEXPORT jstring JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionM(JNIEnv *env, jclass cls, jobject context, jstring payload) {
  return apply(env, payload, decrypt);
}

/* storeKey: the deciphered key becomes the session key. */
JNIEXPORT void JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionJ(JNIEnv *env, jclass cls, jobject context, jstring key) {
  keep(env, key, session_key, sizeof session_key, 1);
}

/* getSessionKey: "" before any storeKey. */
JNIEXPORT jstring JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionF(JNIEnv *env, jclass cls, jobject context) {
  return (*env)->NewStringUTF(env, session_key);
}

/* saveKey */
JNIEXPORT void JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionN(JNIEnv *env, jclass cls, jobject context, jstring id) {
  keep(env, id, saved_id, sizeof saved_id, 0);
}

/* getDeviceId */
JNIEXPORT jstring JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionG(JNIEnv *env, jclass cls, jobject context) {
  return host_hash(env, "device:");
}

/* getDeviceToken */
JNIEXPORT jstring JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionK(JNIEnv *env, jclass cls, jobject context) {
  return host_hash(env, "token:");
}

/* getAppSecret: from the package name that the Context reports. */
JNIEXPORT jstring JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionH(JNIEnv *env, jclass cls, jobject context) {
  jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context), "getPackageName", "()Ljava/lang/String;");
  jstring name = (*env)->CallObjectMethod(env, context, method);
  const char *pkg = (*env)->GetStringUTFChars(env, name, NULL);
  jstring result = hash(env, "app:", pkg);
  (*env)->ReleaseStringUTFChars(env, name, pkg);
  return result;
}

/* computeHash */
JNIEXPORT jstring JNICALL Java_com_cl253_smssdk_JNIBridge_FunctionI(JNIEnv *env, jclass cls, jobject context, jstring input) {
  if (input == NULL) return NULL;
  const char *in = (*env)->GetStringUTFChars(env, input, NULL);
  jstring result = hash(env, "", in);
  (*env)->ReleaseStringUTFChars(env, input, in);
  return result;
}
