/*
 * Holds one named setting: a type code, its starting and current values, and optional options,
 * description and flags. getValue and setValue read and replace only the current value. The class
 * also has two separate static string transforms, decryptDebug and decryptPersist. On first use
 * each one builds its own set of AES-128 tables into its own static array (debugData or tagData)
 * and records a stack-frame index. Each call then XORs every char of the input with an AES
 * output-feedback keystream. That keystream is seeded from the hash of the class and method names
 * found at the recorded frame index. The two paths share no tables or helpers.
 */
package com.dorbefen.locationmanager.settings;

import android.support.annotation.Nullable;

class Setting {
    public String name;
    /**
     * Type code from the TYPE_ constants below. Nothing in this class checks that it matches the
     * runtime class of value or initialValue.
     */
    public int type;
    public Object initialValue;
    /**
     * Starts as the same reference as initialValue (see init). It changes through setValue or a
     * direct assignment to the public field.
     */
    public Object value;
    /**
     * Stays null after the three-argument constructor, and after the long one when its options
     * argument is null.
     */
    public Object options;
    public String description = null;
    /**
     * The flags are boxed, and both default to false. When the long constructor receives null for
     * either one, that flag keeps its false default.
     */
    public Boolean required = false;
    public Boolean enabled = false;

    /**
     * Codes stored in type, numbered 0 to 6.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_DOUBLE = 4;
    public static final int TYPE_BOOLEAN = 5;
    public static final int TYPE_OBJECT = 6;

    public Setting(String key, int dataType, Object initialValue) {
        init(key, dataType, initialValue);
    }

    /**
     * A null required or enabled keeps the false default, and a null options leaves that field
     * null. The description, however, is copied exactly as given, null included.
     */
    public Setting(String key, int dataType, Object initialValue, @Nullable Object options, @Nullable String description, @Nullable Boolean required, @Nullable Boolean enabled) {
        init(key, dataType, initialValue);
        this.description = description;
        if (required != null) {
            this.required = required;
        }
        if (enabled != null) {
            this.enabled = enabled;
        }
        if (options != null) {
            this.options = options;
        }
    }
    /**
     * Shared by both constructors. value starts as the very object passed as initialValue, so a
     * mutable initial object is reachable through both fields until setValue replaces value.
     */
    private void init(String key, int dataType, Object initialValue) {
        this.name = key;
        this.type = dataType;
        this.initialValue = initialValue;
        this.value = this.initialValue;
    }

    /**
     * Built on first use for decryptPersist and decryptDebug respectively. Slots 0 to 6 hold the
     * S-box, T0 to T3, the expanded round keys and the seed words. Slot 7 holds the caller frame
     * index as an Integer.
     */
    static private Object[] tagData;
    static private Object[] debugData;

    // Stores the index of the stack frame whose class and method name identify the caller.
    static private void storeDebugCallerIndex() {
        try {
            StackTraceElement[] frames = Thread.currentThread().getStackTrace();
            int depth = frames.length;
            // Starts at frame 1 and stops at the first frame whose class name plus method name
            // hashes to the constant. The stored index is therefore counted from the top of this
            // method's own stack.
            for (int d = 1; d < depth; ++d) {
                StringBuilder callerBuilder = new StringBuilder();
                try {
                    callerBuilder.append(frames[d].getClassName())
                            .append(frames[d].getMethodName());
                } catch (Exception e) {
                    // If reading a frame fails, slot 7 gets the fixed index 4. A later match in
                    // the loop can still overwrite it.
                    debugData[7] = 4;
                }
                if (callerBuilder.toString().hashCode() == -1759405904) {
                    debugData[7] = d;
                    return;
                }
            }
        } catch (Exception e) {
            // A failure outside the per-frame handling records the fixed index 3 instead.
            debugData[7] = 3;
        }
    }

