/*
 * Wraps one stored record (id, uuid, timestamp and a parsed JSON payload) together with a
 * LocationDAO that destroy() and unlock() hand the record back to. The constructor parses the JSON
 * text into a JSONObject or a JSONArray and logs failures with a message built by chaining
 * decipherB over decipherA. Each decipher routine first builds its static state through its own
 * init method: tables, round keys, seed words and a stack depth, which findCallerDepth fills last.
 * It then XORs a keystream over the input characters, derived from a hash of one stack frame's
 * class and method name.
 */
package com.dorbefen.locationmanager.data;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only id, json and destroyed are publicly writable; uuid, timestamp and dao are set once by the
 * constructor.
 */
public class LocationModel {

    /**
     * May be null; getId returns this field directly, so any external assignment shows there too.
     */
    public Integer id           = null;
    private String uuid;
    private String timestamp;
    /**
     * Holds a JSONObject when the text starts with '{', a JSONArray when it starts with '[', and
     * stays null when parsing fails.
     */
    public Object json          = null;
    /**
     * Set by destroy() before the DAO call, so it reads true even if that call returns false or
     * throws.
     */
    public boolean destroyed    = false;
    /**
     * Needed by destroy() and unlock(); with a null dao both throw NullPointerException.
     */
    private LocationDAO dao     = null;

