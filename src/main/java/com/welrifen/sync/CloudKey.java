/*
 * Generates random 16-letter cloud keys shown as four dash-separated groups, and saves or reads
 * the key in application preferences. Letters come from SecureRandom bytes by rejection sampling.
 */
package com.welrifen.sync;

import android.content.Context;

import com.welrifen.util.PreferenceUtil;

import java.security.SecureRandom;

public class CloudKey  {
    static final int NUMBER_OF_CHARACTERS = 25;
    static final int ASCII_A_INDEX = 97;
    private static final String CLOUD_KEY_PREFERENCE_KEY = "cloud_key";
    private final SecureRandom random;
    private Context context;
    private static final int bitmask = 0x1f;

    CloudKey(Context context) {
        random = new SecureRandom();
        this.context = context;
    }

    public String generateKey() {
        String key = "";
        for (int i = 0; i < 16; i++) {
            // Adds the ASCII code of 'a', mapping 0..25 to 'a'..'z'.
            int asciiIndex = getRandomCharIndex() + ASCII_A_INDEX;
            key += (char) asciiIndex;
        }

        // For example, 16 letters abcdefghijklmnop become abcd-efgh-ijkl-mnop, 19 characters.
        String seperatedKey = key.substring(0, 4) + "-" + key.substring(4, 8) + "-" + key.substring(8, 12) + "-" + key.substring(12, 16);

        return seperatedKey;
    }

    public void setKey(String key) {
        PreferenceUtil.saveApplicationPreference(context, CLOUD_KEY_PREFERENCE_KEY, key);
    }

    public String getKey() {
        return PreferenceUtil.getApplicationPreference(context, CLOUD_KEY_PREFERENCE_KEY, "");
    }

    /**
     * Needs at least 16 characters; anything past the sixteenth is dropped.
     */
    String addDashes(String key) {
        String dashedKey = key.substring(0, 4)+"-"+key.substring(4, 8)+"-"+key.substring(8, 12)+"-"+key.substring(12, 16);

        return dashedKey;
    }

    /**
     * Expects the 19-character dashed form, skipping positions 4, 9 and 14 where dashes sit;
     * shorter input throws.
     */
    String removeDashes(String key) {
        String undashedKey = key.substring(0, 4)+key.substring(5, 9)+key.substring(10, 14)+key.substring(15, 19);

        return undashedKey;
    }

    int getRandomCharIndex() {
        while (true) {
            int myByte = getRandomByte();
            int index = myByte & bitmask;

            // Masked values run 0..31; values 26..31 are redrawn so no letter is favoured.
            if (index <= NUMBER_OF_CHARACTERS) {
                return index;
            }
        }
    }

    int getRandomByte() {
        byte[] bytes = new byte[1];
        random.nextBytes(bytes);
        int index = bytes[0] & bitmask;
        return index;
    }
}
