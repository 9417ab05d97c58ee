/*
 * Part of the stand-ins for MATLAB's native libraries: each JNI function hands its arguments on to a
 * static Java method of the same name in a class of stubs/src/main/java; an exception that method
 * throws stays pending and reaches the Java caller.
 */
#include <jni.h>

static jmethodID forward_method(JNIEnv *env, const char *cls, const char *name, const char *sig, jclass *c)
{
    *c = (*env)->FindClass(env, cls);
    return *c ? (*env)->GetStaticMethodID(env, *c, name, sig) : NULL;
}

/* FORWARD(return type, Call kind, Java class, JNI function, method, signature, (params), (, args)) */
#define FORWARD(ret, kind, cls, fn, name, sig, params, args)                 \
    JNIEXPORT ret JNICALL fn params                                          \
    {                                                                        \
        jclass c;                                                            \
        jmethodID m = forward_method(env, cls, name, sig, &c);               \
        return m ? (ret)(*env)->CallStatic##kind##Method args : (ret)0;      \
    }

#define FORWARD_VOID(cls, fn, name, sig, params, args)                       \
    JNIEXPORT void JNICALL fn params                                         \
    {                                                                        \
        jclass c;                                                            \
        jmethodID m = forward_method(env, cls, name, sig, &c);               \
        if (m) (*env)->CallStaticVoidMethod args;                            \
    }
