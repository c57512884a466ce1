/*
 * Stand-in for the game engine's native library, which is not part of this project: only the
 * native methods the Java side calls.
 */
#include <jni.h>
#include <stdio.h>

/* AppActivity.native_getExtFilePath: downloads go to the activity's external files folder. */
JNIEXPORT jstring JNICALL Java_com_tencent_tmgp_padc_AppActivity_native_1getExtFilePath(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID getMountSD = (*env)->GetMethodID(env, cls, "getMountSD", "()Ljava/lang/String;");
	return (jstring)(*env)->CallObjectMethod(env, self, getMountSD);
}

/* AppActivity.native_saveExtDownload: writes the first size bytes to path. */
JNIEXPORT jboolean JNICALL Java_com_tencent_tmgp_padc_AppActivity_native_1saveExtDownload(JNIEnv *env, jobject self,
		jstring path, jbyteArray data, jint size)
{
	if (path == NULL || data == NULL || size < 0 || size > (*env)->GetArrayLength(env, data))
		return JNI_FALSE;
	const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *file = fopen(cpath, "wb");
	(*env)->ReleaseStringUTFChars(env, path, cpath);
	if (file == NULL)
		return JNI_FALSE;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	size_t written = fwrite(bytes, 1, (size_t)size, file);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return fclose(file) == 0 && written == (size_t)size;
}

/* AppActivity.getFileName1..3: the data files the engine installs. */
JNIEXPORT jstring JNICALL Java_com_tencent_tmgp_padc_AppActivity_getFileName1(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "data1.bin");
}

JNIEXPORT jstring JNICALL Java_com_tencent_tmgp_padc_AppActivity_getFileName2(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "data2.bin");
}

JNIEXPORT jstring JNICALL Java_com_tencent_tmgp_padc_AppActivity_getFileName3(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "data3.bin");
}

static void print_string(JNIEnv *env, jstring s)
{
	if (s == NULL) {
		printf("null");
		return;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	printf("%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* AndroidMSDKPay.unipayCallBack: the engine takes the pay result; here it is printed on one line. */
JNIEXPORT void JNICALL Java_com_tencent_tmgp_padc_AndroidMSDKPay_unipayCallBack(JNIEnv *env, jobject self,
		jint resultCode, jint payChannel, jint payState, jint providerState, jint saveNum,
		jstring resultMsg, jstring extendInfo)
{
	printf("unipayCallBack %d %d %d %d %d ", resultCode, payChannel, payState, providerState, saveNum);
	print_string(env, resultMsg);
	printf(" ");
	print_string(env, extendInfo);
	printf("\n");
	fflush(stdout);
}