    /**
     * Builds the AES-128 tables and round keys, stores them in debugData, then records the caller
     * index. decryptDebug calls it only while debugData is still null.
     */
    static private void initDebugTables() {
        int[] pow = new int[256];
        byte[] S = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] Rcon = new int[30];

        // Powers of 3.
        int k = 1;
        for (int i = 0; i < 256; ++i) {
            pow[i] = k;
            // Multiplying by 3 in GF(2^8) is k ^ 2k, and (k >>> 7) * 0x11b clears bit 8 when the
            // doubling overflows. The sequence runs 1, 3, 5, 15, ... and repeats after 255 steps,
            // so pow[255] is 1 again.
            k ^= (k << 1) ^ ((k >>> 7) * 0x11b); // 3^i.
        }
        // Affine transformation.
        S[0] = 99;
        for (int i = 0; i < 255; ++i) {
            // Inverse = 3^(255 - log_3(x)).
            int s = pow[255 - i];
            // Copying the byte into bits 8 to 15 makes the right shifts by 4 to 7 act as left
            // rotations by 4 down to 1 on the low byte. The byte cast then drops everything above
            // it. For i = 0, s = 0x101, and 0x101^0x10^0x8^0x4^0x2^0x63 = 0x17c, so S[1] = 0x7c.
            s |= s << 8;
            S[pow[i]] = (byte)(s ^ (s >> 4) ^ (s >> 5) ^ (s >> 6) ^ (s >> 7) ^ 0x63);
        }
        // Mix columns & substitute bytes.
        for (int i = 0; i < 256; ++i) {
            int u = S[i]&0xff;
            int v = u<<1 ^ (u>>>7) * 0x11b; // x02(x).
            // Packs the column (2s, s, s, 3s) lowest byte first: v, then s twice, then s ^ 2s. For
            // S[0] = 0x63, v is 0xc6 and 3s is 0xa5, giving T0[0] = 0xa56363c6.
            u = (u<<8 ^ (u^v)<<24 ^ u<<16 ^ v) & 0xffffffff;
            T0[i] = u;
            // T1 to T3 are T0 rotated left by 8, 16 and 24 bits. Java masks shift counts to five
            // bits, so >>> -8 means >>> 24 and >>> -24 means >>> 8.
            T1[i] = (u << 8) | (u>>>-8);
            T2[i] = (u << 16) | (u>>>-16);
            T3[i] = (u >>> -24) | (u<<24);
        }
        // Round constants.
        int rconi = 1;
        for (int i = 0; i < 30; ++i) {
            Rcon[i] = rconi;
            // Doubles in GF(2^8): 1, 2, 4, ..., 0x80, and then 0x100 ^ 0x11b = 0x1b.
            rconi = (rconi >>> 7) * 0x11b ^ (rconi << 1);
        }

        byte[] bkey = {0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0};

        int[] rk = new int[44];

        // Load the key bytes as little-endian words.
        for (int i = 0, j = 0; j < 16; i++, j += 4) {
            // The top byte needs no mask, because shifting it left by 24 discards its
            // sign-extension bits.
            rk[i] = (bkey[j] & 0xFF) |
                    ((bkey[j + 1] & 0xFF) << 8) |
                    ((bkey[j + 2] & 0xFF) << 16) |
                    (bkey[j + 3] << 24);
        }

        // Generate round keys.
        for (int i = 4; i < 44; i++) {
            int t = rk[i - 1];
            // The 44 words form 11 round keys. Every fourth word first goes through RotWord,
            // SubWord and Rcon[i / 4 - 1], and that index reaches 9 at i = 40.
            if (i % 4 == 0) {
                t = subWord(S, rotateWord(t, 8)) ^ Rcon[i / 4 - 1];
            }
            rk[i] = t ^ rk[i - 4];
        }

        int[] key = {0, 0, 0, 0};

