package com.dorbefen.locationmanager.http;

/**
 * Plain holder for an HTTP status code and body text; responseText is never null after
 * construction.
 */
public class HttpResponse {
    public int status;
    public String responseText = "";

    public HttpResponse(
        int status,
        String response
    ) {
        this.status = status;
        // A null body is kept as the empty string, so callers can read responseText without a null
        // check.
        if (response != null) {
            responseText = response;
        }
    }

    /**
     * Only 200, 201 and 204 count as success. Any other 2xx (e.g. 202) returns false.
     */
    public Boolean isSuccess() {
        return (
            (this.status == 200) ||
            (this.status == 201) ||
            (this.status == 204)
        );
    }

    //////////////////////// ENCRYPTION ////////////////////////////
    /**
     * String decryption: each character is XORed with an AES-128 keystream whose
     * starting block is derived from the calling class and method name.
     * The call depth between the methods below takes part in the stack trace lookup,
     * so it must stay as it is.
     */

    private static Object[] tablesC;

    /**
     * Applies the S-box to each of the four bytes of a little-endian packed word. The top byte
     * needs no mask because shifting left by 24 drops the sign-extended bits.
     */
    private static final int substituteWord(byte[] S, int c1) {
        return (S[c1 & 255] & 255)
            | (S[c1 >> 8 & 255] & 255) << 8
            | (S[c1 >> 16 & 255] & 255) << 16
            | S[c1 >> 24 & 255] << 24;
    }


