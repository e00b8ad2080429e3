package com.syrotro.gcloud.msdk.pelronix.core.vm;

public class PxVMUtils {
  private static String pixEncryptKey;

  /** MSDK sets the engine's key from its settings. */
  public static void setPixEncryptKey(String key) {
    pixEncryptKey = key;
  }

  public static String getPixEncryptKey() {
    return pixEncryptKey;
  }
}
