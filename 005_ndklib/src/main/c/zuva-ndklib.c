/*
 * zuva-ndklib: the native side of cc.zuv.android.ndklib.Platform and Verdor.
 * The platform is the ABI this library was compiled for, read from the compiler's target.
 */
#include <jni.h>

#if defined(__aarch64__)
#define ZUV_ABI "arm64-v8a"
#elif defined(__arm__)
#define ZUV_ABI "armeabi-v7a"
#elif defined(__x86_64__)
#define ZUV_ABI "x86_64"
#elif defined(__i386__)
#define ZUV_ABI "x86"
#else
#error "unknown ABI"
#endif

/* NdkConfig.VENDOR_ZUV */
#define ZUV_VENDOR "zuv"

JNIEXPORT jstring JNICALL Java_cc_zuv_android_ndklib_Platform_getPlatformName(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, ZUV_ABI);
}

JNIEXPORT jint JNICALL Java_cc_zuv_android_ndklib_Platform_getPlatformCode(JNIEnv *env, jobject self)
{
	return (jint) (sizeof(void *) * 8);
}

JNIEXPORT jstring JNICALL Java_cc_zuv_android_ndklib_Verdor_getVerdorName(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, ZUV_VENDOR);
}
