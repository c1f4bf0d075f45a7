package com.jalmelio.netlib.util;

import java.util.UUID;

/**
 * Random device keys, used where the device gives no id of its own.
 */
public class KeyGenerator {

    /**
     * A random UUID without dashes, e.g. "3f1c0e9a5b7d4c21a0e8f6b2d4c1a9e7".
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
