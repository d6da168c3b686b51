/*
 * Holds one global static flag that defaults to false.
 */
package com.evvanor.platform;

public class LocalConfig {

  /**
   * 是否忽略防沉迷的功能...
   */
  public static boolean igonreAntiAddictionLogin = false;
}