    public LocationModel(LocationDAO dao, Integer id, String uuid, String timestamp, String json) {
        this.dao        = dao;
        this.id         = id;
        this.uuid       = uuid;
        this.timestamp  = timestamp;

        try {
            // An empty string throws StringIndexOutOfBoundsException here, which the catch below
            // handles; a null string throws NullPointerException, which is not caught and leaves
            // the constructor.
            char prefix = json.charAt(0);
            if (prefix == '{') {
                // Text like "{abc" passes the prefix check but still fails inside JSONObject with
                // a JSONException.
                this.json = new JSONObject(json);
            } else {
                // Leading whitespace is not trimmed, so " {}" takes this branch and json stays
                // null.
                if (prefix != '[') throw new JSONException(decipherB(decipherA("")));
                this.json = new JSONArray(json);
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            // The failure is logged and swallowed, so the object is still built and callers must
            // handle json being null.
            TSLog.logger.error(TSLog.error(decipherB(decipherA("")) + e.getMessage()));
            e.printStackTrace();
        }
    }

    /* Lazily built cipher tables: SBox, T0-T3, round keys, seed words and caller stack depth */
    private static Object[] cipherKeysA;

    /*
     * Decodes an obfuscated string with an AES-based keystream seeded from the
     * class and method name of the calling frame.
     */
    static final String decipherA(String secret) {
        if (cipherKeysA == null) {
            initCipherTablesA();
        }

        byte[] SBox = (byte[]) cipherKeysA[0];
        int[] T0, T1, T2, T3, rek;
        T0 = (int[]) cipherKeysA[1];
        T1 = (int[]) cipherKeysA[2];
        T2 = (int[]) cipherKeysA[3];
        T3 = (int[]) cipherKeysA[4];
        // rek holds 44 words: the initial key plus ten round keys of four words each.
        rek = (int[]) cipherKeysA[5];

        /* The keystream seed depends on the calling class and method */
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        // The depth comes from slot 7, set by findCallerDepthA; the same input decodes differently
        // from another class or method, because the hash enters every key word.
        int callerHash = (stacktrace[(int) cipherKeysA[7]].getClassName() + stacktrace[(int) cipherKeysA[7]].getMethodName()).hashCode();

        int k0, k1, k2, k3;
        int[] seed = (int[]) cipherKeysA[6];
        // Each key word is the hash XORed with one seed word; this block is encrypted before any
        // character is touched.
        k0 = callerHash ^ seed[0];
        k1 = callerHash ^ seed[1];
        k2 = callerHash ^ seed[2];
        k3 = callerHash ^ seed[3];

        /* Every 8 characters the key block is encrypted again to extend the keystream */
        char[] data = secret.toCharArray();

        // One block encryption serves eight characters, so a 20-character input encrypts at i = 0,
        // 8 and 16.
        for (int i = 0, l = data.length; i < l; i++) {
            if (i % 8 == 0) {
                int k0_;
                int k1_;
                int k2_;
                int k3_;
                int t0, t1, t2, t3;
                // Initial key addition with rek[0..3] before the first round.
                k0_ = k0 ^ rek[0];
                k1_ = k1 ^ rek[1];
                k2_ = k2 ^ rek[2];
                k3_ = k3 ^ rek[3];
                int rek_index = 4;
                // Each pass runs two rounds, at rek_index and rek_index + 4; passes start at 4,
                // 12, 20 and 28, covering rek[4..35] and leaving rek_index at 36.
                for (; rek_index < 36; rek_index += 4) {
                    // Each word takes one byte from each of the four state words, shifted
                    // diagonally; `>>>24` needs no mask, while the `>>` shifts are masked with
                    // 0xff to drop sign-extended bits.
                    t0 = T0[k0_ & 0xff] ^ T1[(k1_ >> 8) & 0xff] ^ T2[(k2_ >> 16) & 0xff] ^ T3[k3_ >>> 24] ^ rek[rek_index];
                    t1 = T0[k1_ & 0xff] ^ T1[(k2_ >> 8) & 0xff] ^ T2[(k3_ >> 16) & 0xff] ^ T3[k0_ >>> 24] ^ rek[rek_index + 1];
                    t2 = T0[k2_ & 0xff] ^ T1[(k3_ >> 8) & 0xff] ^ T2[(k0_ >> 16) & 0xff] ^ T3[k1_ >>> 24] ^ rek[rek_index + 2];
                    t3 = T0[k3_ & 0xff] ^ T1[(k0_ >> 8) & 0xff] ^ T2[(k1_ >> 16) & 0xff] ^ T3[k2_ >>> 24] ^ rek[rek_index + 3];
                    rek_index += 4;

                    k0_ = T0[t0 & 0xff] ^ T1[(t1 >> 8) & 0xff] ^ T2[(t2 >> 16) & 0xff] ^ T3[t3 >>> 24] ^ rek[rek_index];
                    k1_ = T0[t1 & 0xff] ^ T1[(t2 >> 8) & 0xff] ^ T2[(t3 >> 16) & 0xff] ^ T3[t0 >>> 24] ^ rek[rek_index + 1];
                    k2_ = T0[t2 & 0xff] ^ T1[(t3 >> 8) & 0xff] ^ T2[(t0 >> 16) & 0xff] ^ T3[t1 >>> 24] ^ rek[rek_index + 2];
                    k3_ = T0[t3 & 0xff] ^ T1[(t0 >> 8) & 0xff] ^ T2[(t1 >> 16) & 0xff] ^ T3[t2 >>> 24] ^ rek[rek_index + 3];
                }

                // Ninth round uses rek[36..39] and leaves rek_index at 40 for the last one.
                t0 = T0[k0_ & 0xff] ^ T1[(k1_ >> 8) & 0xff] ^ T2[(k2_ >> 16) & 0xff] ^ T3[k3_ >>> 24] ^ rek[rek_index];
                t1 = T0[k1_ & 0xff] ^ T1[(k2_ >> 8) & 0xff] ^ T2[(k3_ >> 16) & 0xff] ^ T3[k0_ >>> 24] ^ rek[rek_index + 1];
                t2 = T0[k2_ & 0xff] ^ T1[(k3_ >> 8) & 0xff] ^ T2[(k0_ >> 16) & 0xff] ^ T3[k1_ >>> 24] ^ rek[rek_index + 2];
                t3 = T0[k3_ & 0xff] ^ T1[(k0_ >> 8) & 0xff] ^ T2[(k1_ >> 16) & 0xff] ^ T3[k2_ >>> 24] ^ rek[rek_index + 3];
                rek_index += 4;

                // The last round uses only SBox, with no table mixing, and rek[40..43]; the top
                // byte needs no mask because `<< 24` discards sign bits. Overwriting k0..k3 makes
                // each eight-character group use the encryption of the previous block.
                k0 = ((SBox[t0 & 0xff] & 0xff) ^ ((SBox[(t1 >> 8) & 0xff] & 0xff) << 8) ^ ((SBox[(t2 >> 16) & 0xff] & 0xff) << 16) ^ (SBox[t3 >>> 24] << 24)) ^ rek[rek_index + 0];
                k1 = ((SBox[t1 & 0xff] & 0xff) ^ ((SBox[(t2 >> 8) & 0xff] & 0xff) << 8) ^ ((SBox[(t3 >> 16) & 0xff] & 0xff) << 16) ^ (SBox[t0 >>> 24] << 24)) ^ rek[rek_index + 1];
                k2 = ((SBox[t2 & 0xff] & 0xff) ^ ((SBox[(t3 >> 8) & 0xff] & 0xff) << 8) ^ ((SBox[(t0 >> 16) & 0xff] & 0xff) << 16) ^ (SBox[t1 >>> 24] << 24)) ^ rek[rek_index + 2];
                k3 = ((SBox[t3 & 0xff] & 0xff) ^ ((SBox[(t0 >> 8) & 0xff] & 0xff) << 8) ^ ((SBox[(t1 >> 16) & 0xff] & 0xff) << 16) ^ (SBox[t2 >>> 24] << 24)) ^ rek[rek_index + 3];
            }

            // Each key word feeds two characters, high half first: with k0 = 0x12345678, character
            // 0 is XORed with 0x1234 and character 1 with 0x5678; the char assignment keeps only
            // the low 16 bits.
            switch (i % 8) {
                case 0:
                    data[i] ^= k0 >> 16;
                    break;
                case 1:
                    data[i] ^= k0;
                    break;
                case 2:
                    data[i] ^= k1 >> 16;
                    break;
                case 3:
                    data[i] ^= k1;
                    break;
                case 4:
                    data[i] ^= k2 >> 16;
                    break;
                case 5:
                    data[i] ^= k2;
                    break;
                case 6:
                    data[i] ^= k3 >> 16;
                    break;
                case 7:
                    data[i] ^= k3;
                    break;
            }
        }

        // XOR undoes itself, so running the routine again from the same caller frame restores the
        // input.
        return new String(data);
    }

    /**
     * Passes each of the four bytes of word through SBox in place: word 0x00000001 becomes
     * 0x6363637C, using SBox[1] = 0x7C and SBox[0] = 0x63.
     */
    private static final int substituteWordA(byte[] SBox, int word) {
        boolean validate = true;
        int result = (((SBox[14] << 16)));
        while (validate) {
            validate = false;
            try {
                result = (((SBox[word & 0xFF] & 0xFF)) |
                        ((SBox[(word >> 8) & 0xFF] & 0xFF) << 8) |
                        ((SBox[(word >> 16) & 0xFF] & 0xFF) << 16) |
                        ((SBox[word >> 24 & 0xFF] << 24)));
                return result;
            } catch (Exception e) {
                validate = false;
            }
        }
        boolean invalidate = true;
        while (invalidate) {
            invalidate = false;
            try {
                result = (((SBox[word & 0x7F]) >> 8));
                return result;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Rotates right by b; the shift count of `a << -b` is masked to five bits, so
     * rotateRightA(0x11223344, 8) yields 0x44112233.
     */
    private static final int rotateRightA(int a, int b) {
        return a >>> b | a << -b;
    }

    /* Do some one-time initialization */
    private static final void initCipherTablesA() {
        // Nb words per block and key with Nr rounds gives Nb * (Nr + 1) = 44 round key words.
        final int Nb = 4;
        final int Nr = 10;

        /* Generate our SBox table */
        int[] ALOGTABLE = new int[256];
        byte[] SBox = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] rcon  = new int[30];

        /* Generate our ALOGTABLE */
        int d = 1;
        // Each step multiplies d by 3 in GF(2^8), with 0x11B reducing when bit 7 is set: the table
        // starts 1, 3, 5, 15.
        for (int i = 0; i < 256; i++) {
            ALOGTABLE[i] = d;
            d ^= (d << 1) ^ (((d >>> 7)) * 0x11B);
        }
        /* The SBox values are only valid from 0x01 to 0xFF.  Set 0x00 to 0x63 manually */
        SBox[0] = (byte) 0x63;
        try {
            // ALOGTABLE[255 - i] is the field inverse of ALOGTABLE[i], since 3^255 = 1; for i = 0
            // the inverse of 1 is 1, d becomes 0x11F and SBox[1] = (byte) 0x17C = 0x7C.
            for (int i = 0; i < 255; i++) {
                d = ALOGTABLE[255 - i];
                // Copying the byte into bits 8..15 lets plain right shifts act as 8-bit rotations;
                // the byte cast then keeps only the low 8 bits.
                d = d | (d << 8);
                d = d ^ ((d >> 4) ^ (d >> 5) ^ (d >> 6) ^ (d >> 7));
                int si = 0x63 ^ d;
                SBox[ALOGTABLE[i]] = (byte) si;
            }

            for (int i = 0; i < 256; i++) {
                // Stemp is 2·S in the field, so T0 packs the bytes 2S, S, S, 3S from low to high.
                int S = SBox[i] & 0xFF;
                int Stemp = (S << 1) ^ (((S >>> 7)) * 0x11B);
                d = (S << 8) ^ ((S ^ Stemp) << 24) ^ (S << 16) ^ Stemp;
                d &= 0XFFFFFFFF;

                T0[i] = d;
                // T1 to T3 are T0 rotated left by 8, 16 and 24 bits; `d >>> -8` shifts by 24
                // because shift counts are masked to five bits.
                T1[i] = (d << 8) | (d >>> -8);
                T2[i] = (d << 16) | (d >>> -16);
                T3[i] = (d >>> -24) | (d << 24);
            }

            d = 1;
            // Doubling in the field gives 1, 2, 4, ..., 0x80, 0x1B, 0x36; key expansion reads only
            // rcon[0..9], since i / Nb - 1 runs from 0 to 9.
            for (int i = 0; i < 30; i++) {
                rcon[i] = d;
                d = ((d >>> 7)) * 0x11B ^ (d << 1);
            }
        } catch (Exception e) {
            // the remaining tables stay unfilled
        }

        // These sixteen literal bytes are the 128-bit key; changing any of them changes every
        // string decipherA produces.
        byte[] bskey = new byte[4 * Nb];
        bskey[0] = 0x11;
        bskey[1] = 0x47;
        bskey[2] = 0x04;
        bskey[3] = (byte) 0x80;
        bskey[4] = 0x7C;
        bskey[5] = 0x21;
        bskey[6] = 0x48;
        bskey[7] = (byte) 0xAF;
        bskey[8] = 0x41;
        bskey[9] = (byte) 0x72;
        bskey[10] = (byte) 0xEB;
        bskey[11] = (byte) 0x99;
        bskey[12] = (byte) 0x87;
        bskey[13] = (byte) 0x71;
        bskey[14] = (byte) 0x83;
        bskey[15] = (byte) 0xFC;

        int m = 0;
        int[] rek = new int[Nb * (Nr + 1)];
        /* Load the cipher key into the first round key words */
        int i = 0;
        // Packs four bytes per word little-endian, so bytes 0x01, 0x02, 0x03, 0x04 give
        // 0x04030201; the index expression equals i for i from 0 to 3.
        while (m < 4 * Nb) {
            try {
                rek[((i >> 2) * 4 + i) & 3] = (
                        (bskey[m] & 0xFF)) |
                        ((bskey[m + 1] & 0xFF) << 8)
                        | ((bskey[m + 2] & 0xFF) << 16) | (bskey[m + 3] << 24);
                m += 4;
                i++;
            } catch (Exception e) {
                break;
            }
        }
        try {
            // (i >> 2) * 4 + (i & 3) equals i, so word i is word i - 4 XOR temp. Every fourth
            // word, temp is first rotated, substituted and mixed with rcon, e.g. i = 4 with
            // rcon[0] = 1 and i = 40 with rcon[9].
            for (i = Nb; i < Nb * (Nr + 1); i++) {
                int temp = rek[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                if (i % Nb == 0) {
                    temp = substituteWordA(SBox, rotateRightA(temp, 8)) ^ rcon[(i / Nb) - 1];
                }
                /* xor the 32-bit value containing the round key
                 * Nb values before our current one with this one
                 * and store the result */
                rek[(i >> 2) * 4 + (i & 3)] = temp ^ rek[(i - Nb >> 2) * 4 + (i - Nb & 3)];
            }
        } catch (Exception e) {
            // the remaining round keys stay unset
        }

        // The array must be published before findCallerDepthA runs, because that method writes the
        // depth into slot 7.
        cipherKeysA = new Object[] {SBox, T0, T1, T2, T3, rek, new int[] {0, 0, 0, 0}, null};

        findCallerDepthA();
    }

    /* Determine the stack depth of the frame whose class and method name match the expected hash */
    private static final void findCallerDepthA() {
        try {
            StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();

            // Stores the first index whose class-plus-method hash equals the constant and returns;
            // with no match, slot 7 keeps its prior value.
            for (int i = 1, l = stacktrace.length; i < l; i++) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(stacktrace[i].getClassName()).append(stacktrace[i].getMethodName());
                } catch (Exception e) {
                    // A frame that cannot be read sets depth 4, but the loop goes on and a later
                    // match overrides it.
                    cipherKeysA[7] = 4;
                }
                if (sb.toString().hashCode() == 755893375) {
                    cipherKeysA[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            // Used only when capturing or walking the stack fails outright.
            cipherKeysA[7] = 3;
        }
    }

    /* Lazily built cipher tables: SBox, T0-T3, round keys, seed words and caller stack depth */
    private static Object[] cipherKeysB;

    /*
     * Decodes an obfuscated string with an AES-based keystream seeded from the
     * class and method name of the calling frame.
     */
    static final String decipherB(String secret) {
        // Same steps as decipherA, but over the separate cipherKeysB state, so the two routines
        // never share tables, keys or depth.
        if (cipherKeysB == null) {
            initCipherTablesB();
        }

        byte[] SBox = (byte[]) cipherKeysB[0];
        int[] T0, T1, T2, T3, rek;
        T0 = (int[]) cipherKeysB[1];
        T1 = (int[]) cipherKeysB[2];
        T2 = (int[]) cipherKeysB[3];
        T3 = (int[]) cipherKeysB[4];
        rek = (int[]) cipherKeysB[5];

        /* The keystream seed depends on the calling class and method */
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        // The depth comes from slot 7 of cipherKeysB, set by findCallerDepthB against its own
        // target hash.
        int callerHash = (stacktrace[(int) cipherKeysB[7]].getClassName() + stacktrace[(int) cipherKeysB[7]].getMethodName()).hashCode();

        int k0, k1, k2, k3;
        int[] seed = (int[]) cipherKeysB[6];
        // Unlike cipherKeysA, these seed words come from four literal constants in
        // initCipherTablesB.
        k0 = callerHash ^ seed[0];
        k1 = callerHash ^ seed[1];
        k2 = callerHash ^ seed[2];
        k3 = callerHash ^ seed[3];

        /* Every 8 characters the key block is encrypted again to extend the keystream */
        char[] data = secret.toCharArray();

        for (int i = 0, l = data.length; i < l; i++) {
            if (i % 8 == 0) {
                int k0_;
                int k1_;
                int k2_;
                int k3_;
                int t0, t1, t2, t3;
                k0_ = k0 ^ rek[0];
                k1_ = k1 ^ rek[1];
                k2_ = k2 ^ rek[2];
                k3_ = k3 ^ rek[3];
                int rek_index = 4;
                // Same schedule as in decipherA: eight rounds over rek[4..35], then a ninth at
                // rek[36..39].
                for (; rek_index < 36; rek_index += 4) {
                    t0 = T0[k0_ & 0xff] ^ T1[(k1_ >> 8) & 0xff] ^ T2[(k2_ >> 16) & 0xff] ^ T3[k3_ >>> 24] ^ rek[rek_index];
                    t1 = T0[k1_ & 0xff] ^ T1[(k2_ >> 8) & 0xff] ^ T2[(k3_ >> 16) & 0xff] ^ T3[k0_ >>> 24] ^ rek[rek_index + 1];
                    t2 = T0[k2_ & 0xff] ^ T1[(k3_ >> 8) & 0xff] ^ T2[(k0_ >> 16) & 0xff] ^ T3[k1_ >>> 24] ^ rek[rek_index + 2];
                    t3 = T0[k3_ & 0xff] ^ T1[(k0_ >> 8) & 0xff] ^ T2[(k1_ >> 16) & 0xff] ^ T3[k2_ >>> 24] ^ rek[rek_index + 3];
                    rek_index += 4;

                    k0_ = T0[t0 & 0xff] ^ T1[(t1 >> 8) & 0xff] ^ T2[(t2 >> 16) & 0xff] ^ T3[t3 >>> 24] ^ rek[rek_index];
                    k1_ = T0[t1 & 0xff] ^ T1[(t2 >> 8) & 0xff] ^ T2[(t3 >> 16) & 0xff] ^ T3[t0 >>> 24] ^ rek[rek_index + 1];
                    k2_ = T0[t2 & 0xff] ^ T1[(t3 >> 8) & 0xff] ^ T2[(t0 >> 16) & 0xff] ^ T3[t1 >>> 24] ^ rek[rek_index + 2];
                    k3_ = T0[t3 & 0xff] ^ T1[(t0 >> 8) & 0xff] ^ T2[(t1 >> 16) & 0xff] ^ T3[t2 >>> 24] ^ rek[rek_index + 3];
                }

                t0 = T0[k0_ & 0xff] ^ T1[(k1_ >> 8) & 0xff] ^ T2[(k2_ >> 16) & 0xff] ^ T3[k3_ >>> 24] ^ rek[rek_index];
                t1 = T0[k1_ & 0xff] ^ T1[(k2_ >> 8) & 0xff] ^ T2[(k3_ >> 16) & 0xff] ^ T3[k0_ >>> 24] ^ rek[rek_index + 1];
                t2 = T0[k2_ & 0xff] ^ T1[(k3_ >> 8) & 0xff] ^ T2[(k0_ >> 16) & 0xff] ^ T3[k1_ >>> 24] ^ rek[rek_index + 2];
                t3 = T0[k3_ & 0xff] ^ T1[(k0_ >> 8) & 0xff] ^ T2[(k1_ >> 16) & 0xff] ^ T3[k2_ >>> 24] ^ rek[rek_index + 3];
                rek_index += 4;

                // Final SBox-only round with rek[40..43]; the new block serves the next eight
                // characters.
                k0 = ((SBox[t0 & 0xff] & 0xff) ^ ((SBox[(t1 >> 8) & 0xff] & 0xff) << 8) ^ ((SBox[(t2 >> 16) & 0xff] & 0xff) << 16) ^ (SBox[t3 >>> 24] << 24)) ^ rek[rek_index + 0];
                k1 = ((SBox[t1 & 0xff] & 0xff) ^ ((SBox[(t2 >> 8) & 0xff] & 0xff) << 8) ^ ((SBox[(t3 >> 16) & 0xff] & 0xff) << 16) ^ (SBox[t0 >>> 24] << 24)) ^ rek[rek_index + 1];
                k2 = ((SBox[t2 & 0xff] & 0xff) ^ ((SBox[(t3 >> 8) & 0xff] & 0xff) << 8) ^ ((SBox[(t0 >> 16) & 0xff] & 0xff) << 16) ^ (SBox[t1 >>> 24] << 24)) ^ rek[rek_index + 2];
                k3 = ((SBox[t3 & 0xff] & 0xff) ^ ((SBox[(t0 >> 8) & 0xff] & 0xff) << 8) ^ ((SBox[(t1 >> 16) & 0xff] & 0xff) << 16) ^ (SBox[t2 >>> 24] << 24)) ^ rek[rek_index + 3];
            }

            // Word halves map to characters as in decipherA: high half at even offsets, low half
            // at odd ones.
            switch (i % 8) {
                case 0:
                    data[i] ^= k0 >> 16;
                    break;
                case 1:
                    data[i] ^= k0;
                    break;
                case 2:
                    data[i] ^= k1 >> 16;
                    break;
                case 3:
                    data[i] ^= k1;
                    break;
                case 4:
                    data[i] ^= k2 >> 16;
                    break;
                case 5:
                    data[i] ^= k2;
                    break;
                case 6:
                    data[i] ^= k3 >> 16;
                    break;
                case 7:
                    data[i] ^= k3;
                    break;
            }
        }

        // The result has the input's length; applying decipherB to decipherA's output layers both
        // keystreams.
        return new String(data);
    }

    /* Do some one-time initialization */
    private static final void initCipherTablesB() {
        final int Nb = 4;
        final int Nr = 10;

        /* Generate our SBox table */
        int[] ALOGTABLE = new int[256];
        byte[] SBox = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] rcon  = new int[30];

        /* Generate our ALOGTABLE */
        int d = 1;
        for (int i = 0; i < 256; i++) {
            ALOGTABLE[i] = d;
            d ^= (d << 1) ^ (((d >>> 7)) * 0x11B);
        }

        /* The SBox values are only valid from 0x01 to 0xFF.  Set 0x00 to 0x63 manually */
        SBox[0] = (byte) 0x63;
        try {
            for (int i = 0; i < 255; i++) {
                d = ALOGTABLE[255 - i];
                d = d | (d << 8);
                d = d ^ ((d >> 4) ^ (d >> 5) ^ (d >> 6) ^ (d >> 7));
                int si = 0x63 ^ d;
                SBox[ALOGTABLE[i]] = (byte) si;
            }

            for (int i = 0; i < 256; i++) {
                int S = SBox[i] & 0xFF;
                int Stemp = (S << 1) ^ (((S >>> 7)) * 0x11B);
                d = (S << 8) ^ ((S ^ Stemp) << 24) ^ (S << 16) ^ Stemp;
                d &= 0XFFFFFFFF;

                T0[i] = d;
                T1[i] = (d << 8) | (d >>> -8);
                T2[i] = (d << 16) | (d >>> -16);
                T3[i] = (d >>> -24) | (d << 24);
            }

            d = 1;
            for (int i = 0; i < 30; i++) {
                rcon[i] = d;
                d = ((d >>> 7)) * 0x11B ^ (d << 1);
            }
        } catch (Exception e) {
            // the remaining tables stay unfilled
        }

        // A separate 128-bit key, so decipherB's keystream differs from decipherA's even for the
        // same caller hash.
        byte[] bskey = new byte[4 * Nb];
        bskey[0] = (byte) 0x3E;
        bskey[1] = (byte) (0x96);
        bskey[2] = (byte) (0x4F);
        bskey[3] = (byte) (0x2C);
        bskey[4] = 0x0E;
        bskey[5] = 0x18;
        bskey[6] = (byte) 0xFA;
        bskey[7] = (byte) 0x43;
        bskey[8] = (byte) 0x2E;
        bskey[9] = (byte) 0xE4;
        bskey[10] = (byte) 0x60;
        bskey[11] = (byte) 0x78;
        bskey[12] = (byte) 0x6F;
        bskey[13] = (byte) 0xFB;
        bskey[14] = (byte) 0x42;
        bskey[15] = (byte) 0xA9;

        int m = 0;
        int[] rek = new int[Nb * (Nr + 1)];
        /* Load the cipher key into the first round key words */
        int i = 0;
        while (m < 4 * Nb) {
            try {
                rek[((i >> 2) * 4 + i) & 3] = (
                        (bskey[m] & 0xFF)) |
                        ((bskey[m + 1] & 0xFF) << 8)
                        | ((bskey[m + 2] & 0xFF) << 16) | (bskey[m + 3] << 24);
                m += 4;
                i++;
            } catch (Exception e) {
                break;
            }
        }
        try {
            for (i = Nb; i < Nb * (Nr + 1); i++) {
                int temp = rek[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                if (i % Nb == 0) {
                    temp = substituteWordB(SBox, rotateRightB(temp, 8)) ^ rcon[(i / Nb) - 1];
                }
                /* xor the 32-bit value containing the round key
                 * Nb values before our current one with this one
                 * and store the result */
                rek[(i >> 2) * 4 + (i & 3)] = temp ^ rek[(i - Nb >> 2) * 4 + (i - Nb & 3)];
            }
        } catch (Exception e) {
            // the remaining round keys stay unset
        }

        // Seed words for slot 6; slot 7 stays null until findCallerDepthB fills it.
        cipherKeysB = new Object[] {SBox, T0, T1, T2, T3, rek, new int[] {
                -553186390,
                268777519,
                1702482019,
                2143861144
        }, null};

        findCallerDepthB();
    }

    /**
     * Byte-wise SBox lookup, as in substituteWordA, applied to the cipherKeysB tables.
     */
    private static final int substituteWordB(byte[] SBox, int word) {
        boolean validate = true;
        int result = (((SBox[14] << 16)));
        while (validate) {
            validate = false;
            try {
                result = (((SBox[word & 0xFF] & 0xFF)) |
                        ((SBox[(word >> 8) & 0xFF] & 0xFF) << 8) |
                        ((SBox[(word >> 16) & 0xFF] & 0xFF) << 16) |
                        ((SBox[word >> 24 & 0xFF] << 24)));
                return result;
            } catch (Exception e) {
                validate = false;
            }
        }
        boolean invalidate = true;
        while (invalidate) {
            invalidate = false;
            try {
                result = (((SBox[word & 0x7F]) >> 8));
                return result;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Right rotation as in rotateRightA; with b = 8 it moves the low byte to the top.
     */
    private static final int rotateRightB(int a, int b) {
        return a >>> b | a << -b;
    }

    /* Determine the stack depth of the frame whose class and method name match the expected hash */
    private static final void findCallerDepthB() {
        try {
            StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();

            for (int i = 1, l = stacktrace.length; i < l; i++) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(stacktrace[i].getClassName()).append(stacktrace[i].getMethodName());
                } catch (Exception e) {
                    cipherKeysB[7] = 4;
                }
                // The target hash differs by one from findCallerDepthA's, so the two routines can
                // settle on different frames.
                if (sb.toString().hashCode() == 755893376) {
                    cipherKeysB[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            cipherKeysB[7] = 3;
        }
    }

    /**
     * The flag is set before the DAO call, and the call's Boolean is returned unchanged.
     */
    public Boolean destroy() {
        destroyed = true;
        return dao.destroy(this);
    }

    public Integer getId() {
        return id;
    }

    /**
     * Returns the stored object itself rather than a copy, so callers' changes show in this model;
     * null when parsing failed.
     */
    public Object getJson() {
        return this.json;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getUUID() {
        return this.uuid;
    }

    /**
     * Delegates to the DAO and returns its result; no local state changes.
     */
    public Boolean unlock() {
        return dao.unlock(this);
    }
}
