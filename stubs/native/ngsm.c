/*
 * Stand-in for the security module's vendor native library libngsm, loaded by
 * com.callalin.ngsm.Ngsm through System.loadLibrary("ngsm"). It detects no abuse itself: it
 * never calls Ngsm.onAbuseDetect. It keeps the Ngsm object that ngsmNativeInit hands it and
 * answers init and run through onInitComplete and onRunComplete (0 = success), accepts resume
 * and pause, and keeps each secure value behind the handle that ngsmNativeCreateSecuData returns.
 * Built by the Maven build with gcc into target/libngsm.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

#define NGSM_STANDIN_VERSION "2.1.0-standin"

typedef struct {
	int used;
	jlong l;
	jfloat f;
	jdouble d;
} SecuData;

static jobject g_ngsm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static SecuData *g_data;
static jlong g_count;	/* handles 1..g_count were handed out; none is handed out twice */

static void call_back(JNIEnv *env, jobject obj, const char *name, int code)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, name, "(I)V");
	if (mid != NULL)
		(*env)->CallVoidMethod(env, obj, mid, (jint) code);
}

JNIEXPORT jstring JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeVersion(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, NGSM_STANDIN_VERSION);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeInit(JNIEnv *env, jobject thiz,
		jobject activity, jobject context, jobject ngsm, jint mode)
{
	if (g_ngsm != NULL)
		(*env)->DeleteGlobalRef(env, g_ngsm);
	g_ngsm = (*env)->NewGlobalRef(env, ngsm);
	call_back(env, g_ngsm, "onInitComplete", 0);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeRun(JNIEnv *env, jobject thiz,
		jstring key, jstring data)
{
	/* Before init there is no kept Ngsm: the caller hears the failure. */
	if (g_ngsm == NULL)
		call_back(env, thiz, "onRunComplete", 1);
	else
		call_back(env, g_ngsm, "onRunComplete", 0);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeResume(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativePause(JNIEnv *env, jobject thiz)
{
}

/* The live slot behind a handle, or NULL for a released or unknown one. Called under g_lock. */
static SecuData *slot(jlong handle)
{
	if (handle < 1 || handle > g_count || !g_data[handle - 1].used)
		return NULL;
	return &g_data[handle - 1];
}

JNIEXPORT jlong JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeCreateSecuData(JNIEnv *env, jobject thiz,
		jint initCnt)
{
	jlong handle = 0;
	pthread_mutex_lock(&g_lock);
	SecuData *grown = realloc(g_data, (g_count + 1) * sizeof(SecuData));
	if (grown != NULL) {
		g_data = grown;
		handle = ++g_count;
		g_data[handle - 1] = (SecuData) { 1, initCnt, (jfloat) initCnt, (jdouble) initCnt };
	}
	pthread_mutex_unlock(&g_lock);
	return handle;
}

/* op: '+' adds, '-' subtracts, '=' sets; applied to the field the caller's type names. */
#define SECU_OP(field, op, value) do { \
		pthread_mutex_lock(&g_lock); \
		SecuData *s = slot(dataPtr); \
		if (s != NULL) { \
			if (op == '+') s->field += value; \
			else if (op == '-') s->field -= value; \
			else s->field = value; \
		} \
		pthread_mutex_unlock(&g_lock); \
		return s != NULL ? JNI_TRUE : JNI_FALSE; \
	} while (0)

#define SECU_GET(type, field) do { \
		type v = 0; \
		pthread_mutex_lock(&g_lock); \
		SecuData *s = slot(dataPtr); \
		if (s != NULL) \
			v = s->field; \
		pthread_mutex_unlock(&g_lock); \
		return v; \
	} while (0)

#define SECU_FUNC(name, type, field, op) \
	JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_##name(JNIEnv *env, jobject thiz, \
			jlong dataPtr, type secuValue) \
	{ SECU_OP(field, op, secuValue); }

SECU_FUNC(ngsmNativeAddSecuData, jlong, l, '+')
SECU_FUNC(ngsmNativeSubSecuData, jlong, l, '-')
SECU_FUNC(ngsmNativeSetSecuData, jlong, l, '=')
SECU_FUNC(ngsmNativeAddSecuDataFloat, jfloat, f, '+')
SECU_FUNC(ngsmNativeSubSecuDataFloat, jfloat, f, '-')
SECU_FUNC(ngsmNativeSetSecuDataFloat, jfloat, f, '=')
SECU_FUNC(ngsmNativeAddSecuDataDouble, jdouble, d, '+')
SECU_FUNC(ngsmNativeSubSecuDataDouble, jdouble, d, '-')
SECU_FUNC(ngsmNativeSetSecuDataDouble, jdouble, d, '=')

JNIEXPORT jlong JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuData(JNIEnv *env, jobject thiz,
		jlong dataPtr)
{ SECU_GET(jlong, l); }

JNIEXPORT jfloat JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuDataFloat(JNIEnv *env, jobject thiz,
		jlong dataPtr)
{ SECU_GET(jfloat, f); }

JNIEXPORT jdouble JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuDataDouble(JNIEnv *env, jobject thiz,
		jlong dataPtr)
{ SECU_GET(jdouble, d); }

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuData(JNIEnv *env, jobject thiz,
		jlong dataPtr)
{
	pthread_mutex_lock(&g_lock);
	SecuData *s = slot(dataPtr);
	if (s != NULL)
		s->used = 0;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuDataAll(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_lock);
	for (jlong i = 0; i < g_count; i++)
		g_data[i].used = 0;
	pthread_mutex_unlock(&g_lock);
}
