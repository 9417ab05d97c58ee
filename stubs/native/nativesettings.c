/*
 * Stand-in for MATLAB's native library "nativesettings" (the settings tree): every native method of
 * Setting and SettingPath is handed on to com.mathworks.services.settings.NativeSettingsTree.
 */
#include "forward.h"

#define TREE "com/mathworks/services/settings/NativeSettingsTree"
#define S "Ljava/lang/String;"
#define SA "[Ljava/lang/String;"
#define INFO "Lcom/mathworks/services/settings/SettingInfo;"
#define SETTING(f) Java_com_mathworks_services_settings_Setting_##f
#define PATH(f) Java_com_mathworks_services_settings_SettingPath_##f

FORWARD(jobject, Object, TREE, SETTING(nativeGet), "nativeGet", "(J" SA S S ")" INFO,
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jstring n, jstring l), (env, c, m, t, p, n, l))
FORWARD(jstring, Object, TREE, SETTING(nativeGetLevel), "nativeGetLevel", "(J" SA S ")" S,
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jstring n), (env, c, m, t, p, n))
FORWARD_VOID(TREE, SETTING(nativeSet), "nativeSet", "(JJ" SA S INFO S ")V",
        (JNIEnv *env, jclass k, jlong x, jlong t, jobjectArray p, jstring n, jobject i, jstring l), (env, c, m, x, t, p, n, i, l))
FORWARD_VOID(TREE, SETTING(nativeUnset), "nativeUnset", "(J" SA S S ")V",
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jstring n, jstring l), (env, c, m, t, p, n, l))
FORWARD(jboolean, Boolean, TREE, SETTING(nativeIsSet), "nativeIsSet", "(J" SA S S ")Z",
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jstring n, jstring l), (env, c, m, t, p, n, l))
FORWARD_VOID(TREE, SETTING(nativeAddRemoveListener), "nativeAddRemoveListener",
        "(Ljava/lang/Object;J" SA S "Lcom/mathworks/services/settings/SettingListener;)V",
        (JNIEnv *env, jclass k, jobject s, jlong t, jobjectArray p, jstring n, jobject l), (env, c, m, s, t, p, n, l))
FORWARD(jstring, Object, TREE, SETTING(nativeGetFactoryDir), "nativeGetFactoryDir", "(J)" S,
        (JNIEnv *env, jclass k, jlong t), (env, c, m, t))
FORWARD(jboolean, Boolean, TREE, SETTING(nativeIsKeyNameValid), "nativeIsKeyNameValid", "(" S ")Z",
        (JNIEnv *env, jclass k, jstring n), (env, c, m, n))
FORWARD(jboolean, Boolean, TREE, SETTING(nativeExists), "nativeExists", "(J" SA S ")Z",
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jstring n), (env, c, m, t, p, n))

FORWARD_VOID(TREE, PATH(nativeCopySubtree), "nativeCopySubtree", "(J" SA "J" SA S ")V",
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jlong st, jobjectArray sp, jstring l), (env, c, m, t, p, st, sp, l))
FORWARD_VOID(TREE, PATH(nativeAddKey), "nativeAddKey", "(J" SA S INFO S S S ")V",
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jstring n, jobject i, jstring l, jstring cn, jstring mn),
        (env, c, m, t, p, n, i, l, cn, mn))
FORWARD(jlong, Long, TREE, PATH(nativeLoadSettings), "nativeLoadSettings", "(" S ")J",
        (JNIEnv *env, jclass k, jstring f), (env, c, m, f))
FORWARD_VOID(TREE, PATH(nativeAddNode), "nativeAddNode", "(J" SA S S S "Z)V",
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jstring n, jstring cn, jstring mn, jboolean r),
        (env, c, m, t, p, n, cn, mn, r))
FORWARD(jlong, Long, TREE, PATH(nativeGetMvmRoot), "nativeGetMvmRoot", "(J)J",
        (JNIEnv *env, jclass k, jlong h), (env, c, m, h))
FORWARD_VOID(TREE, PATH(nativeDelete), "nativeDelete", "(J" SA S ")V",
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jstring n), (env, c, m, t, p, n))
FORWARD(jlong, Long, TREE, PATH(nativeGetPtrTarget), "nativeGetPtrTarget", "(J)J",
        (JNIEnv *env, jclass k, jlong t), (env, c, m, t))
FORWARD_VOID(TREE, PATH(nativeReleasePtr), "nativeReleasePtr", "(J)V",
        (JNIEnv *env, jclass k, jlong t), (env, c, m, t))
FORWARD(jboolean, Boolean, TREE, PATH(nativeIsChildNode), "nativeIsChildNode", "(J" SA S ")Z",
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jstring n), (env, c, m, t, p, n))
FORWARD(jobjectArray, Object, TREE, PATH(nativeGetChildren), "nativeGetChildren", "(J" SA "I)" SA,
        (JNIEnv *env, jclass k, jlong t, jobjectArray p, jint f), (env, c, m, t, p, f))
FORWARD(jobject, Object, TREE, PATH(nativeGetFactoryFileVersionNumber), "nativeGetFactoryFileVersionNumber",
        "(J" SA ")Lcom/mathworks/util/types/UnsignedInteger;",
        (JNIEnv *env, jclass k, jlong t, jobjectArray p), (env, c, m, t, p))
