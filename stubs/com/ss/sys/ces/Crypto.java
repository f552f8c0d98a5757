package com.ss.sys.ces;

import java.util.Base64;

/**
 * Stand-in for the security SDK's cipher: the server stand-in sends its answers Base64-encoded,
 * and decrypt is the inverse.
 */
public class Crypto {

    public static byte[] decrypt(byte[] data) {
        return Base64.getDecoder().decode(new String(data).trim());
    }
}