    /**
     * Builds the AES-128 tables and expands the fixed key into tablesC, then has
     * findCallerIndexC() record the stack frame index in slot 7. Slot order 0 to 7 is read by
     * position in decryptC, so it must not change.
     */
    private static final void buildTablesC() {
        int[] alog = new int[256];
        byte[] sbox = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] rcon = new int[30];
        int i, j;
        for (i = 0, j = 1; i < 256; i++) {
            alog[i] = j;
            // Multiplies by 3 in GF(2^8), reducing by 283 (0x11B), so alog[i] holds 3 to the power
            // i.
            j ^= j << 1 ^ (j >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its entry is set directly to the affine constant
        // 99.
        sbox[0] = (byte) 99;
        for (int i2 = 0; i2 < 255; i2++) {
            // alog[255 - i2] is the inverse of alog[i2]. Doubling the byte into 16 bits lets the
            // right shifts act as 8-bit rotations in the affine step.
            j = alog[255 - i2];
            j |= j << 8;
            sbox[alog[i2]] = (byte) ((j ^ (j >> 4) ^ (j >> 5) ^ (j >> 6) ^ (j >> 7) ^ 99 & 255) & 255);
        }
        for (i = 0; i < 256; i++) {
            j = (sbox[i] & 255);
            // sb is 2·s in GF(2^8). The packed word holds MixColumns factors 2, 1, 1, 3 from low
            // byte to high.
            int sb = j << 1 ^ (j >>> 7) * 283;
            sb = ((sb ^ j) << 24) ^ (j << 16) ^ (j << 8) ^ sb;
            T0[i] = sb;
            // Java masks shift counts to 5 bits, so >>> -8 is >>> 24 and each line is a plain
            // rotation of T0.
            T1[i] = sb << 8 | sb >>> -8;
            T2[i] = sb << 16 | sb >>> -16;
            T3[i] = sb >>> -24 | sb << 24;
        }
        for (i = 0, j = 1; i < 30; i++) {
            rcon[i] = j;
            j = (j >>> 7) * 283 ^ j << 1;
        }
        byte[] key = new byte[16];
        int[] encryptionKey = new int[44];

        key[0] = (byte) 112;
        key[1] = (byte) 44;
        key[2] = (byte) 223;
        key[3] = (byte) 100;
        key[4] = (byte) 78;
        key[5] = (byte) 13;
        key[6] = (byte) 84;
        key[7] = (byte) 122;
        key[8] = (byte) 114;
        key[9] = (byte) 48;
        key[10] = (byte) 150;
        key[11] = (byte) 231;
        key[12] = (byte) 253;
        key[13] = (byte) 240;
        key[14] = (byte) 1;
        key[15] = (byte) 87;

        for (i = 0, j = 0; i < 16; i += 4, j++) {
            // Packs four key bytes little-endian into each of the first four round-key words.
            encryptionKey[j & 3 + (j >> 2) * 4] = key[i] & 255 | (key[i + 1] & 255) << 8 | (key[i + 2] & 255) << 16 | key[i + 3] << 24;
        }

        // 44 words = 4 × (10 rounds + 1) for AES-128.
        for (; j < (4 * (10 + 1)); ++j) {
            i = encryptionKey[((j - 1) & 3) + (((j - 1) >> 2) * 4)];
            if ((j % 4) == 0) {
                // On packed little-endian words, rotating right by 8 is the standard RotWord. The
                // rcon index (j/4) - 1 stays in 0..9.
                i = substituteWord(sbox, rotateRight(i, 8)) ^ rcon[(j / 4) - 1];
            }
            encryptionKey[(j & 3) + ((j >> 2) * 4)] = i ^ encryptionKey[((j - 4) & 3) + (((j - 4) >> 2) * 4)];
        }
        // index 7 holds the stack frame index, set by findCallerIndexC()
        tablesC = new Object[]{sbox, T0, T1, T2, T3, encryptionKey, new int[]{-2108517419, 533611003, -1405565387, 63012019}, null};
        findCallerIndexC();
    }


    private static final int rotateRight(int x, int n) {
        return x >>> n | x << -n;
    }


    /**
     * XORs each char of m with a keystream, so the same call turns plaintext into ciphertext and
     * back. An empty m returns an empty string, but the tables are still built. The starting block
     * depends on the class and method name at the recorded stack index. A caller at a different
     * depth gets a different keystream.
     */
    static final String decryptC(String m) {
        if (tablesC == null) {
            buildTablesC();
        }
        // The index in tablesC[7] was found on the stack seen inside findCallerIndexC() and is
        // reused here unchanged. The number of frames between the two calls therefore has to stay
        // fixed.
        StackTraceElement[] t = Thread.currentThread().getStackTrace();
        int j;
        int callerHash = (t[((Integer) tablesC[7])].getClassName()
            +
            t[((Integer) tablesC[7])].getMethodName()
        ).hashCode();

        int[] seed = (int[]) tablesC[6];
        // The first block is the caller hash XORed into four fixed words and is never output
        // itself. Output starts with its encryption.
        int i0 = callerHash ^ seed[0], i1 = callerHash ^ seed[1];
        int i2 = callerHash ^ seed[2], i3 = callerHash ^ seed[3];
        int[] encryptionKey = (int[]) tablesC[5];
        int[] T1 = (int[]) tablesC[1];
        int[] T2 = (int[]) tablesC[2];
        int[] T3 = (int[]) tablesC[3];
        int[] T4 = (int[]) tablesC[4];
        byte[] S = (byte[]) tablesC[0];
        int r, r0, r1, r2, r3;

        char[] modifiedCharsArray = m.toCharArray();
        for (j = 0; j < modifiedCharsArray.length; ++j) {
            // Each 128-bit block yields eight 16-bit values, so a 10-char string needs two blocks,
            // made at j = 0 and j = 8.
            if (j % 8 == 0) {
                // next keystream block: encrypt the previous block with the expanded key
                r = 4;
                r0 = i0 ^ encryptionKey[0];
                r1 = i1 ^ encryptionKey[1];
                r2 = i2 ^ encryptionKey[2];
                r3 = i3 ^ encryptionKey[3];
                // Each pass does two rounds (r = 4, 12, 20, 28), giving eight rounds. Round nine
                // follows, then the last round at r = 40, which uses S only because AES skips
                // MixColumns there.
                while (r < 9 * 4) {
                    i0 = T1[r0 & 255] ^ T2[r1 >> 8 & 255] ^ T3[r2 >> 16 & 255] ^ T4[r3 >>> 24] ^ encryptionKey[r];
                    i1 = T1[r1 & 255] ^ T2[r2 >> 8 & 255] ^ T3[r3 >> 16 & 255] ^ T4[r0 >>> 24] ^ encryptionKey[r + 1];
                    i2 = T1[r2 & 255] ^ T2[r3 >> 8 & 255] ^ T3[r0 >> 16 & 255] ^ T4[r1 >>> 24] ^ encryptionKey[r + 2];
                    i3 = T1[r3 & 255] ^ T2[r0 >> 8 & 255] ^ T3[r1 >> 16 & 255] ^ T4[r2 >>> 24] ^ encryptionKey[r + 3];
                    r = r + 4;
                    r0 = T1[i0 & 255] ^ T2[i1 >> 8 & 255] ^ T3[i2 >> 16 & 255] ^ T4[i3 >>> 24] ^ encryptionKey[r];
                    r1 = T1[i1 & 255] ^ T2[i2 >> 8 & 255] ^ T3[i3 >> 16 & 255] ^ T4[i0 >>> 24] ^ encryptionKey[r + 1];
                    r2 = T1[i2 & 255] ^ T2[i3 >> 8 & 255] ^ T3[i0 >> 16 & 255] ^ T4[i1 >>> 24] ^ encryptionKey[r + 2];
                    r3 = T1[i3 & 255] ^ T2[i0 >> 8 & 255] ^ T3[i1 >> 16 & 255] ^ T4[i2 >>> 24] ^ encryptionKey[r + 3];
                    r = r + 4;
                }
                i0 = T1[r0 & 255] ^ T2[r1 >> 8 & 255] ^ T3[r2 >> 16 & 255] ^ T4[r3 >>> 24] ^ encryptionKey[r];
                i1 = T1[r1 & 255] ^ T2[r2 >> 8 & 255] ^ T3[r3 >> 16 & 255] ^ T4[r0 >>> 24] ^ encryptionKey[r + 1];
                i2 = T1[r2 & 255] ^ T2[r3 >> 8 & 255] ^ T3[r0 >> 16 & 255] ^ T4[r1 >>> 24] ^ encryptionKey[r + 2];
                i3 = T1[r3 & 255] ^ T2[r0 >> 8 & 255] ^ T3[r1 >> 16 & 255] ^ T4[r2 >>> 24] ^ encryptionKey[r + 3];
                r = r + 4;
                r0 = S[i0 & 255] & 255 ^ ((S[i1 >> 8 & 255] & 255) << 8) ^ (S[i2 >> 16 & 255] & 255) << 16 ^ S[i3 >>> 24] << 24 ^ encryptionKey[r + 0];
                r1 = S[i1 & 255] & 255 ^ ((S[i2 >> 8 & 255] & 255) << 8) ^ (S[i3 >> 16 & 255] & 255) << 16 ^ S[i0 >>> 24] << 24 ^ encryptionKey[r + 1];
                r2 = S[i2 & 255] & 255 ^ ((S[i3 >> 8 & 255] & 255) << 8) ^ (S[i0 >> 16 & 255] & 255) << 16 ^ S[i1 >>> 24] << 24 ^ encryptionKey[r + 2];
                r3 = S[i3 & 255] & 255 ^ ((S[i0 >> 8 & 255] & 255) << 8) ^ (S[i1 >> 16 & 255] & 255) << 16 ^ S[i2 >>> 24] << 24 ^ encryptionKey[r + 3];
                // The new block becomes both the keystream and the input for the next block,
                // chained like output feedback.
                i0 = r0;
                i1 = r1;
                i2 = r2;
                i3 = r3;
            }
            switch (j % 8) {
                case 0:
                    // The high half of each word is used first. The char cast keeps only the low
                    // 16 bits, so the sign extension of >> does not matter.
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ (i0 >> 16));
                    continue;
                case 1:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ i0);
                    continue;
                case 2:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ (i1 >> 16));
                    continue;
                case 3:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ i1);
                    continue;
                case 4:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ (i2 >> 16));
                    continue;
                case 5:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ i2);
                    continue;
                case 6:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ (i3 >> 16));
                    continue;
                case 7:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ i3);
            }
        }
        return new String(modifiedCharsArray);
    }


    private static Object[] tablesD;

    /**
     * Same construction as the tablesC builder, with its own key and start words, stored in
     * tablesD. findCallerIndexD() sets slot 7.
     */
    private static final void buildTablesD() {
        int[] alog = new int[256];
        byte[] sbox = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] rcon = new int[30];
        int i, j;
        for (i = 0, j = 1; i < 256; i++) {
            alog[i] = j;
            j ^= j << 1 ^ (j >>> 7) * 283;
        }
        sbox[0] = (byte) 99;
        for (int i2 = 0; i2 < 255; i2++) {
            j = alog[255 - i2];
            j |= j << 8;
            sbox[alog[i2]] = (byte) ((j ^ (j >> 4) ^ (j >> 5) ^ (j >> 6) ^ (j >> 7) ^ 99 & 255) & 255);
        }
        for (i = 0; i < 256; i++) {
            j = (sbox[i] & 255);
            int sb = j << 1 ^ (j >>> 7) * 283;
            sb = ((sb ^ j) << 24) ^ (j << 16) ^ (j << 8) ^ sb;
            T0[i] = sb;
            T1[i] = sb << 8 | sb >>> -8;
            T2[i] = sb << 16 | sb >>> -16;
            T3[i] = sb >>> -24 | sb << 24;
        }
        for (i = 0, j = 1; i < 30; i++) {
            rcon[i] = j;
            j = (j >>> 7) * 283 ^ j << 1;
        }
        byte[] key = new byte[16];
        int[] encryptionKey = new int[44];

        key[0] = (byte) 29;
        key[1] = (byte) 250;
        key[2] = (byte) 218;
        key[3] = (byte) 83;
        key[4] = (byte) 16;
        key[5] = (byte) 64;
        key[6] = (byte) 57;
        key[7] = (byte) 125;
        key[8] = (byte) 246;
        key[9] = (byte) 3;
        key[10] = (byte) 50;
        key[11] = (byte) 116;
        key[12] = (byte) 95;
        key[13] = (byte) 110;
        key[14] = (byte) 101;
        key[15] = (byte) 213;

        for (i = 0, j = 0; i < 16; i += 4, j++) {
            encryptionKey[j & 3 + (j >> 2) * 4] = key[i] & 255 | (key[i + 1] & 255) << 8 | (key[i + 2] & 255) << 16 | key[i + 3] << 24;
        }

        for (; j < (4 * (10 + 1)); ++j) {
            i = encryptionKey[((j - 1) & 3) + (((j - 1) >> 2) * 4)];
            if ((j % 4) == 0) {
                i = substituteWord(sbox, rotateRight(i, 8)) ^ rcon[(j / 4) - 1];
            }
            encryptionKey[(j & 3) + ((j >> 2) * 4)] = i ^ encryptionKey[((j - 4) & 3) + (((j - 4) >> 2) * 4)];
        }
        // index 7 holds the stack frame index, set by findCallerIndexD()
        tablesD = new Object[]{sbox, T0, T1, T2, T3, encryptionKey, new int[]{410872596, 448791382, -166501677, -1170339066}, null};
        findCallerIndexD();
    }


    /**
     * Same scheme as decryptC but keyed by tablesD, so strings from one cannot be read through
     * the other.
     */
    static final String decryptD(String m) {
        if (tablesD == null) {
            buildTablesD();
        }
        StackTraceElement[] t = Thread.currentThread().getStackTrace();
        int j;
        int callerHash = (t[((Integer) tablesD[7])].getClassName()
            +
            t[((Integer) tablesD[7])].getMethodName()
        ).hashCode();

        int[] seed = (int[]) tablesD[6];
        int i0 = callerHash ^ seed[0], i1 = callerHash ^ seed[1];
        int i2 = callerHash ^ seed[2], i3 = callerHash ^ seed[3];
        int[] encryptionKey = (int[]) tablesD[5];
        int[] T1 = (int[]) tablesD[1];
        int[] T2 = (int[]) tablesD[2];
        int[] T3 = (int[]) tablesD[3];
        int[] T4 = (int[]) tablesD[4];
        byte[] S = (byte[]) tablesD[0];
        int r, r0, r1, r2, r3;

        char[] modifiedCharsArray = m.toCharArray();
        for (j = 0; j < modifiedCharsArray.length; ++j) {
            if (j % 8 == 0) {
                // next keystream block: encrypt the previous block with the expanded key
                r = 4;
                r0 = i0 ^ encryptionKey[0];
                r1 = i1 ^ encryptionKey[1];
                r2 = i2 ^ encryptionKey[2];
                r3 = i3 ^ encryptionKey[3];
                while (r < 9 * 4) {
                    i0 = T1[r0 & 255] ^ T2[r1 >> 8 & 255] ^ T3[r2 >> 16 & 255] ^ T4[r3 >>> 24] ^ encryptionKey[r];
                    i1 = T1[r1 & 255] ^ T2[r2 >> 8 & 255] ^ T3[r3 >> 16 & 255] ^ T4[r0 >>> 24] ^ encryptionKey[r + 1];
                    i2 = T1[r2 & 255] ^ T2[r3 >> 8 & 255] ^ T3[r0 >> 16 & 255] ^ T4[r1 >>> 24] ^ encryptionKey[r + 2];
                    i3 = T1[r3 & 255] ^ T2[r0 >> 8 & 255] ^ T3[r1 >> 16 & 255] ^ T4[r2 >>> 24] ^ encryptionKey[r + 3];
                    r = r + 4;
                    r0 = T1[i0 & 255] ^ T2[i1 >> 8 & 255] ^ T3[i2 >> 16 & 255] ^ T4[i3 >>> 24] ^ encryptionKey[r];
                    r1 = T1[i1 & 255] ^ T2[i2 >> 8 & 255] ^ T3[i3 >> 16 & 255] ^ T4[i0 >>> 24] ^ encryptionKey[r + 1];
                    r2 = T1[i2 & 255] ^ T2[i3 >> 8 & 255] ^ T3[i0 >> 16 & 255] ^ T4[i1 >>> 24] ^ encryptionKey[r + 2];
                    r3 = T1[i3 & 255] ^ T2[i0 >> 8 & 255] ^ T3[i1 >> 16 & 255] ^ T4[i2 >>> 24] ^ encryptionKey[r + 3];
                    r = r + 4;
                }
                i0 = T1[r0 & 255] ^ T2[r1 >> 8 & 255] ^ T3[r2 >> 16 & 255] ^ T4[r3 >>> 24] ^ encryptionKey[r];
                i1 = T1[r1 & 255] ^ T2[r2 >> 8 & 255] ^ T3[r3 >> 16 & 255] ^ T4[r0 >>> 24] ^ encryptionKey[r + 1];
                i2 = T1[r2 & 255] ^ T2[r3 >> 8 & 255] ^ T3[r0 >> 16 & 255] ^ T4[r1 >>> 24] ^ encryptionKey[r + 2];
                i3 = T1[r3 & 255] ^ T2[r0 >> 8 & 255] ^ T3[r1 >> 16 & 255] ^ T4[r2 >>> 24] ^ encryptionKey[r + 3];
                r = r + 4;
                r0 = S[i0 & 255] & 255 ^ ((S[i1 >> 8 & 255] & 255) << 8) ^ (S[i2 >> 16 & 255] & 255) << 16 ^ S[i3 >>> 24] << 24 ^ encryptionKey[r + 0];
                r1 = S[i1 & 255] & 255 ^ ((S[i2 >> 8 & 255] & 255) << 8) ^ (S[i3 >> 16 & 255] & 255) << 16 ^ S[i0 >>> 24] << 24 ^ encryptionKey[r + 1];
                r2 = S[i2 & 255] & 255 ^ ((S[i3 >> 8 & 255] & 255) << 8) ^ (S[i0 >> 16 & 255] & 255) << 16 ^ S[i1 >>> 24] << 24 ^ encryptionKey[r + 2];
                r3 = S[i3 & 255] & 255 ^ ((S[i0 >> 8 & 255] & 255) << 8) ^ (S[i1 >> 16 & 255] & 255) << 16 ^ S[i2 >>> 24] << 24 ^ encryptionKey[r + 3];
                i0 = r0;
                i1 = r1;
                i2 = r2;
                i3 = r3;
            }
            switch (j % 8) {
                case 0:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ (i0 >> 16));
                    continue;
                case 1:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ i0);
                    continue;
                case 2:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ (i1 >> 16));
                    continue;
                case 3:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ i1);
                    continue;
                case 4:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ (i2 >> 16));
                    continue;
                case 5:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ i2);
                    continue;
                case 6:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ (i3 >> 16));
                    continue;
                case 7:
                    modifiedCharsArray[j] = (char) (modifiedCharsArray[j] ^ i3);
            }
        }
        return new String(modifiedCharsArray);
    }

    // Finds the stack frame whose class and method name hash to the expected value
    private static final void findCallerIndexC() {
        try {
            StackTraceElement[] t = Thread.currentThread().getStackTrace();
            int len = t.length;
            for (int j = 1; j < len; j++) {
                StringBuilder className = new StringBuilder();
                try {
                    className.append(t[j].getClassName()).append(t[j].getMethodName());
                } catch (Exception e) {
                    tablesC[7] = 4;
                }
                if (className.toString().hashCode() == -1492734562) {
                    tablesC[7] = j;
                    return;
                }
            }
        } catch (Exception e) {
            tablesC[7] = 3;
        }
    }

    // Finds the stack frame whose class and method name hash to the expected value
    private static final void findCallerIndexD() {
        try {
            StackTraceElement[] t = Thread.currentThread().getStackTrace();
            int len = t.length;
            for (int j = 1; j < len; j++) {
                StringBuilder className = new StringBuilder();
                try {
                    className.append(t[j].getClassName()).append(t[j].getMethodName());
                } catch (Exception e) {
                    tablesD[7] = 4;
                }
                if (className.toString().hashCode() == -558380849) {
                    tablesD[7] = j;
                    return;
                }
            }
        } catch (Exception e) {
            tablesD[7] = 3;
        }
    }
}
