/*
 * Stands in for the SDK's native voice engine (libvoicelayersdk.so; libc++_shared, libstellite_http_client and
 * libopus are built empty beside it). Each static native of WellaNorClient the jobs reach forwards to
 * io.wellanor.voiceengine.VoiceEngine (stubs/java), which answers through WellaNorClient's own up-calls, made here.
 * Native QUIC is not stood in for: the server replacement advertises none, so those natives do nothing.
 */
#include <jni.h>

static jclass client, engine;

/* The engine class comes from WellaNorClient's own class loader (Robolectric's sandbox loader under tests). */
static jmethodID method(JNIEnv *env, jclass cls, const char *name, const char *sig) {
  if (!engine) {
    jobject loader = (*env)->CallObjectMethod(env, cls,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cls), "getClassLoader", "()Ljava/lang/ClassLoader;"));
    jobject found = (*env)->CallObjectMethod(env, loader,
        (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/ClassLoader"), "loadClass",
                            "(Ljava/lang/String;)Ljava/lang/Class;"),
        (*env)->NewStringUTF(env, "io.wellanor.voiceengine.VoiceEngine"));
    client = (*env)->NewGlobalRef(env, cls);
    engine = (*env)->NewGlobalRef(env, found);
  }
  return (*env)->GetStaticMethodID(env, engine, name, sig);
}

#define NATIVE(type, name, ...) JNIEXPORT type JNICALL Java_io_wellanor_wellanorSdk_WellaNorClient_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)
#define FORWARD(name, sig, ...) jmethodID m = method(env, cls, #name, sig); (*env)->CallStaticVoidMethod(env, engine, m, ##__VA_ARGS__);
#define S "Ljava/lang/String;"

NATIVE(void, startRecord, jstring id, jstring payload) { FORWARD(startRecord, "(" S S ")V", id, payload) }
NATIVE(jfloat, stopRecord) { jmethodID m = method(env, cls, "stopRecord", "()F"); return (*env)->CallStaticFloatMethod(env, engine, m); }
NATIVE(void, resetRecorder) { FORWARD(resetRecorder, "()V") }
NATIVE(void, uploadFailedMessage, jstring id, jstring payload) { FORWARD(uploadFailedMessage, "(" S S ")V", id, payload) }
NATIVE(void, cancelUpload, jstring id) { FORWARD(cancelUpload, "(" S ")V", id) }
NATIVE(jboolean, isUploadingMessage, jstring id) {
  jmethodID m = method(env, cls, "isUploadingMessage", "(" S ")Z");
  return (*env)->CallStaticBooleanMethod(env, engine, m, id);
}
NATIVE(void, discardFailedMessage, jstring id) { FORWARD(discardFailedMessage, "(" S ")V", id) }
NATIVE(void, setMaximumUploadAttempts, jint n) { FORWARD(setMaximumUploadAttempts, "(I)V", n) }
NATIVE(void, startPlay, jstring id, jstring token) { FORWARD(startPlay, "(" S S ")V", id, token) }
NATIVE(void, pausePlay) { FORWARD(pausePlay, "()V") }
NATIVE(void, resumePlay) { FORWARD(resumePlay, "()V") }
NATIVE(void, stopPlay) { FORWARD(stopPlay, "()V") }
NATIVE(void, setAudioPlaybackStream, jint stream) { FORWARD(setAudioPlaybackStream, "(I)V", stream) }
NATIVE(void, setMaximumDownloadAttempts, jint n) { FORWARD(setMaximumDownloadAttempts, "(I)V", n) }
NATIVE(void, didStartReceivingOptimisticMessageData, jstring id) { FORWARD(didStartReceivingOptimisticMessageData, "(" S ")V", id) }
NATIVE(void, didReceiveOptimisticMessageData, jstring id, jbyteArray data, jint length) {
  FORWARD(didReceiveOptimisticMessageData, "(" S "[BI)V", id, data, length)
}
NATIVE(void, didFinishReceivingOptimisticMessageData, jstring id) { FORWARD(didFinishReceivingOptimisticMessageData, "(" S ")V", id) }

/* No QUIC server here: pinging never finds one, and the native receiver is never switched on. */
NATIVE(void, startPingingQuicServer) {}
NATIVE(void, stopPingingQuicServer) {}
NATIVE(void, enableNativeQuicSupport, jstring url) {}
NATIVE(void, disableNativeQuicSupport) {}
NATIVE(void, connectNativeOptimisticReceiver) {}
NATIVE(void, disconnectNativeOptimisticReceiver) {}
NATIVE(void, sendOptimisticReceiverCommand, jstring command) {}

/* Up-calls into WellaNorClient: notifyRecorderEvent / notifyUploadEvent / notifyPlayerEvent (String, int). */
JNIEXPORT void JNICALL Java_io_wellanor_voiceengine_VoiceEngine_notify(JNIEnv *env, jclass cls, jstring upcall, jstring id, jint event) {
  const char *name = (*env)->GetStringUTFChars(env, upcall, NULL);
  jmethodID m = (*env)->GetStaticMethodID(env, client, name, "(" S "I)V");
  (*env)->ReleaseStringUTFChars(env, upcall, name);
  (*env)->CallStaticVoidMethod(env, client, m, id, event);
}

/* signJwt(): the session JWT that authorises the engine's requests. */
JNIEXPORT jstring JNICALL Java_io_wellanor_voiceengine_VoiceEngine_signJwt(JNIEnv *env, jclass cls) {
  return (*env)->CallStaticObjectMethod(env, client, (*env)->GetStaticMethodID(env, client, "signJwt", "()" S));
}

/* The server URL, which init() would hand over on a device (init is skipped off Android). */
JNIEXPORT jstring JNICALL Java_io_wellanor_voiceengine_VoiceEngine_serverUrl(JNIEnv *env, jclass cls) {
  jobject instance = (*env)->CallStaticObjectMethod(env, client,
      (*env)->GetStaticMethodID(env, client, "getInstance", "()Lio/wellanor/wellanorSdk/WellaNorClient;"));
  return (*env)->CallObjectMethod(env, instance, (*env)->GetMethodID(env, client, "getMediaServerUrl", "()" S));
}
