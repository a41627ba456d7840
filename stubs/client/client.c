/*
 * Stand-in for the game engine, libclient.so. It implements every native method that the Java
 * side declares; each one logs its name and arguments under the tag "client" through
 * android.util.Log, so a run shows what the engine was told.
 */
#include <jni.h>
#include <stdio.h>

static void log_line(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "client");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void log_int(JNIEnv *env, const char *name, jint value)
{
	char line[64];
	snprintf(line, sizeof line, "%s %d", name, (int)value);
	log_line(env, line);
}

static void log_int_string(JNIEnv *env, const char *name, const jint *value, jstring text)
{
	char line[512];
	const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : "null";
	if (value)
		snprintf(line, sizeof line, "%s %d %s", name, (int)*value, chars);
	else
		snprintf(line, sizeof line, "%s %s", name, chars);
	if (text)
		(*env)->ReleaseStringUTFChars(env, text, chars);
	log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_rendarex_update_GameActivity_onJavaQuit(JNIEnv *env, jclass cls, jint mode)
{
	log_int(env, "onJavaQuit", mode);
}

JNIEXPORT void JNICALL Java_com_rendarex_sdk_AppVersion_onSetAppVersion(JNIEnv *env, jclass cls, jstring version)
{
	log_int_string(env, "onSetAppVersion", NULL, version);
}

JNIEXPORT void JNICALL Java_com_rendarex_sdk_AppVersion_onSetUniqueId(JNIEnv *env, jclass cls, jstring id)
{
	log_int_string(env, "onSetUniqueId", NULL, id);
}

JNIEXPORT void JNICALL Java_com_rendarex_sdk_AppVersion_SetDeviceUuidStr(JNIEnv *env, jclass cls, jstring uuid)
{
	log_int_string(env, "SetDeviceUuidStr", NULL, uuid);
}

JNIEXPORT void JNICALL Java_com_rendarex_sdk_AppVersion_SetChannelTypeStr(JNIEnv *env, jclass cls, jstring channel)
{
	log_int_string(env, "SetChannelTypeStr", NULL, channel);
}

JNIEXPORT void JNICALL Java_com_rendarex_sdk_AppVersion_SetServerGroupId(JNIEnv *env, jclass cls, jint id)
{
	log_int(env, "SetServerGroupId", id);
}

/* SdkLoginBase and SdkChargeBase declare the same three natives. */
#define LOGIN_NATIVES(CLASS) \
JNIEXPORT void JNICALL Java_com_rendarex_sdk_##CLASS##_onBackLogin(JNIEnv *env, jclass cls, jint back) \
{ \
	log_int(env, "onBackLogin", back); \
} \
JNIEXPORT void JNICALL Java_com_rendarex_sdk_##CLASS##_onLoginResult(JNIEnv *env, jclass cls, jint result, jstring token) \
{ \
	log_int_string(env, "onLoginResult", &result, token); \
} \
JNIEXPORT void JNICALL Java_com_rendarex_sdk_##CLASS##_onQuitResult(JNIEnv *env, jclass cls, jint result) \
{ \
	log_int(env, "onQuitResult", result); \
}

LOGIN_NATIVES(SdkLoginBase)
LOGIN_NATIVES(SdkChargeBase)

JNIEXPORT void JNICALL Java_com_rendarex_sdk_SdkPay_onPayResult(JNIEnv *env, jclass cls, jint result)
{
	log_int(env, "onPayResult", result);
}
