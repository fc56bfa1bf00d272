/*
 * libugame: the signing functions JniObject declares. Each returns the MD5 digest (32 lowercase
 * hex characters) of its input, computed by GameMD5Tool.
 */
#include <jni.h>

static jstring digest(JNIEnv *env, const char *method, const char *sig, jstring text, jstring charset) {
    jclass tool = (*env)->FindClass(env, "com/drarotro/gamesdk/utils/GameMD5Tool");
    if (tool == NULL) {
        return NULL;
    }
    jmethodID md5 = (*env)->GetStaticMethodID(env, tool, method, sig);
    if (md5 == NULL) {
        return NULL;
    }
    if (charset == NULL) {
        return (jstring) (*env)->CallStaticObjectMethod(env, tool, md5, text);
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, tool, md5, text, charset);
}

JNIEXPORT jstring JNICALL
Java_com_drarotro_gamesdk_jsbridge_JniObject_getSignString(JNIEnv *env, jclass clazz, jstring sortValue) {
    return digest(env, "calcMD5", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
                  sortValue, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL
Java_com_drarotro_gamesdk_jsbridge_JniObject_getCodeString(JNIEnv *env, jclass clazz, jstring sortValue) {
    return digest(env, "MD5", "(Ljava/lang/String;)Ljava/lang/String;", sortValue, NULL);
}
