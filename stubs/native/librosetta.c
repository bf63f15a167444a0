/*
 * Stand-in for librosetta, the native decrypter of South African driving licence barcodes, which
 * can't be had here. It holds no keys: loadKeys loads none and answers false, and decryptSADL,
 * with no key, throws IllegalStateException, as decoding fails without a licence.
 * Built by pom.xml into target/liblibrosetta.so, the file that System.loadLibrary("librosetta")
 * looks for on the tests' java.library.path.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_garbezo_rosetta_Rosetta_loadKeys(JNIEnv *env, jobject rosetta,
        jstring configPath, jstring deviceIdentifier, jstring configKey) {
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_garbezo_rosetta_Rosetta_decryptSADL(JNIEnv *env, jobject rosetta,
        jbyteArray barcodeBytes) {
    jclass error = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (error != NULL) {
        (*env)->ThrowNew(env, error, "No licence keys are loaded");
    }
    return NULL;
}
