/*
 * Holds an optional TSLocation and turns it into a JSON object whose single key is a string
 * recovered at run time by decryptString. On first use, decryptString builds a shared array
 * through fHvHCHwg22953: an S-box, four T-tables and 44 round-key words. That method then calls
 * findCallerIndex, which stores a stack depth in the last slot. Each decryption hashes the class
 * and method name of the frame at that depth and mixes the hash into a 128-bit state. It then XORs
 * each input character with 16-bit pieces of a keystream made by repeatedly enciphering that state
 * with the AES tables.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatEvent {
    /**
     * Shared by all instances and null until the first decryptString call. Slots 0 to 4 hold the
     * S-box and four T-tables, slot 5 the 44 round-key words and slot 6 four words XORed into the
     * starting state. Slot 7 holds a boxed Integer stack depth that decryptString reads.
     */
    private static Object[] cipherTables;
    /**
     * May be null, in which case toJson returns an empty object.
     */
    private TSLocation mLocation;

    /**
     * Builds the AES tables and round keys used by {@link #decryptString(String)}.
     * The method name is matched by hash against the stack trace in {@link #findCallerIndex()},
     * so it must not be renamed.
     */
    private static final void fHvHCHwg22953() {
        int[] powTable = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int x = 1;
        // powTable[i] holds 3 to the power i in GF(2^8). The update XORs x with 2x, and 283
        // (0x11B) reduces any carry out of bit 7, so the sequence runs 1, 3, 5, 15, 17 and so on
        // with period 255.
        for (int i = 0; i < 256; i++) {
            powTable[i] = x;
            x ^= x << 1 ^ (x >>> 7) * 283;
        }
        // Zero has no inverse, so the loop below never reaches it; its entry is set directly to
        // the affine constant 0x63.
        sbox[0] = 99;
        int tablesState = 0;
        while (true) {
            if (tablesState == 0) {
                tablesState = 2;
                try {
                    for (int i = 0; i < 255; i++) {
                        // Because powTable has period 255, powTable[255 - i] is the multiplicative
                        // inverse of powTable[i]. Copying the byte into the next byte up lets the
                        // right shifts by 4 to 7 act as rotations for the affine transform, and
                        // the byte cast keeps only the low 8 bits.
                        int inverse = powTable[255 - i];
                        int doubled = inverse | inverse << 8;
                        sbox[powTable[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int i = 0; i < 256; i++) {
                        int s = sbox[i] & 0xff;
                        int s2 = s << 1 ^ (s >>> 7) * 283;
                        // The entry packs, from low byte to high, 2s, s, s and 3s, where s2 is s
                        // doubled in the field. te1 to te3 are the same word rotated left by 8, 16
                        // and 24 bits, since Java takes a shift count of -8 as 24.
                        int entry = (s << 8 ^ ((s ^ s2) << 24 ^ s << 16) ^ s2) & ~0;
                        te0[i] = entry;
                        te1[i] = entry << 8 | entry >>> -8;
                        te2[i] = entry << 16 | entry >>> -16;
                        te3[i] = entry >>> -24 | entry << 24;
                    }
                    int r = 1;
                    // rcon holds successive powers of 2 in the field (1, 2, 4 up to 0x80, then
                    // 0x1B). Key expansion reads only indices 0 to 9, because w / 4 - 1 peaks at 9
                    // when w is 40.
                    for (int i = 0; i < 30; i++) {
                        rcon[i] = r;
                        r = (r >>> 7) * 283 ^ r << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            byte[] key = new byte[16];
            int keyState = 0;
            while (true) {
                // AES key bytes
                if (keyState == 0) {
                    keyState++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                int[] roundKeys = new int[44];
                int expandState = 0;
                expand: while (expandState == 0) {
                    expandState += 3;
                    int word = 0;
                    int offset = 0;
                    load: while (true) {
                        int loadState = 0;
                        while (true) {
                            if (loadState == 0) {
                                loadState += 3;
                                // Each pass of the load loop packs four key bytes little-endian
                                // into one of roundKeys[0..3]. Once offset reaches 16, control
                                // falls through to the expansion below.
                                if (offset < 16) {
                                    int index = (word >> 2) * 4 + word & 3;
                                    try {
                                        roundKeys[index] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            // Each new word is the word four back XORed with the previous word.
                            // Every fourth word is first byte-rotated, passed through the S-box
                            // and XORed with rcon. For example, word 4 is roundKeys[0] XOR the
                            // transformed roundKeys[3] with rcon[0] = 1. The 44 words form 11
                            // round keys.
                            int w = 4;
                            while (w < 44) {
                                int previous = (w - 1 >> 2) * 4 + (w - 1 & 3);
                                try {
                                    int t = roundKeys[previous];
                                    if (w % 4 == 0) {
                                        t = substituteWord(sbox, rotateWord(t, 8)) ^ rcon[w / 4 - 1];
                                    }
                                    roundKeys[(w >> 2) * 4 + (w & 3)] = t ^ roundKeys[(w - 4 >> 2) * 4 + (w - 4 & 3)];
                                    w++;
                                } catch (Exception e) {
                                    continue expand;
                                }
                            }
                            break load;
                        }
                    }
                    break;
                }
                int[] ivWords = {0, 0, 0, 0};
                // Only slots 0 to 6 are filled here. The array goes into cipherTables before
                // findCallerIndex runs, because that method writes slot 7 through the static
                // field.
                Object[] tables = new Object[8];
                tables[0] = sbox;
                tables[1] = te0;
                tables[2] = te1;
                tables[3] = te2;
                tables[4] = te3;
                tables[5] = roundKeys;
                tables[6] = ivWords;
                cipherTables = tables;
                findCallerIndex();
                return;
            }
        }
    }

    /**
     * Replaces each of the four bytes of word with its S-box entry and keeps the byte positions.
     * The sign bits of the top byte are shifted out by the left shift by 24. The second loop and
     * the starting value of result are used only if the lookup throws.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        int fallbackState = 0;
        int result = sbox[14] << 16;
        int substituteState = 0;
        while (substituteState == 0) {
            substituteState = 3;
            int low = word & 0xff;
            try {
                int lowBytes = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8
                        | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                result = sbox[word >> 24 & 0xff] << 24 | lowBytes;
                return result;
            } catch (Exception e) {}
        }
        while (fallbackState == 0) {
            fallbackState = 2;
            int index = word & 0x7f;
            try {
                return sbox[index] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    private static final int rotateWord(int value, int shift) {
        // Rotates right by shift, since a negative left-shift count is taken modulo 32. For a
        // shift of 8 this is value >>> 8 | value << 24, which moves the low byte to the top.
        return value >>> shift | value << -shift;
    }

    /**
     * Stores in slot 7 the stack depth of the frame whose class and method name hash matches.
     */
    private static final void findCallerIndex() {
        int failed = 0;
        while (true) {
            if (failed != 0) {
                // If walking the stack throws, depth 3 is stored instead.
                cipherTables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                int length = trace.length;
                // Starting at index 1 skips the getStackTrace frame itself. Each frame's class
                // name and method name are joined with no separator before hashing.
                for (int i = 1; i < length; i++) {
                    StringBuilder builder = new StringBuilder();
                    int appendFailed = 0;
                    frame: {
                        StringBuilder frameName;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    // A frame whose names can't be read stores 4, but the loop
                                    // keeps going, so a later match can overwrite it.
                                    cipherTables[7] = 4;
                                    break frame;
                                }
                                try {
                                    frameName = builder.append(trace[i].getClassName())
                                            .append(trace[i].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable e) {
                            if (builder.toString().hashCode() != -2113845782) {
                                throw e;
                            }
                            cipherTables[7] = Integer.valueOf(i);
                            return;
                        }
                        // The first match stores its index boxed in slot 7 and ends the search.
                        if (frameName.toString().hashCode() == -2113845782) {
                            cipherTables[7] = Integer.valueOf(i);
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == -2113845782) {
                        cipherTables[7] = Integer.valueOf(i);
                        return;
                    }
                }
            } catch (Exception e) {
                failed = 2;
                continue;
            }
            return;
        }
    }

    /**
     * The keystream depends only on the shared tables and the hash of one frame name. Calling this
     * twice from the same frame position therefore returns the original text, since XOR undoes
     * itself. An empty input returns an empty string without any enciphering.
     */
    static final String decryptString(String str) {
        // The first call builds the tables, and later calls reuse them.
        if (cipherTables == null) {
            fHvHCHwg22953();
        }
        // Slot 7's depth is applied to this method's own stack. A different calling method or call
        // depth changes the hash, and with it every output character.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int hashCode = (trace[((Integer) cipherTables[7]).intValue()].getClassName()
                + trace[((Integer) cipherTables[7]).intValue()].getMethodName()).hashCode();
        int[] iv = (int[]) cipherTables[6];
        // The same 32-bit hash seeds all four state words, each XORed with its IV word.
        int s0 = hashCode ^ iv[0];
        int s1 = hashCode ^ iv[1];
        int s2 = hashCode ^ iv[2];
        int s3 = hashCode ^ iv[3];
        int[] roundKeys = (int[]) cipherTables[5];
        int[] te0 = (int[]) cipherTables[1];
        int[] te1 = (int[]) cipherTables[2];
        int[] te2 = (int[]) cipherTables[3];
        int[] te3 = (int[]) cipherTables[4];
        byte[] sbox = (byte[]) cipherTables[0];
        char[] chars = str.toCharArray();
        outer: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int i;
            try {
                length = chars.length;
                i = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (i >= length) {
                        break outer;
                    }
                    // Encrypt the counter block once per 8 characters
                    if (i % 8 == 0) {
                        // The initial round-key XOR uses words 0 to 3. The loop covers round keys
                        // 4 to 35, the rounds after it use 36 to 39, and the last round uses 40 to
                        // 43 with the S-box only. The result overwrites s0 to s3, so each block of
                        // 8 characters uses the encryption of the previous block's state.
                        int t0 = s0 ^ roundKeys[0];
                        int t1 = s1 ^ roundKeys[1];
                        int t2 = s2 ^ roundKeys[2];
                        int t3 = roundKeys[3] ^ s3;
                        int round;
                        for (round = 4; round < 36; round += 4) {
                            int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                    ^ roundKeys[round];
                            int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                            // This += 4 together with the loop's += 4 does two rounds per pass, so
                            // round equals 36 once the loop ends.
                            round += 4;
                            t0 = te0[u0 & 0xff] ^ te1[u1 >> 8 & 0xff] ^ te2[u2 >> 16 & 0xff] ^ te3[u3 >>> 24]
                                    ^ roundKeys[round];
                            int mixed = te0[u1 & 0xff] ^ te1[u2 >> 8 & 0xff] ^ te2[u3 >> 16 & 0xff] ^ te3[u0 >>> 24];
                            t1 = roundKeys[round + 1] ^ mixed;
                            t2 = te0[u2 & 0xff] ^ te1[u3 >> 8 & 0xff] ^ te2[u0 >> 16 & 0xff] ^ te3[u1 >>> 24]
                                    ^ roundKeys[round + 2];
                            t3 = te0[u3 & 0xff] ^ te1[u0 >> 8 & 0xff] ^ te2[u1 >> 16 & 0xff] ^ te3[u2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                ^ roundKeys[round];
                        int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                ^ roundKeys[round + 1];
                        int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                ^ roundKeys[round + 2];
                        int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                ^ roundKeys[round + 3];
                        int last = round + 4;
                        int w0 = sbox[u0 & 0xff] & 0xff ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24;
                        s0 = roundKeys[last + 0] ^ w0;
                        int w1 = sbox[u1 & 0xff] & 0xff ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24;
                        s1 = roundKeys[last + 1] ^ w1;
                        int w2 = sbox[u2 & 0xff] & 0xff ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24;
                        s2 = roundKeys[last + 2] ^ w2;
                        int w3 = sbox[u3 & 0xff] & 0xff ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24;
                        s3 = roundKeys[last + 3] ^ w3;
                    }
                    step = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 3;
                        try {
                            // Each state word covers two characters: its high 16 bits go to the
                            // even position and its low 16 bits to the odd one, because the char
                            // cast keeps only 16 bits. For example, i = 5 uses the low half of s2,
                            // and i = 8 first enciphers a new block.
                            switch (i % 8) {
                                case 0:
                                    chars[i] = (char) (s0 >> 16 ^ chars[i]);
                                    break;
                                case 1:
                                    chars[i] ^= s0;
                                    break;
                                case 2:
                                    chars[i] = (char) (s1 >> 16 ^ chars[i]);
                                    break;
                                case 3:
                                    chars[i] ^= s1;
                                    break;
                                case 4:
                                    chars[i] = (char) (s2 >> 16 ^ chars[i]);
                                    break;
                                case 5:
                                    chars[i] ^= s2;
                                    break;
                                case 6:
                                    chars[i] = (char) (s3 >> 16 ^ chars[i]);
                                    break;
                                case 7:
                                    chars[i] ^= s3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        // Moves to the next character; the outer loop exits once i reaches length.
                        step = i + 1;
                        i = step;
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Only chars was changed; str is untouched because toCharArray returns a new array.
        return new String(chars);
    }

    /**
     * @return {@link TSLocation}
     */
    public TSLocation getLocation() {
        return mLocation;
    }

    /**
     * Accepts null, which makes toJson emit an empty object.
     */
    public void setLocation(TSLocation location) {
        mLocation = location;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (mLocation != null) {
                // The key text comes from passing GeofencesChangeEvent.getStatus("") through
                // decryptString. Because that result depends on the stack seen inside
                // decryptString, moving this call into another method can change the key.
                json.put(decryptString(GeofencesChangeEvent.getStatus("")), mLocation.toJson());
            }
        } catch (JSONException e) {
            // On a JSONException the message is logged and the trace printed, and the object built
            // so far is still returned.
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        }
        return json;
    }
}
