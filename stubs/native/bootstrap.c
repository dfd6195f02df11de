/*
 * Stand-in for the native library libbootstrap.so that io.github.zenbeno.Boostrap loads.
 * Its init(configJson) logs the config it is given through android.util.Log.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_io_github_zenbeno_Boostrap_init(JNIEnv *env, jclass clazz, jstring configJson)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "bootstrap");
    (*env)->CallStaticIntMethod(env, log, d, tag, configJson);
}
