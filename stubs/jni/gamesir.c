/*
 * Stand-in for libGamesir, the pad maker's native library that com.xj.gamesir.sdk.bluetooth.ble.Gamesir
 * loads and that cannot be had. It lets the BLE code run on this machine: setBTMac keeps nothing and
 * decryJoyData hands the report back as it came, so it decodes nothing. The build (pom.xml,
 * execution gamesir-native) compiles it with gcc into target/native/libGamesir.so.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_xj_gamesir_sdk_bluetooth_ble_Gamesir_setBTMac(JNIEnv *env, jclass cls, jbyteArray value)
{
}

JNIEXPORT jintArray JNICALL Java_com_xj_gamesir_sdk_bluetooth_ble_Gamesir_decryJoyData(JNIEnv *env, jclass cls, jintArray s)
{
    return s;
}
