/*
 * Supplies a constant key string from one static method; nothing is computed.
 */
package com.lorritor.develop.util;

public class NativeHelper {

    // 返回DES加密使用的密钥
    public static String getDesKey() {
        return "YOUR_DES_KEY_PLACEHOLDER_HERE";
    }
}
