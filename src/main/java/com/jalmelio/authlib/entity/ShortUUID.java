package com.jalmelio.authlib.entity;

import java.util.UUID;

/**
 * Short random ids, used where the device gives no id of its own.
 */
public class ShortUUID {

    /**
     * The 128 bits of a random UUID written in base 36, e.g. "1q2w3e4r5t6y7u8i9o0p1a2s3d4f5".
     */
    public static String generate() {
        UUID uuid = UUID.randomUUID();
        return Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE, 36)
                + Long.toString(uuid.getLeastSignificantBits() & Long.MAX_VALUE, 36);
    }
}