        Object[] tables = new Object[8];
        tables[0] = S;
        tables[1] = T0;
        tables[2] = T1;
        tables[3] = T2;
        tables[4] = T3;
        tables[5] = rk;
        tables[6] = key;
        // debugData must be assigned before storeDebugCallerIndex runs, because that method writes
        // the frame index into slot 7 of this array.
        debugData = tables;

        storeDebugCallerIndex();
    }

    // Rotates the word right by n8 bits.
    private static final int rotateWord(int x, int n8) {
        // Java's shift masking treats a count of -8 as 24. So with n8 = 8, 0x11223344 becomes
        // 0x44112233, which moves each byte of these little-endian words down one place, the AES
        // RotWord step.
        return x >>> n8 | x << -n8;
    }

    private static final int subWord(byte[] S, int w) {
        int fallback = S[14] << 16;
        // Apply the 8-bit S-box to all 32 bits.
        try {
            // Each byte of w is mapped through S and put back in its own position. The top byte is
            // left unmasked because shifting by 24 drops its sign bits.
            int low = S[w & 0xff] & 0xff |
                    (S[(w >> 8) & 0xff] & 0xff) << 8 |
                    (S[(w >> 16) & 0xff] & 0xff) << 16;
            fallback = S[(w >> 24) & 0xff] << 24 | low;
            return fallback;
        } catch (Exception e) {
        }
        try {
            return S[w & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return fallback;
    }

    /**
     * XORs each char of str with a keystream, so running the result through it again from the same
     * caller frame gives back the input. Each call restarts the stream from the caller hash. The
     * output therefore depends on which method occupies the recorded frame index, and moving a
     * call site changes the result. An empty string comes back empty.
     */
    static final String decryptDebug(String str) {
        // Later calls reuse the same arrays, and slot 7 keeps the index found on the first call.
        if (debugData == null) {
            initDebugTables();
        }
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        // The index was captured inside storeDebugCallerIndex, two calls deeper than here. Along
        // that path, the same index lands two frames further from the top.
        int key = (frames[((Integer) debugData[7]).intValue()].getClassName()
                + frames[((Integer) debugData[7]).intValue()].getMethodName()).hashCode();

        int[] seed = (int[]) debugData[6];
        // The caller hash goes into all four state words, so the first block input is the seed
        // words each XORed with the same key.
        int t0 = key ^ seed[0];
        int t1 = key ^ seed[1];
        int t2 = key ^ seed[2];
        int t3 = key ^ seed[3];

        int[] rk = (int[]) debugData[5];
        int[] T0 = (int[]) debugData[1];
        int[] T1 = (int[]) debugData[2];
        int[] T2 = (int[]) debugData[3];
        int[] T3 = (int[]) debugData[4];
        byte[] S = (byte[]) debugData[0];

        // toCharArray returns a new array, so str itself is not modified.
        char[] chars = str.toCharArray();
        int length = chars.length;

        for (int t = 0; t < length; t++) {
            // A new 16-byte block is produced before chars 0, 8, 16 and so on. Each block encrypts
            // the previous one, which is output feedback, so char t always uses block t / 8.
            if (t % 8 == 0) {
                // Encrypt the running state with the expanded key to get the next eight mask values.
                int a0 = t0 ^ rk[0];
                int a1 = t1 ^ rk[1];
                int a2 = t2 ^ rk[2];
                int a3 = rk[3] ^ t3;
                int k;
                // Each pass applies two full rounds, hence the extra k += 4 inside. k starts
                // passes at 4, 12, 20 and 28, then exits at 36, covering rounds 1 to 8 with
                // rk[4..35].
                for (k = 4; k < 36; k += 4) {
                    int b0 = T0[a0 & 0xff] ^ T1[a1 >> 8 & 0xff] ^ T2[a2 >> 16 & 0xff] ^ T3[a3 >>> 24] ^ rk[k];
                    int b1 = T0[a1 & 0xff] ^ T1[a2 >> 8 & 0xff] ^ T2[a3 >> 16 & 0xff] ^ T3[a0 >>> 24] ^ rk[k + 1];
                    int b2 = T0[a2 & 0xff] ^ T1[a3 >> 8 & 0xff] ^ T2[a0 >> 16 & 0xff] ^ T3[a1 >>> 24] ^ rk[k + 2];
                    int b3 = T0[a3 & 0xff] ^ T1[a0 >> 8 & 0xff] ^ T2[a1 >> 16 & 0xff] ^ T3[a2 >>> 24] ^ rk[k + 3];
                    k += 4;
                    a0 = T0[b0 & 0xff] ^ T1[b1 >> 8 & 0xff] ^ T2[b2 >> 16 & 0xff] ^ T3[b3 >>> 24] ^ rk[k];
                    a1 = T0[b1 & 0xff] ^ T1[b2 >> 8 & 0xff] ^ T2[b3 >> 16 & 0xff] ^ T3[b0 >>> 24] ^ rk[k + 1];
                    a2 = T0[b2 & 0xff] ^ T1[b3 >> 8 & 0xff] ^ T2[b0 >> 16 & 0xff] ^ T3[b1 >>> 24] ^ rk[k + 2];
                    a3 = T0[b3 & 0xff] ^ T1[b0 >> 8 & 0xff] ^ T2[b1 >> 16 & 0xff] ^ T3[b2 >>> 24] ^ rk[k + 3];
                }
                // This is round 9, using rk[36..39]. round then points at rk[40..43] for the final
                // round, which uses S alone because AES leaves out MixColumns there.
                int b0 = T0[a0 & 0xff] ^ T1[a1 >> 8 & 0xff] ^ T2[a2 >> 16 & 0xff] ^ T3[a3 >>> 24] ^ rk[k];
                int b1 = T0[a1 & 0xff] ^ T1[a2 >> 8 & 0xff] ^ T2[a3 >> 16 & 0xff] ^ T3[a0 >>> 24] ^ rk[k + 1];
                int b2 = T0[a2 & 0xff] ^ T1[a3 >> 8 & 0xff] ^ T2[a0 >> 16 & 0xff] ^ T3[a1 >>> 24] ^ rk[k + 2];
                int b3 = T0[a3 & 0xff] ^ T1[a0 >> 8 & 0xff] ^ T2[a1 >> 16 & 0xff] ^ T3[a2 >>> 24] ^ rk[k + 3];
                int round = k + 4;

                // Calculate last round.
                t0 = rk[round] ^ (S[b0 & 0xff] & 0xff ^ (S[b1 >> 8 & 0xff] & 0xff) << 8
                        ^ (S[b2 >> 16 & 0xff] & 0xff) << 16 ^ S[b3 >>> 24] << 24);
                t1 = rk[round + 1] ^ (S[b1 & 0xff] & 0xff ^ (S[b2 >> 8 & 0xff] & 0xff) << 8
                        ^ (S[b3 >> 16 & 0xff] & 0xff) << 16 ^ S[b0 >>> 24] << 24);
                t2 = rk[round + 2] ^ (S[b2 & 0xff] & 0xff ^ (S[b3 >> 8 & 0xff] & 0xff) << 8
                        ^ (S[b0 >> 16 & 0xff] & 0xff) << 16 ^ S[b1 >>> 24] << 24);
                t3 = rk[round + 3] ^ (S[b3 & 0xff] & 0xff ^ (S[b0 >> 8 & 0xff] & 0xff) << 8
                        ^ (S[b1 >> 16 & 0xff] & 0xff) << 16 ^ S[b2 >>> 24] << 24);
            }

            // Each 32-bit state word masks two chars: even positions get its high 16 bits and odd
            // positions its low 16 bits, both cut to 16 bits by the char conversion. For example,
            // t = 3 is XORed with the low half of t1.
            switch (t % 8) {
                case 0:
                    chars[t] = (char)(t0 >> 16 ^ chars[t]);
                    break;
                case 1:
                    chars[t] ^= t0;
                    break;
                case 2:
                    chars[t] = (char)(t1 >> 16 ^ chars[t]);
                    break;
                case 3:
                    chars[t] ^= t1;
                    break;
                case 4:
                    chars[t] = (char)(t2 >> 16 ^ chars[t]);
                    break;
                case 5:
                    chars[t] ^= t2;
                    break;
                case 6:
                    chars[t] = (char)(t3 >> 16 ^ chars[t]);
                    break;
                case 7:
                    chars[t] ^= t3;
                    break;
            }
        }

        return new String(chars);
    }

    // Stores the index of the stack frame whose class and method name identify the caller.
    private static final void storeTagCallerIndex() {
        try {
            StackTraceElement[] frames = Thread.currentThread().getStackTrace();
            int depth = frames.length;
            for (int d = 1; d < depth; ++d) {
                StringBuilder callerBuilder = new StringBuilder();
                try {
                    callerBuilder.append(frames[d].getClassName())
                            .append(frames[d].getMethodName());
                } catch (Exception e) {
                    tagData[7] = 4;
                }
                // This is the same search as storeDebugCallerIndex, but with its own target hash,
                // and it writes into tagData.
                if (callerBuilder.toString().hashCode() == 1327785320) {
                    tagData[7] = d;
                    return;
                }
            }
        } catch (Exception e) {
            tagData[7] = 3;
        }
    }

    /**
     * Builds tables identical to initDebugTables into a separate array, using the Alt helpers. The
     * two paths therefore initialise independently, each on its own first call.
     */
    private static final void initTagTables() {
        int[] pow = new int[256];
        byte[] S = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] Rcon = new int[30];

        // Powers of 3.
        int k = 1;
        for (int i = 0; i < 256; ++i) {
            pow[i] = k;
            k ^= (k << 1) ^ ((k >>> 7) * 0x11b); // 3^i.
        }
        // Affine transformation.
        S[0] = 99;
        for (int i = 0; i < 255; ++i) {
            // Inverse = 3^(255 - log_3(x)).
            int s = pow[255 - i];
            s |= s << 8;
            S[pow[i]] = (byte)(s ^ (s >> 4) ^ (s >> 5) ^ (s >> 6) ^ (s >> 7) ^ 0x63);
        }
        // Mix columns & substitute bytes.
        for (int i = 0; i < 256; ++i) {
            int u = S[i]&0xff;
            int v = u<<1 ^ (u>>>7) * 0x11b; // x02(x).
            u = (u<<8 ^ (u^v)<<24 ^ u<<16 ^ v) & 0xffffffff;
            T0[i] = u;
            T1[i] = (u << 8) | (u>>>-8);
            T2[i] = (u << 16) | (u>>>-16);
            T3[i] = (u >>> -24) | (u<<24);
        }
        // Round constants.
        int rconi = 1;
        for (int i = 0; i < 30; ++i) {
            Rcon[i] = rconi;
            rconi = (rconi >>> 7) * 0x11b ^ (rconi << 1);
        }

        byte[] bkey = {0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0};

        int[] rk = new int[44];

        // Load the key bytes as little-endian words.
        for (int i = 0, j = 0; j < 16; i++, j += 4) {
            rk[i] = (bkey[j] & 0xFF) |
                    ((bkey[j + 1] & 0xFF) << 8) |
                    ((bkey[j + 2] & 0xFF) << 16) |
                    (bkey[j + 3] << 24);
        }

        // Generate round keys.
        for (int i = 4; i < 44; i++) {
            int t = rk[i - 1];
            if (i % 4 == 0) {
                // rotateWordAlt and subWordAlt match rotateWord and subWord line for line.
                t = subWordAlt(S, rotateWordAlt(t, 8)) ^ Rcon[i / 4 - 1];
            }
            rk[i] = t ^ rk[i - 4];
        }

        int[] key = {0, 0, 0, 0};

        Object[] tables = new Object[8];
        tables[0] = S;
        tables[1] = T0;
        tables[2] = T1;
        tables[3] = T2;
        tables[4] = T3;
        tables[5] = rk;
        tables[6] = key;
        // Assigned before storeTagCallerIndex for the same reason: that method writes into
        // tagData[7].
        tagData = tables;

        storeTagCallerIndex();
    }

    // Rotates the word right by n8 bits.
    private static final int rotateWordAlt(int x, int n8) {
        return x >>> n8 | x << -n8;
    }

    private static final int subWordAlt(byte[] S, int w) {
        int fallback = S[14] << 16;
        // Apply the 8-bit S-box to all 32 bits.
        try {
            int low = S[w & 0xff] & 0xff |
                    (S[(w >> 8) & 0xff] & 0xff) << 8 |
                    (S[(w >> 16) & 0xff] & 0xff) << 16;
            fallback = S[(w >> 24) & 0xff] << 24 | low;
            return fallback;
        } catch (Exception e) {
        }
        try {
            return S[w & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return fallback;
    }

    /**
     * Works the same way as decryptDebug, but uses tagData and the frame index found by
     * storeTagCallerIndex.
     */
    static final String decryptPersist(String str) {
        // Runs once. After that, every caller is keyed by whichever method sits at that fixed
        // index in its own stack.
        if (tagData == null) {
            initTagTables();
        }
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        // The index comes from storeTagCallerIndex, which runs two calls deeper than this method on
        // the first call.
        int key = (frames[((Integer) tagData[7]).intValue()].getClassName()
                + frames[((Integer) tagData[7]).intValue()].getMethodName()).hashCode();

        int[] seed = (int[]) tagData[6];
        int t0 = key ^ seed[0];
        int t1 = key ^ seed[1];
        int t2 = key ^ seed[2];
        int t3 = key ^ seed[3];

        int[] rk = (int[]) tagData[5];
        int[] T0 = (int[]) tagData[1];
        int[] T1 = (int[]) tagData[2];
        int[] T2 = (int[]) tagData[3];
        int[] T3 = (int[]) tagData[4];
        byte[] S = (byte[]) tagData[0];

        // The input is copied, and the loop below rewrites only the copy.
        char[] chars = str.toCharArray();
        int length = chars.length;

        for (int t = 0; t < length; t++) {
            if (t % 8 == 0) {
                // Encrypt the running state with the expanded key to get the next eight mask values.
                int a0 = t0 ^ rk[0];
                int a1 = t1 ^ rk[1];
                int a2 = t2 ^ rk[2];
                int a3 = rk[3] ^ t3;
                int k;
                for (k = 4; k < 36; k += 4) {
                    int b0 = T0[a0 & 0xff] ^ T1[a1 >> 8 & 0xff] ^ T2[a2 >> 16 & 0xff] ^ T3[a3 >>> 24] ^ rk[k];
                    int b1 = T0[a1 & 0xff] ^ T1[a2 >> 8 & 0xff] ^ T2[a3 >> 16 & 0xff] ^ T3[a0 >>> 24] ^ rk[k + 1];
                    int b2 = T0[a2 & 0xff] ^ T1[a3 >> 8 & 0xff] ^ T2[a0 >> 16 & 0xff] ^ T3[a1 >>> 24] ^ rk[k + 2];
                    int b3 = T0[a3 & 0xff] ^ T1[a0 >> 8 & 0xff] ^ T2[a1 >> 16 & 0xff] ^ T3[a2 >>> 24] ^ rk[k + 3];
                    k += 4;
                    a0 = T0[b0 & 0xff] ^ T1[b1 >> 8 & 0xff] ^ T2[b2 >> 16 & 0xff] ^ T3[b3 >>> 24] ^ rk[k];
                    a1 = T0[b1 & 0xff] ^ T1[b2 >> 8 & 0xff] ^ T2[b3 >> 16 & 0xff] ^ T3[b0 >>> 24] ^ rk[k + 1];
                    a2 = T0[b2 & 0xff] ^ T1[b3 >> 8 & 0xff] ^ T2[b0 >> 16 & 0xff] ^ T3[b1 >>> 24] ^ rk[k + 2];
                    a3 = T0[b3 & 0xff] ^ T1[b0 >> 8 & 0xff] ^ T2[b1 >> 16 & 0xff] ^ T3[b2 >>> 24] ^ rk[k + 3];
                }
                int b0 = T0[a0 & 0xff] ^ T1[a1 >> 8 & 0xff] ^ T2[a2 >> 16 & 0xff] ^ T3[a3 >>> 24] ^ rk[k];
                int b1 = T0[a1 & 0xff] ^ T1[a2 >> 8 & 0xff] ^ T2[a3 >> 16 & 0xff] ^ T3[a0 >>> 24] ^ rk[k + 1];
                int b2 = T0[a2 & 0xff] ^ T1[a3 >> 8 & 0xff] ^ T2[a0 >> 16 & 0xff] ^ T3[a1 >>> 24] ^ rk[k + 2];
                int b3 = T0[a3 & 0xff] ^ T1[a0 >> 8 & 0xff] ^ T2[a1 >> 16 & 0xff] ^ T3[a2 >>> 24] ^ rk[k + 3];
                int round = k + 4;

                // Calculate last round.
                t0 = rk[round] ^ (S[b0 & 0xff] & 0xff ^ (S[b1 >> 8 & 0xff] & 0xff) << 8
                        ^ (S[b2 >> 16 & 0xff] & 0xff) << 16 ^ S[b3 >>> 24] << 24);
                t1 = rk[round + 1] ^ (S[b1 & 0xff] & 0xff ^ (S[b2 >> 8 & 0xff] & 0xff) << 8
                        ^ (S[b3 >> 16 & 0xff] & 0xff) << 16 ^ S[b0 >>> 24] << 24);
                t2 = rk[round + 2] ^ (S[b2 & 0xff] & 0xff ^ (S[b3 >> 8 & 0xff] & 0xff) << 8
                        ^ (S[b0 >> 16 & 0xff] & 0xff) << 16 ^ S[b1 >>> 24] << 24);
                t3 = rk[round + 3] ^ (S[b3 & 0xff] & 0xff ^ (S[b0 >> 8 & 0xff] & 0xff) << 8
                        ^ (S[b1 >> 16 & 0xff] & 0xff) << 16 ^ S[b2 >>> 24] << 24);
            }

            // Output char t is input char t XORed with a 16-bit half of block t / 8. For t = 9,
            // that is block 1, low half of t0.
            switch (t % 8) {
                case 0:
                    chars[t] = (char)(t0 >> 16 ^ chars[t]);
                    break;
                case 1:
                    chars[t] ^= t0;
                    break;
                case 2:
                    chars[t] = (char)(t1 >> 16 ^ chars[t]);
                    break;
                case 3:
                    chars[t] ^= t1;
                    break;
                case 4:
                    chars[t] = (char)(t2 >> 16 ^ chars[t]);
                    break;
                case 5:
                    chars[t] ^= t2;
                    break;
                case 6:
                    chars[t] = (char)(t3 >> 16 ^ chars[t]);
                    break;
                case 7:
                    chars[t] ^= t3;
                    break;
            }
        }

        return new String(chars);
    }

    /**
     * Returns the current value, which stays initialValue until setValue or a direct field write
     * changes it.
     */
    public Object getValue () { return this.value; }

    /**
     * Replaces only value. initialValue keeps the object given at construction, and type is
     * neither updated nor checked against the new object.
     */
    public void setValue (Object value) {
        this.value = value;
    }
}
