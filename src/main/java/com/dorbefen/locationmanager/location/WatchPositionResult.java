/*
 * Holds an Android Location for a watch-position result, and also turns an encoded string back
 * into text by XORing each char with a keystream. The keystream comes from an AES-128-style block
 * cipher built from its own tables. On first use, buildCipherTables fills the shared cipherTables
 * array with the S-box, four round tables, 44 round-key words and a seed. storeCallerIndex then
 * records which stack depth decrypt must read. decrypt derives its starting block from the hash of
 * the class and method name found at that depth, so one input yields different text for different
 * callers.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

public class WatchPositionResult {
    /**
     * Set once by the constructor and returned unchanged by getLocation; there is no setter.
     */
    private Location location;

    /**
     * Slots 0 to 7 hold the S-box, the four round tables, the 44 round-key words, the four seed
     * words and the boxed stack depth; null until the first decrypt call.
     */
    private static Object[] cipherTables;

static final String decrypt(String str) {
    if (cipherTables == null) buildCipherTables();
    // the calling class and method name seed the keystream
    StackTraceElement trace[] = Thread.currentThread().getStackTrace();
    // The recorded depth is read from the current stack, so the frame it names depends on how deep
    // the caller sits.
    int callerHash = (trace[(int) cipherTables[7]].getClassName() + trace[(int) cipherTables[7]].getMethodName()).hashCode();
    int[] seed = (int[]) cipherTables[6];
    // XORing the hash into each seed word forms the 128-bit starting block k1..k4.
    int k1 = callerHash ^ seed[0];
    int k2 = callerHash ^ seed[1];
    int k3 = callerHash ^ seed[2];
    int k4 = callerHash ^ seed[3];
    int[] keySchedule = (int[]) cipherTables[5];
    int[] T1 = (int[]) cipherTables[1];
    int[] T2 = (int[]) cipherTables[2];
    int[] T3 = (int[]) cipherTables[3];
    int[] T4 = (int[]) cipherTables[4];
    byte[] Si = (byte[]) cipherTables[0];
    char[] data = str.toCharArray();
    try {
        // Each encrypted block replaces k1..k4 and is the input for the next block, so every eight
        // chars consume one cipher call. XOR undoes itself, so the same loop both encodes and
        // decodes.
        for (int i = 0; i < data.length; i++) {
            if (i % 8 == 0) {
                // encrypt the counter block k1..k4 in place; one block covers eight chars
                int s0 = k1 ^ keySchedule[0];
                int s1 = k2 ^ keySchedule[1];
                int s2 = k3 ^ keySchedule[2];
                int s3 = keySchedule[3] ^ k4;

                int r;
                // Each pass does two table rounds, with r at 4, 12, 20 and 28 when a pass starts.
                // That gives eight rounds using key words 4 to 35, and r is 36 on exit.
                for (r = 4; r < 36; r += 4) {
                    int t0 = T1[s0 & 0xFF] ^ T2[(s1 >> 8) & 0xFF]
                            ^ T3[(s2 >> 16) & 0xFF] ^ T4[s3 >>> 24] ^ keySchedule[r];
                    int t1 = T1[s1 & 0xFF] ^ T2[(s2 >> 8) & 0xFF]
                            ^ T3[(s3 >> 16) & 0xFF] ^ T4[s0 >>> 24] ^ keySchedule[r + 1];
                    int t2 = T1[s2 & 0xFF] ^ T2[(s3 >> 8) & 0xFF]
                            ^ T3[(s0 >> 16) & 0xFF] ^ T4[s1 >>> 24] ^ keySchedule[r + 2];
                    int t3 = T1[s3 & 0xFF] ^ T2[(s0 >> 8) & 0xFF]
                            ^ T3[(s1 >> 16) & 0xFF] ^ T4[s2 >>> 24] ^ keySchedule[r + 3];

                    r += 4;

                    s0 = T1[t0 & 0xFF] ^ T2[(t1 >> 8) & 0xFF]
                            ^ T3[(t2 >> 16) & 0xFF] ^ T4[t3 >>> 24] ^ keySchedule[r];
                    s1 = T1[t1 & 0xFF] ^ T2[(t2 >> 8) & 0xFF]
                            ^ T3[(t3 >> 16) & 0xFF] ^ T4[t0 >>> 24] ^ keySchedule[r + 1];
                    s2 = T1[t2 & 0xFF] ^ T2[(t3 >> 8) & 0xFF]
                            ^ T3[(t0 >> 16) & 0xFF] ^ T4[t1 >>> 24] ^ keySchedule[r + 2];
                    s3 = T1[t3 & 0xFF] ^ T2[(t0 >> 8) & 0xFF]
                            ^ T3[(t1 >> 16) & 0xFF] ^ T4[t2 >>> 24] ^ keySchedule[r + 3];
                }

                // Ninth table round uses words 36 to 39. The final S-box-only round below uses
                // words 40 to 43, the last of the 44.
                int t0 = T1[s0 & 0xFF] ^ T2[(s1 >> 8) & 0xFF]
                        ^ T3[(s2 >> 16) & 0xFF] ^ T4[s3 >>> 24] ^ keySchedule[r];
                int t1 = T1[s1 & 0xFF] ^ T2[(s2 >> 8) & 0xFF]
                        ^ T3[(s3 >> 16) & 0xFF] ^ T4[s0 >>> 24] ^ keySchedule[r + 1];
                int t2 = T1[s2 & 0xFF] ^ T2[(s3 >> 8) & 0xFF]
                        ^ T3[(s0 >> 16) & 0xFF] ^ T4[s1 >>> 24] ^ keySchedule[r + 2];
                int t3 = T1[s3 & 0xFF] ^ T2[(s0 >> 8) & 0xFF]
                        ^ T3[(s1 >> 16) & 0xFF] ^ T4[s2 >>> 24] ^ keySchedule[r + 3];

                r += 4;

                // last round: S-box only
                k1 = keySchedule[r] ^ ((Si[t0 & 0xff] & 0xff)
                        ^ ((Si[t1 >> 8 & 0xff] & 0xff) << 8)
                        ^ ((Si[t2 >> 16 & 0xff] & 0xff) << 16)
                        ^ (Si[t3 >>> 24] << 24));
                k2 = keySchedule[r + 1] ^ ((Si[t1 & 0xff] & 0xff)
                        ^ ((Si[t2 >> 8 & 0xff] & 0xff) << 8)
                        ^ ((Si[t3 >> 16 & 0xff] & 0xff) << 16)
                        ^ (Si[t0 >>> 24] << 24));
                k3 = keySchedule[r + 2] ^ ((Si[t2 & 0xff] & 0xff)
                        ^ ((Si[t3 >> 8 & 0xff] & 0xff) << 8)
                        ^ ((Si[t0 >> 16 & 0xff] & 0xff) << 16)
                        ^ (Si[t1 >>> 24] << 24));
                k4 = keySchedule[r + 3] ^ ((Si[t3 & 0xff] & 0xff)
                        ^ ((Si[t0 >> 8 & 0xff] & 0xff) << 8)
                        ^ ((Si[t1 >> 16 & 0xff] & 0xff) << 16)
                        ^ (Si[t2 >>> 24] << 24));
            }

            char mask = 0;
            // Each 32-bit word gives two chars, high half first. For example, i = 9 takes case 1,
            // the low 16 bits of k1 from the second block.
            switch (i % 8) {
                case 0:
                    mask = (char) (k1 >> 16);
                    break;
                case 1:
                    mask = (char) (k1);
                    break;
                case 2:
                    mask = (char) (k2 >> 16);
                    break;
                case 3:
                    mask = (char) (k2);
                    break;
                case 4:
                    mask = (char) (k3 >> 16);
                    break;
                case 5:
                    mask = (char) (k3);
                    break;
                case 6:
                    mask = (char) (k4 >> 16);
                    break;
                case 7:
                    mask = (char) (k4);
                    break;
            }

            data[i] ^= mask;
        }
    } catch (Exception e) {
    }

    // Any exception inside the loop is swallowed, and the chars XORed so far are returned with the
    // rest left as given.
    return new String(data);
}


