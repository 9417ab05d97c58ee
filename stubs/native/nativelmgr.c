/*
 * Stand-in for MATLAB's licence manager, the native library "nativelmgr". No licence server can be
 * had here: no licence is held, every licence fact is empty, false or 0, no feature is available, and
 * borrowing answers a licence-manager error. Web licensing is handed on to
 * com.mathworks.services.lmgr.NativeLicenceManager; the process id is real.
 */
#include "forward.h"
#include <stdio.h>
#include <unistd.h>

#define MANAGER "com/mathworks/services/lmgr/NativeLicenceManager"
#define S "Ljava/lang/String;"
#define NO_SERVER (-15)

static jstring empty(JNIEnv *env)
{
    return (*env)->NewStringUTF(env, "");
}

static jobject emptyList(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

/* NativeLmgr: the licence facts */
#define LMGR(f) Java_com_mathworks_services_lmgr_NativeLmgr_##f
#define EMPTY_STRING(f) JNIEXPORT jstring JNICALL LMGR(f)(JNIEnv *env, jclass k) { return empty(env); }
#define FALSE(f) JNIEXPORT jboolean JNICALL LMGR(f)(JNIEnv *env, jclass k) { return JNI_FALSE; }
EMPTY_STRING(nativeGetLicenseNumber)
EMPTY_STRING(nativeGetEncryptionKey)
EMPTY_STRING(nativeGetExpirationDate)
EMPTY_STRING(nativeGetUserLicensePath)
EMPTY_STRING(nativeGetEntitlementId)
EMPTY_STRING(nativeGetActivationType)
EMPTY_STRING(nativeGetLicenseOption)
EMPTY_STRING(nativeGetUserLockingString)
EMPTY_STRING(nativeGetLicensePath)
EMPTY_STRING(nativeGetLoginInfo)
FALSE(nativeIsSNULicense)
FALSE(nativeIsNetworkLicense)
FALSE(nativeRefreshLmPath)
JNIEXPORT jint JNICALL LMGR(nativeGetValidationInterval)(JNIEnv *env, jclass k) { return 0; }
JNIEXPORT jboolean JNICALL LMGR(nativeTestForFeature)(JNIEnv *env, jclass k, jstring f) { return JNI_FALSE; }
JNIEXPORT void JNICALL LMGR(nativeClearLoginInfo)(JNIEnv *env, jclass k) { }
FORWARD(jboolean, Boolean, MANAGER, LMGR(nativeIsWebLicenseEnabled), "nativeIsWebLicenseEnabled", "()Z",
        (JNIEnv *env, jclass k), (env, c, m))

/* NativeLmgrBorrowService: nothing can be borrowed without a licence server */
#define BORROW(f) Java_com_mathworks_services_lmgr_NativeLmgrBorrowService_##f
JNIEXPORT void JNICALL BORROW(nativeGetAllInfo)(JNIEnv *env, jclass k, jobject features) { }
JNIEXPORT jint JNICALL BORROW(nativeBorrowFeature)(JNIEnv *env, jclass k, jstring f, jstring t) { return NO_SERVER; }
JNIEXPORT jint JNICALL BORROW(nativeReturnFeature)(JNIEnv *env, jclass k, jstring f) { return NO_SERVER; }
JNIEXPORT void JNICALL BORROW(nativeAutoBorrowModeOff)(JNIEnv *env, jclass k) { }
JNIEXPORT jboolean JNICALL BORROW(nativeGetAutoBorrowMode)(JNIEnv *env, jclass k) { return JNI_FALSE; }
JNIEXPORT jint JNICALL BORROW(nativeGetMaxBorrowHours)(JNIEnv *env, jclass k) { return 0; }

static jstring errorMessage(JNIEnv *env, jint error, const char *feature)
{
    char message[512];
    if (error == NO_SERVER) {
        snprintf(message, sizeof message, "Cannot connect to license server system for feature %s (License Manager Error %d).",
                 feature, (int) error);
    } else {
        snprintf(message, sizeof message, "License Manager Error %d for feature %s.", (int) error, feature);
    }
    return (*env)->NewStringUTF(env, message);
}

JNIEXPORT jstring JNICALL BORROW(nativeGetErrorMsg)(JNIEnv *env, jclass k, jint error, jstring feature)
{
    const char *name = (*env)->GetStringUTFChars(env, feature, NULL);
    jstring message = errorMessage(env, error, name);
    (*env)->ReleaseStringUTFChars(env, feature, name);
    return message;
}

JNIEXPORT jint JNICALL BORROW(nativeAutoBorrowModeOn)(JNIEnv *env, jclass k, jstring returnTime, jobject errorBuff)
{
    jclass c = (*env)->GetObjectClass(env, errorBuff);
    jmethodID append = (*env)->GetMethodID(env, c, "append", "(" S ")Ljava/lang/StringBuffer;");
    (*env)->CallObjectMethod(env, errorBuff, append, errorMessage(env, NO_SERVER, "MATLAB"));
    return NO_SERVER;
}

/* Feature lists: empty */
JNIEXPORT jobject JNICALL Java_com_mathworks_services_lmgr_DemoFeatureInfoList_nativeGetFeatureInfoForDemos(JNIEnv *env, jobject self)
{
    return emptyList(env);
}

JNIEXPORT jobject JNICALL Java_com_mathworks_services_lmgr_NonDemoFeatureInfoList_nativeGetNonDemoFeatureInfoForSession(JNIEnv *env, jobject self)
{
    return emptyList(env);
}

JNIEXPORT void JNICALL Java_com_mathworks_services_lmgr_DemoFeatureList_nativeGetDemoData(JNIEnv *env, jobject self) { }

/* WebData: web licensing */
#define WEB(f) Java_com_mathworks_services_lmgr_WebData_##f
FORWARD(jboolean, Boolean, MANAGER, WEB(nativeIsWebLicenseEnabled), "nativeIsWebLicenseEnabled", "()Z",
        (JNIEnv *env, jclass k), (env, c, m))
FORWARD_VOID(MANAGER, WEB(nativeSetWebLicensingStatus), "nativeSetWebLicensingStatus", "(I" S ")V",
        (JNIEnv *env, jclass k, jint status, jstring message), (env, c, m, status, message))
JNIEXPORT jstring JNICALL WEB(nativeGetMachineIDHash)(JNIEnv *env, jclass k) { return empty(env); }
JNIEXPORT jstring JNICALL WEB(nativeGetLicenseNumberForEPWS)(JNIEnv *env, jclass k) { return empty(env); }
JNIEXPORT jstring JNICALL WEB(nativeGetUserCredentials)(JNIEnv *env, jclass k) { return empty(env); }
JNIEXPORT void JNICALL WEB(nativeSetWebLicenseData)(JNIEnv *env, jclass k, jstring f, jstring d, jstring l, jstring a, jint s) { }
JNIEXPORT jint JNICALL WEB(nativeGetProcessId)(JNIEnv *env, jclass k) { return (jint) getpid(); }

/* Branding */
JNIEXPORT jstring JNICALL Java_com_mathworks_services_Branding_nativeGetIDETitleStr(JNIEnv *env, jclass k)
{
    return (*env)->NewStringUTF(env, "MATLAB");
}
