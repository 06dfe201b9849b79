/*
 * Turns strings into other strings with a stream cipher built on AES-128. Lookup tables and a key
 * schedule are built on first use into one of two static eight-slot tables. Each call then XORs
 * the text's characters with a key stream made by repeatedly encrypting a 128-bit block, whose
 * start value comes from the hash of a class and method name found at a stored stack depth.
 * decrypt uses keyTable, set up by f17310 and then locateCaller; decryptWithAltKeys uses
 * altKeyTable, set up by onError10040 and then locateCallerForAltKeys. The nested Text class runs
 * each of its constants through both, inner decrypt first, when it is initialized.
 */
package com.dorbefen.locationmanager;

public class Constants {
    /**
     * Stays null until decrypt first calls f17310. Slot 0 is the S-box, slots 1 to 4 are the four
     * round lookup tables, slot 5 holds the 44 round-key words, slot 6 the four start words, and
     * slot 7 a boxed Integer stack depth written by locateCaller.
     */
    private static Object[] keyTable;
    /**
     * Same eight-slot layout as keyTable, filled by onError10040 and locateCallerForAltKeys and
     * read only by decryptWithAltKeys.
     */
    private static Object[] altKeyTable;

    /**
     * Each char is XORed with 16 bits of key stream, so the result has the input's length. Calling
     * this again on the output from the same frame at the same depth restores the input, because
     * XOR with the same stream undoes itself.
     */
    static final String decryptWithAltKeys(String text) {
        // The table is built by the first call that finds it null, and every later call reuses it.
        if (altKeyTable == null) {
            onError10040();
        }
        // The key stream is seeded from the calling frame's class and method name
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Slot 7 holds a depth that locateCallerForAltKeys found in its own trace, and here it
        // indexes this method's trace. String.hashCode of the joined names gives one 32-bit seed,
        // so every call made from the same frame position starts from the same block.
        int callerHash = (trace[((Integer) altKeyTable[7]).intValue()].getClassName()
                + trace[((Integer) altKeyTable[7]).intValue()].getMethodName()).hashCode();
        // Each of the four start words is the caller hash XORed with one word of slot 6, which
        // together form the first 128-bit block.
        int[] iv = (int[]) altKeyTable[6];
        int k0 = callerHash ^ iv[0];
        int k1 = callerHash ^ iv[1];
        int k2 = callerHash ^ iv[2];
        int k3 = callerHash ^ iv[3];
        int[] roundKeys = (int[]) altKeyTable[5];
        int[] te0 = (int[]) altKeyTable[1];
        int[] te1 = (int[]) altKeyTable[2];
        int[] te2 = (int[]) altKeyTable[3];
        int[] te3 = (int[]) altKeyTable[4];
        byte[] sbox = (byte[]) altKeyTable[0];
        // toCharArray returns a new array, so the input string is left unchanged; a null text
        // throws NullPointerException here, after the table has already been built.
        char[] chars = text.toCharArray();
        // The labelled loop body runs once; break outer at the end of the text goes straight to
        // building the returned string.
        outer: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int index;
            try {
                length = chars.length;
                index = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (index >= length) {
                        break outer;
                    }
                    // A new block is made at index 0, 8, 16 and so on, so one 128-bit block covers
                    // eight 16-bit chars. A 10-char text makes two blocks and uses only the first
                    // two chars' worth of the second.
                    if (index % 8 == 0) {
                        // Encrypt the current key stream block to get the next eight characters' worth
                        int s0 = k0 ^ roundKeys[0];
                        int s1 = k1 ^ roundKeys[1];
                        int s2 = k2 ^ roundKeys[2];
                        int s3 = roundKeys[3] ^ k3;
                        int round;
                        // Words 0 to 3 were the initial AddRoundKey. Each pass here does two table
                        // rounds, with round at 4, 12, 20 and 28, covering words 4 through 35 and
                        // leaving round at 36.
                        for (round = 4; round < 36; round += 4) {
                            // Each te lookup does SubBytes and MixColumns for one byte. Taking
                            // byte 0 of s0, byte 1 of s1, byte 2 of s2 and byte 3 of s3 is the row
                            // shift for columns packed little-endian; >>> 24 needs no mask because
                            // the unsigned shift leaves only the top byte.
                            int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                    ^ roundKeys[round];
                            int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            s0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                    ^ roundKeys[round];
                            int mixed = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24];
                            s1 = roundKeys[round + 1] ^ mixed;
                            s2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            s3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        // The ninth round, with words 36 to 39, still uses the te tables and so
                        // still mixes columns.
                        int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                ^ roundKeys[round];
                        int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                ^ roundKeys[round + 1];
                        int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                ^ roundKeys[round + 2];
                        int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                ^ roundKeys[round + 3];
                        // The tenth round uses words 40 to 43 and plain S-box lookups, because the
                        // last AES round has no MixColumns.
                        int last = round + 4;
                        // A byte read from sbox sign-extends, so the lower three bytes are masked
                        // with 0xff. The top byte needs no mask, since shifting left by 24 pushes
                        // the extended bits out.
                        int w0 = sbox[t0 & 0xff] & 0xff ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t3 >>> 24] << 24;
                        // The cipher output replaces the block, so the next block is this one
                        // encrypted again. The stream depends only on the seed and round keys,
                        // never on the text.
                        k0 = roundKeys[last + 0] ^ w0;
                        int w1 = sbox[t1 & 0xff] & 0xff ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t0 >>> 24] << 24;
                        k1 = roundKeys[last + 1] ^ w1;
                        int w2 = sbox[t2 & 0xff] & 0xff ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t1 >>> 24] << 24;
                        k2 = roundKeys[last + 2] ^ w2;
                        int w3 = sbox[t3 & 0xff] & 0xff ^ (sbox[t0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t2 >>> 24] << 24;
                        k3 = roundKeys[last + 3] ^ w3;
                    }
                    // step = 0 lets the inner loop below XOR exactly one char before index moves
                    // on.
                    step = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 3;
                        try {
                            // Even positions take the high 16 bits of a word and odd positions the
                            // low 16. For example, index 13 gives 13 % 8 = 5, the low half of k2
                            // in the second block.
                            switch (index % 8) {
                                case 0:
                                    // The cast keeps only the low 16 bits of the shifted word, the
                                    // same narrowing that the compound ^= does for the odd cases.
                                    chars[index] = (char) (k0 >> 16 ^ chars[index]);
                                    break;
                                case 1:
                                    chars[index] ^= k0;
                                    break;
                                case 2:
                                    chars[index] = (char) (k1 >> 16 ^ chars[index]);
                                    break;
                                case 3:
                                    chars[index] ^= k1;
                                    break;
                                case 4:
                                    chars[index] = (char) (k2 >> 16 ^ chars[index]);
                                    break;
                                case 5:
                                    chars[index] ^= k2;
                                    break;
                                case 6:
                                    chars[index] = (char) (k3 >> 16 ^ chars[index]);
                                    break;
                                case 7:
                                    chars[index] ^= k3;
                                    break;
                                // index starts at 0 and only grows, so the remainder is always 0
                                // to 7 and this branch is not taken.
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    // Moves to the next char and returns to the outer loop, which checks the
                    // length and makes a new block when index reaches a multiple of 8.
                    try {
                        step = index + 1;
                        index = step;
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }
        // The new string is built from the XORed chars of the working copy.
        return new String(chars);
    }

    /**
     * Substitutes each of the four bytes of word through the S-box, keeping byte positions. Every
     * index is masked to 0..255, so with the 256-entry table built by onError10040 the first try
     * returns.
     */
    private static final int subWordAlt(byte[] sbox, int word) {
        int fallbackState = 0;
        int result = sbox[14] << 16;
        int state = 0;
        while (state == 0) {
            state = 3;
            int low = word & 0xff;
            try {
                int lowBytes = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8
                        | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                // The top byte is shifted by 24 without a mask because its sign-extended bits fall
                // off the top.
                result = sbox[word >> 24 & 0xff] << 24 | lowBytes;
                return result;
            } catch (Exception e) {}
        }
        while (fallbackState == 0) {
            fallbackState = 2;
            int low = word & 0x7f;
            try {
                return sbox[low] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    // The method name is part of the caller lookup in locateCaller, which matches it by hash
    private static final void f17310() {
        // powers[n] is 3 to the power n in GF(2^8): value is XORed with itself doubled, and 283
        // both reduces the product and clears bit 8. The sequence starts 1, 3, 5, 15, 17.
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int value = 1;
        for (int n = 0; n < 256; n++) {
            powers[n] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        // Zero has no inverse, so its entry is set directly to the affine constant, the same value
        // as the 0x63 added in the loop below.
        sbox[0] = 99;
        int tablesState = 0;
        while (true) {
            if (tablesState == 0) {
                tablesState = 2;
                try {
                    // For x = powers[n], its inverse is powers[255 - n], since the powers repeat
                    // every 255 steps. Copying the byte into bits 8 to 15 makes the shifts by 4 to
                    // 7 act as rotations of the low byte, and the byte cast keeps just those eight
                    // bits.
                    for (int n = 0; n < 255; n++) {
                        int inverse = powers[255 - n];
                        int doubled = inverse | inverse << 8;
                        sbox[powers[n]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int n = 0; n < 256; n++) {
                        // times2 is the entry doubled in the field. The column holds 2s, s, s and
                        // 3s from lowest byte to highest, and & ~0 leaves it unchanged.
                        int entry = sbox[n] & 0xff;
                        int times2 = entry << 1 ^ (entry >>> 7) * 283;
                        int column = (entry << 8 ^ ((entry ^ times2) << 24 ^ entry << 16) ^ times2) & ~0;
                        te0[n] = column;
                        // A negative shift count uses only its low five bits, so >>> -8 is >>> 24
                        // and each te table is the one before rotated left by eight bits.
                        te1[n] = column << 8 | column >>> -8;
                        te2[n] = column << 16 | column >>> -16;
                        te3[n] = column >>> -24 | column << 24;
                    }
                    // rcon runs 1, 2, 4 up to 128, then 27 because 128 doubled is reduced by 283.
                    // The expansion reads only the first ten of the thirty entries, at n / 4 - 1
                    // for n = 4 to 40.
                    int constant = 1;
                    for (int n = 0; n < 30; n++) {
                        rcon[n] = constant;
                        constant = (constant >>> 7) * 283 ^ constant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // 128-bit cipher key
            byte[] key = new byte[16];
            // The first half of the key is written inside the try and the second half on every
            // path after it, including the Throwable handler, which writes it before rethrowing.
            int keyState = 0;
            while (true) {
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
                // Four key words plus ten rounds of four words give the 44 words that decrypt
                // reads at indexes 0 to 43.
                int[] roundKeys = new int[44];
                int expandState = 0;
                expand: while (expandState == 0) {
                    expandState += 3;
                    int word = 0;
                    int offset = 0;
                    // Each pass loads one four-byte group as a little-endian word and breaks back
                    // here. Once offset reaches 16, the expansion below runs and break words ends
                    // the loop.
                    words: while (true) {
                        int loadState = 0;
                        while (true) {
                            if (loadState == 0) {
                                loadState += 3;
                                if (offset < 16) {
                                    // For word 0 to 3, word >> 2 is zero, so the slot equals word;
                                    // word 2 gives (0 + 2) & 3 = 2.
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        // The fourth byte is shifted by 24 without a mask because
                                        // its sign-extended bits are shifted out.
                                        roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int n = 4;
                            // Word n is word n - 4 XORed with word n - 1. Every fourth word first
                            // goes through rotateWord and subWord and takes a round constant,
                            // rcon[0] = 1 for n = 4. The index (n >> 2) * 4 + (n & 3) equals n for
                            // non-negative n.
                            while (n < 44) {
                                int previousSlot = (n - 1 >> 2) * 4 + (n - 1 & 3);
                                try {
                                    int temp = roundKeys[previousSlot];
                                    if (n % 4 == 0) {
                                        // Rotating right by 8 moves byte 1 into byte 0, which is
                                        // the usual byte rotation for words stored little-endian.
                                        temp = subWord(sbox, rotateWord(temp, 8)) ^ rcon[n / 4 - 1];
                                    }
                                    roundKeys[(n >> 2) * 4 + (n & 3)] = temp ^ roundKeys[(n - 4 >> 2) * 4 + (n - 4 & 3)];
                                    n++;
                                } catch (Exception e) {
                                    continue expand;
                                }
                            }
                            break words;
                        }
                    }
                    break;
                }
                int[] iv = {0, 0, 0, 0};
                Object[] table = new Object[8];
                table[0] = sbox;
                table[1] = te0;
                table[2] = te1;
                table[3] = te2;
                table[4] = te3;
                table[5] = roundKeys;
                table[6] = iv;
                // keyTable is assigned first because locateCaller writes its result into
                // keyTable[7].
                keyTable = table;
                // locateCaller runs from inside this method so that the frames it searches include
                // this one.
                locateCaller();
                return;
            }
        }
    }

    /**
     * Same per-byte S-box substitution as subWordAlt; this is the copy that f17310's key expansion
     * calls.
     */
    private static final int subWord(byte[] sbox, int word) {
        int fallbackState = 0;
        int result = sbox[14] << 16;
        int state = 0;
        while (state == 0) {
            state = 3;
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
            int low = word & 0x7f;
            try {
                return sbox[low] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * Rotates right by bits; value << -8 acts as value << 24 because only the low five bits of the
     * count are used. For example, rotateRight(0x11223344, 8) is 0x44112233.
     */
    private static final int rotateRight(int value, int bits) {
        return value >>> bits | value << -bits;
    }

    // Stores the stack depth of onError10040's own frame; decryptWithAltKeys reads its caller at that depth
    private static final void locateCallerForAltKeys() {
        // Walks the current stack trace outward for a frame whose class name joined to its method
        // name has the String hash -1154986399, and stores that frame's index in altKeyTable[7].
        // If the walk itself throws an Exception, the retry stores 3 instead.
        int failed = 0;
        while (true) {
            if (failed != 0) {
                altKeyTable[7] = 3;
                return;
            }
            try {
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                int length = trace.length;
                // Starting at 1 passes over the top element of the trace.
                for (int index = 1; index < length; index++) {
                    // Each frame gets a new builder, so each hash covers only that frame's two
                    // names.
                    StringBuilder builder = new StringBuilder();
                    int appendFailed = 0;
                    frame: {
                        StringBuilder frameName;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    altKeyTable[7] = 4;
                                    break frame;
                                }
                                try {
                                    frameName = builder.append(trace[index].getClassName())
                                            .append(trace[index].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable e) {
                            // If appending throws an Error, a match on the partly built name still
                            // records the index; otherwise the Error is rethrown.
                            if (builder.toString().hashCode() != -1154986399) {
                                throw e;
                            }
                            altKeyTable[7] = index;
                            return;
                        }
                        if (frameName.toString().hashCode() == -1154986399) {
                            altKeyTable[7] = index;
                            return;
                        }
                        continue;
                    }
                    // Reached only after an append Exception has stored 4 in slot 7; a match on
                    // what was built still replaces it with index.
                    if (builder.toString().hashCode() == -1154986399) {
                        altKeyTable[7] = index;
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
     * Same right rotation as rotateRight, used by f17310's key expansion.
     */
    private static final int rotateWord(int value, int bits) {
        return value >>> bits | value << -bits;
    }

    // Stores the stack depth of f17310's own frame; decrypt reads its caller at that depth
    private static final void locateCaller() {
        // Same search as locateCallerForAltKeys, but with hash -1856616765 and keyTable; a failing
        // walk stores 3.
        int failed = 0;
        while (true) {
            if (failed != 0) {
                keyTable[7] = 3;
                return;
            }
            try {
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                int length = trace.length;
                for (int index = 1; index < length; index++) {
                    StringBuilder builder = new StringBuilder();
                    int appendFailed = 0;
                    frame: {
                        StringBuilder frameName;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    keyTable[7] = 4;
                                    break frame;
                                }
                                try {
                                    frameName = builder.append(trace[index].getClassName())
                                            .append(trace[index].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable e) {
                            if (builder.toString().hashCode() != -1856616765) {
                                throw e;
                            }
                            keyTable[7] = index;
                            return;
                        }
                        if (frameName.toString().hashCode() == -1856616765) {
                            keyTable[7] = index;
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == -1856616765) {
                        keyTable[7] = index;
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

    // The method name is part of the caller lookup in locateCallerForAltKeys, which matches it by hash
    private static final void onError10040() {
        // Builds the tables and expands the key by the same steps as f17310. The difference is
        // that it calls subWordAlt and rotateRight and stores the result in altKeyTable.
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int value = 1;
        for (int n = 0; n < 256; n++) {
            powers[n] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        sbox[0] = 99;
        int tablesState = 0;
        while (true) {
            if (tablesState == 0) {
                tablesState = 2;
                try {
                    for (int n = 0; n < 255; n++) {
                        int inverse = powers[255 - n];
                        int doubled = inverse | inverse << 8;
                        // Same inverse-and-affine step as in f17310: the inverse comes from
                        // powers[255 - n] and the rotations come from the doubled byte.
                        sbox[powers[n]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int n = 0; n < 256; n++) {
                        int entry = sbox[n] & 0xff;
                        int times2 = entry << 1 ^ (entry >>> 7) * 283;
                        int column = (entry << 8 ^ ((entry ^ times2) << 24 ^ entry << 16) ^ times2) & ~0;
                        te0[n] = column;
                        te1[n] = column << 8 | column >>> -8;
                        te2[n] = column << 16 | column >>> -16;
                        te3[n] = column >>> -24 | column << 24;
                    }
                    int constant = 1;
                    for (int n = 0; n < 30; n++) {
                        rcon[n] = constant;
                        constant = (constant >>> 7) * 283 ^ constant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // 128-bit cipher key
            byte[] key = new byte[16];
            int keyState = 0;
            while (true) {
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
                    words: while (true) {
                        int loadState = 0;
                        while (true) {
                            if (loadState == 0) {
                                loadState += 3;
                                if (offset < 16) {
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int n = 4;
                            while (n < 44) {
                                int previousSlot = (n - 1 >> 2) * 4 + (n - 1 & 3);
                                try {
                                    int temp = roundKeys[previousSlot];
                                    if (n % 4 == 0) {
                                        // rotateRight by 8 does the byte rotation that rotateWord
                                        // does in f17310.
                                        temp = subWordAlt(sbox, rotateRight(temp, 8)) ^ rcon[n / 4 - 1];
                                    }
                                    roundKeys[(n >> 2) * 4 + (n & 3)] = temp ^ roundKeys[(n - 4 >> 2) * 4 + (n - 4 & 3)];
                                    n++;
                                } catch (Exception e) {
                                    continue expand;
                                }
                            }
                            break words;
                        }
                    }
                    break;
                }
                int[] iv = {0, 0, 0, 0};
                Object[] table = new Object[8];
                table[0] = sbox;
                table[1] = te0;
                table[2] = te1;
                table[3] = te2;
                table[4] = te3;
                table[5] = roundKeys;
                table[6] = iv;
                // altKeyTable is assigned first because locateCallerForAltKeys writes its result
                // into altKeyTable[7].
                altKeyTable = table;
                // Called from here so the frame it looks for is on the stack during the walk.
                locateCallerForAltKeys();
                return;
            }
        }
    }

    /**
     * Same key-stream XOR as decryptWithAltKeys, but using keyTable built by f17310 and the depth
     * stored by locateCaller.
     */
    static final String decrypt(String text) {
        if (keyTable == null) {
            f17310();
        }
        // The key stream is seeded from the calling frame's class and method name
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The frame at slot 7's depth in this method's trace gives the seed, so which frame is
        // used depends on how deep this method sits compared with the setup chain.
        int callerHash = (trace[((Integer) keyTable[7]).intValue()].getClassName()
                + trace[((Integer) keyTable[7]).intValue()].getMethodName()).hashCode();
        int[] iv = (int[]) keyTable[6];
        int k0 = callerHash ^ iv[0];
        int k1 = callerHash ^ iv[1];
        int k2 = callerHash ^ iv[2];
        int k3 = callerHash ^ iv[3];
        int[] roundKeys = (int[]) keyTable[5];
        int[] te0 = (int[]) keyTable[1];
        int[] te1 = (int[]) keyTable[2];
        int[] te2 = (int[]) keyTable[3];
        int[] te3 = (int[]) keyTable[4];
        byte[] sbox = (byte[]) keyTable[0];
        char[] chars = text.toCharArray();
        outer: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int index;
            try {
                length = chars.length;
                index = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (index >= length) {
                        break outer;
                    }
                    // Every eighth index encrypts the block again, giving 128 bits for the next
                    // eight chars.
                    if (index % 8 == 0) {
                        // Encrypt the current key stream block to get the next eight characters' worth
                        int s0 = k0 ^ roundKeys[0];
                        int s1 = k1 ^ roundKeys[1];
                        int s2 = k2 ^ roundKeys[2];
                        int s3 = roundKeys[3] ^ k3;
                        int round;
                        for (round = 4; round < 36; round += 4) {
                            int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                    ^ roundKeys[round];
                            int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            s0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                    ^ roundKeys[round];
                            int mixed = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24];
                            s1 = roundKeys[round + 1] ^ mixed;
                            s2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            s3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                ^ roundKeys[round];
                        int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                ^ roundKeys[round + 1];
                        int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                ^ roundKeys[round + 2];
                        int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                ^ roundKeys[round + 3];
                        // The final round skips MixColumns and reads words 40 to 43 through plain
                        // S-box lookups.
                        int last = round + 4;
                        int w0 = sbox[t0 & 0xff] & 0xff ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t3 >>> 24] << 24;
                        k0 = roundKeys[last + 0] ^ w0;
                        int w1 = sbox[t1 & 0xff] & 0xff ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t0 >>> 24] << 24;
                        k1 = roundKeys[last + 1] ^ w1;
                        int w2 = sbox[t2 & 0xff] & 0xff ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t1 >>> 24] << 24;
                        k2 = roundKeys[last + 2] ^ w2;
                        int w3 = sbox[t3 & 0xff] & 0xff ^ (sbox[t0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t2 >>> 24] << 24;
                        k3 = roundKeys[last + 3] ^ w3;
                    }
                    // One char is XORed per pass of the inner loop, chosen by index % 8.
                    step = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 3;
                        try {
                            // Even positions take a word's high half and odd positions its low
                            // half; index 2 takes the high 16 bits of k1.
                            switch (index % 8) {
                                case 0:
                                    chars[index] = (char) (k0 >> 16 ^ chars[index]);
                                    break;
                                case 1:
                                    chars[index] ^= k0;
                                    break;
                                case 2:
                                    chars[index] = (char) (k1 >> 16 ^ chars[index]);
                                    break;
                                case 3:
                                    chars[index] ^= k1;
                                    break;
                                case 4:
                                    chars[index] = (char) (k2 >> 16 ^ chars[index]);
                                    break;
                                case 5:
                                    chars[index] ^= k2;
                                    break;
                                case 6:
                                    chars[index] = (char) (k3 >> 16 ^ chars[index]);
                                    break;
                                case 7:
                                    chars[index] ^= k3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        step = index + 1;
                        index = step;
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Builds the result from the XORed working copy; the input string is not changed.
        return new String(chars);
    }

    /**
     * The four constants are set in order when this class is initialized. Each passes decrypt's
     * output to decryptWithAltKeys, so both key streams are applied, each seeded from the frame at
     * its own stored depth.
     */
    public static class Text {
        /**
         * The inner call runs first, so the first constant builds keyTable before altKeyTable.
         */
        public static final String first = Constants.decryptWithAltKeys(Constants.decrypt(""));
        public static final String second = Constants.decryptWithAltKeys(Constants.decrypt(""));
        public static final String third = Constants.decryptWithAltKeys(Constants.decrypt(""));
        public static final String fourth = Constants.decryptWithAltKeys(Constants.decrypt(""));
    }
}