private static final void buildCipherTables() {
    int[] powTable = new int[256];
    byte[] sbox = new byte[256];
    int[] table1 = new int[256];
    int[] table2 = new int[256];
    int[] table3 = new int[256];
    int[] table4 = new int[256];
    int[] rcon = new int[30];

    // powers of 3 in GF(2^8)
    int value = 1;
    // Multiplies by 3 in GF(2^8), reducing by 283 (0x11B) when bit 8 is set. The table starts 1,
    // 3, 5, 15; 3 generates all 255 nonzero values, so powTable[255] is 1 again.
    for (int n = 0; n < 256; n++) {
        powTable[n] = value;
        value ^= value << 1 ^ (value >>> 7) * 283;
    }
    // Zero has no inverse and is absent from powTable, so its entry is set directly.
    sbox[0] = 99;

    try {
        // S-box: affine transform of the multiplicative inverse
        for (int n = 0; n < 255; n++) {
            // Because 3^255 = 1, 3^(255-n) is the inverse of 3^n.
            int inverse = powTable[255 - n];
            // Doubling the byte into 16 bits makes the right shifts act as 8-bit rotations; the
            // byte cast keeps only the low 8 bits.
            int spread = inverse | inverse << 8;
            sbox[powTable[n]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
        }
        // round tables: MixColumns applied to the S-box, in four rotations
        for (int n = 0; n < 256; n++) {
            int s = sbox[n] & 0xff;
            int doubled = s << 1 ^ (s >>> 7) * 283;
            // Packs the bytes 2s, s, s and 3s from low to high; 3s is s XOR 2s. Masking with ~0
            // leaves the value unchanged.
            int column = (s << 8 ^ ((s ^ doubled) << 24 ^ s << 16) ^ doubled) & ~0;
            table1[n] = column;
            // A shift by -8 acts as a shift by 24, since Java uses only the low five bits of an
            // int shift count. table2 to table4 are therefore table1 rotated left by 8, 16 and 24.
            table2[n] = column << 8 | column >>> -8;
            table3[n] = column << 16 | column >>> -16;
            table4[n] = column >>> -24 | column << 24;
        }
        int rCon = 1;
        // Successive doublings in GF(2^8). Key expansion reads only entries 0 to 9.
        for (int n = 0; n < 30; n++) {
            rcon[n] = rCon;
            rCon = (rCon >>> 7) * 283 ^ rCon << 1;
        }
    } catch (Exception e) {
    }

    byte[] keyBytes = new byte[16];
    try {
        keyBytes[0] = 0;
        keyBytes[1] = 0;
        keyBytes[2] = 0;
        keyBytes[3] = 0;
        keyBytes[4] = 0;
        keyBytes[5] = 0;
        keyBytes[6] = 0;
        keyBytes[7] = 0;
    } catch (Exception e) {
    } finally {
        keyBytes[8] = 0;
        keyBytes[9] = 0;
        keyBytes[10] = 0;
        keyBytes[11] = 0;
        keyBytes[12] = 0;
        keyBytes[13] = 0;
        keyBytes[14] = 0;
        keyBytes[15] = 0;
    }

    int[] keyMaterial = new int[44];
    // first four words: the key bytes, little-endian
    try {
        int word = 0;
        for (int i = 0; i < 16; i += 4) {
            // For word 0 to 3 the index expression equals word, so the four key words land in
            // order.
            keyMaterial[((word >> 2) * 4 + word) & 3] =
                    (keyBytes[i] & 0xFF) |
                            ((keyBytes[i + 1] & 0xFF) << 8) |
                            ((keyBytes[i + 2] & 0xFF) << 16) |
                            keyBytes[i + 3] << 24;
            word++;
        }
    } catch (Exception e) {
    }
    // key expansion up to 44 words
    try {
        for (int i = 4; i < 44; i++) {
            // (i >> 2) * 4 + (i & 3) equals i, so this reads the previous word.
            int t = keyMaterial[(i - 1 >> 2) * 4 + (i - 1 & 3)];

            // Every fourth word gets the rotate, substitute and round-constant step; the rest are
            // a plain XOR chain four words back.
            if (i % 4 == 0) {
                t = substituteWord(sbox, rotateRight(t, 8)) ^ rcon[i / 4 - 1];
            }

            keyMaterial[(i >> 2) * 4 + (i & 3)] =
                    t ^ keyMaterial[(i - 4 >> 2) * 4 + (i - 4 & 3)];
        }
    } catch (Exception e) {
    }

    int[] seed = new int[]{-630548412, 1960653144, -1927259355, -1013700043};
    cipherTables = new Object[8];
    cipherTables[0] = sbox;
    cipherTables[1] = table1;
    cipherTables[2] = table2;
    cipherTables[3] = table3;
    cipherTables[4] = table4;
    cipherTables[5] = keyMaterial;
    cipherTables[6] = seed;
    // Must run last, because decrypt reads slot 7 right after this method returns.
    storeCallerIndex();
}

// stores the stack depth of the frame whose class and method name match the expected hash
private static final void storeCallerIndex() {
    try {
        StackTraceElement trace[] = Thread.currentThread().getStackTrace();
        // Starts at 1, which skips the getStackTrace frame itself. When no frame name matches the
        // fixed hash, slot 7 is left unset.
        for (int n = 1; n < trace.length; n++) {
            StringBuilder name = new StringBuilder();
            try {
                name.append(trace[n].getClassName()).append(trace[n].getMethodName());
            } catch (Exception e) {
                cipherTables[7] = 4;
            } catch (Throwable e) {
                if (name.toString().hashCode() != 1675151729) {
                    throw e;
                }
                cipherTables[7] = n;
                return;
            }
            if (name.toString().hashCode() == 1675151729) {
                cipherTables[7] = n;
                return;
            }
        }
    } catch (Exception e) {
        // Depth 3 is the fallback when scanning the stack throws.
        cipherTables[7] = 3;
    }
}

private static final int substituteWord(byte sbox[], int word) {
    int result = sbox[14] << 16;
    try {
        // The top byte needs no mask because shifting left by 24 drops the sign-extended bits.
        result = (sbox[(word >> 24) & 0xff] << 24)
                | ((sbox[(word >> 16) & 0xff] & 0xff) << 16)
                | ((sbox[(word >> 8) & 0xff] & 0xff) << 8)
                | (sbox[(word) & 0xff] & 0xff);
        return result;
    } catch (Exception e) {
    }
    try {
        return sbox[word & 0x7f] >> 8;
    } catch (Exception e) {
    }
    return result;
}

private static final int rotateRight(int value, int distance) {
    // Shifting left by -distance acts as a shift by 32 - distance, completing the rotation.
    // rotateRight(t, 8) moves the low byte to the top.
    return value >>> distance | (value << -distance);
}

    public WatchPositionResult(Location location) {
        super();
        this.location = location;
    }

    public Location getLocation() { return location; }
}
