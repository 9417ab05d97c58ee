/*
 * Stand-in for MATLAB's native library "nativeservices": what needs Java is handed on to
 * com.mathworks.services.NativeServices.
 */
#include "forward.h"

#define SERVICES "com/mathworks/services/NativeServices"
#define S "Ljava/lang/String;"

/* Prefs */
FORWARD(jstring, Object, SERVICES, Java_com_mathworks_services_Prefs_nativeGetPreferencesDirectory,
        "nativeGetPreferencesDirectory", "()" S, (JNIEnv *env, jclass k), (env, c, m))

FORWARD(jstring, Object, SERVICES, Java_com_mathworks_services_Prefs_nativeGetPreviousPreferencesDirectory,
        "nativeGetPreviousPreferencesDirectory", "()" S, (JNIEnv *env, jclass k), (env, c, m))

JNIEXPORT jstring JNICALL Java_com_mathworks_services_Prefs_nativeGetTimestampFileName(JNIEnv *env, jclass k)
{
    return (*env)->NewStringUTF(env, "prefsTimestamp");
}

/* SystemServices */
#define SYSTEM(f) Java_com_mathworks_services_SystemServices_##f
FORWARD(jint, Int, SERVICES, SYSTEM(nativeGetNumberOfProcessors), "nativeGetNumberOfProcessors", "()I",
        (JNIEnv *env, jclass k), (env, c, m))
FORWARD(jstring, Object, SERVICES, SYSTEM(nativeFormatDateTime), "nativeFormatDateTime", "(J)" S,
        (JNIEnv *env, jclass k, jlong t), (env, c, m, t))
FORWARD(jstring, Object, SERVICES, SYSTEM(nativeLegacyEncoding), "nativeLegacyEncoding", "()" S,
        (JNIEnv *env, jclass k), (env, c, m))
FORWARD(jstring, Object, SERVICES, SYSTEM(nativeDetectCharset), "nativeDetectCharset", "(" S "[BJ)" S,
        (JNIEnv *env, jclass k, jstring f, jbyteArray d, jlong n), (env, c, m, f, d, n))

/* Live-code (.mlx) files: MlxFileUtils, OpcFileUtils, FilePathUtils */
#define FILES "com/mathworks/services/NativeLiveCodeFiles"
#define PKG "Lcom/mathworks/services/opc/OpcPackage;"
#define MLX(f) Java_com_mathworks_services_mlx_MlxFileUtils_##f
FORWARD_VOID(FILES, MLX(nativeWriteMlxFile), "nativeWriteMlxFile", "(" S S ")V",
        (JNIEnv *env, jclass k, jstring p, jstring code), (env, c, m, p, code))
FORWARD(jstring, Object, FILES, MLX(nativeReadMlxFile), "nativeReadMlxFile", "(" S ")" S,
        (JNIEnv *env, jclass k, jstring p), (env, c, m, p))
FORWARD_VOID(FILES, MLX(nativeWriteLiveCodeFile), "nativeWriteLiveCodeFile", "(" S PKG ")V",
        (JNIEnv *env, jclass k, jstring p, jobject pkg), (env, c, m, p, pkg))
FORWARD(jobject, Object, FILES, MLX(nativeReadLiveCodeFile), "nativeReadLiveCodeFile", "(" S ")" PKG,
        (JNIEnv *env, jclass k, jstring p), (env, c, m, p))
FORWARD(jboolean, Boolean, FILES, MLX(nativeIsPlainCode), "nativeIsPlainCode", "(" S ")Z",
        (JNIEnv *env, jclass k, jstring p), (env, c, m, p))
FORWARD_VOID(FILES, Java_com_mathworks_services_opc_OpcFileUtils_nativeWriteLiveCodeFile, "nativeWriteLiveCodeFile",
        "(" S PKG ")V", (JNIEnv *env, jclass k, jstring p, jobject pkg), (env, c, m, p, pkg))
FORWARD(jstring, Object, FILES, Java_com_mathworks_services_filepath_FilePathUtils_nativeGetCanonicalPathForFilePath,
        "nativeGetCanonicalPathForFilePath", "(" S ")" S, (JNIEnv *env, jclass k, jstring p), (env, c, m, p))

/* LicServerReconnectAttempt: the C++ event's type; a native handle carries the number of failed attempts */
#define RECONNECT(f) Java_com_mathworks_services_lmgr_events_LicServerReconnectAttempt_##f
#define EVENT "com/mathworks/services/lmgr/events/LicServerReconnectAttempt"
JNIEXPORT jstring JNICALL RECONNECT(nativeGetCppEventType)(JNIEnv *env, jclass k)
{
    return (*env)->NewStringUTF(env, "lmgr::events::LicServerReconnectAttempt");
}

JNIEXPORT jobject JNICALL RECONNECT(nativeFactory__J)(JNIEnv *env, jclass k, jlong handle)
{
    return (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "(I)V"), (jint) handle);
}

JNIEXPORT jlong JNICALL RECONNECT(nativeFactory__Lcom_mathworks_services_lmgr_events_LicServerReconnectAttempt_2)(JNIEnv *env, jclass k, jobject event)
{
    return (jlong) (*env)->CallIntMethod(env, event, (*env)->GetMethodID(env, k, "getNumberOfFailedAttempts", "()I"));
}
