package com.belrivia.airkiss;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The public AirKiss encoding: SSID and password as a series of UDP packet lengths, which a
 * listening device reads back from the packet sizes alone. Five rounds, each: a leading part
 * (1,2,3,4 fifty times), the magic code (total length and SSID CRC8, twenty times), then fifteen
 * times the prefix code (password length and its CRC8) followed by the data in 4-byte sequences
 * (CRC8 and index, then each byte + 0x100). The data is password, one random byte, SSID.
 */
public class AirKissEncoder {
    /**
     * Room for 32768 lengths; getEncodedData copies out only the first count of them.
     */
    private final int[] lengths = new int[1 << 15];
    private int count;

    public AirKissEncoder(String ssid, String password) {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = password.getBytes(StandardCharsets.UTF_8);
        // The random byte is always a lower-case ASCII letter from 'a' to 'z', never zero.
        byte random = (byte) ('a' + new SecureRandom().nextInt(26));
        byte[] data = new byte[pwdBytes.length + 1 + ssidBytes.length];
        System.arraycopy(pwdBytes, 0, data, 0, pwdBytes.length);
        data[pwdBytes.length] = random;
        System.arraycopy(ssidBytes, 0, data, pwdBytes.length + 1, ssidBytes.length);

        for (int round = 0; round < 5; round++) {
            for (int i = 0; i < 50; i++) {
                for (int j = 1; j <= 4; j++) {
                    append(j);
                }
            }
            int total = data.length;
            int ssidCrc = crc8(ssidBytes);
            // Each value carries a 4-bit tag in the upper nibble and data in the lower one. For
            // example, a total of 20 (0x14) and a CRC of 0xA7 give 0x01, 0x14, 0x2A, 0x37.
            int[] magic = {(total >>> 4) & 0xF, 0x10 | (total & 0xF), 0x20 | (ssidCrc >>> 4), 0x30 | (ssidCrc & 0xF)};
            // A total under 16 would give a zero length, so 0x08 takes its place.
            if (magic[0] == 0) {
                magic[0] = 0x08;
            }
            for (int i = 0; i < 20; i++) {
                for (int m : magic) {
                    append(m);
                }
            }
            for (int i = 0; i < 15; i++) {
                int pwdCrc = crc8(new byte[]{(byte) pwdBytes.length});
                append(0x40 | ((pwdBytes.length >>> 4) & 0xF));
                append(0x50 | (pwdBytes.length & 0xF));
                append(0x60 | (pwdCrc >>> 4));
                append(0x70 | (pwdCrc & 0xF));
                // Splits the data into sequences of 4 bytes, with a shorter last one. For example,
                // 10 bytes give indexes 0, 1 and 2 with sizes 4, 4 and 2.
                for (int index = 0; index * 4 < data.length; index++) {
                    int size = Math.min(4, data.length - index * 4);
                    byte[] seq = new byte[size + 1];
                    seq[0] = (byte) index;
                    System.arraycopy(data, index * 4, seq, 1, size);
                    // The CRC covers the index byte and the data, and is cut to 7 bits so it fits
                    // under the 0x80 tag.
                    append(0x80 | (crc8(seq) & 0x7F));
                    append(0x80 | index);
                    for (int k = 1; k <= size; k++) {
                        // Bit 0x100 sets data bytes apart from all the control values, which stay
                        // under 0x100.
                        append(0x100 | (seq[k] & 0xFF));
                    }
                }
            }
        }
    }

    public int[] getEncodedData() {
        int[] out = new int[count];
        System.arraycopy(lengths, 0, out, 0, count);
        return out;
    }

    private void append(int length) {
        lengths[count++] = length;
    }

    /** CRC-8/MAXIM (reflected polynomial 0x8C, initial value 0). */
    static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                // Reflected form: the low bit decides whether to XOR the polynomial after shifting
                // right.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc & 0xFF;
    }
}
