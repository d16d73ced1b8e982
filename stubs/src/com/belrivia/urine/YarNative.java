/*
 * Stand-in for the sensor clip's native decoder library (libyar), which can't be had: decodes a
 * 32-byte capture into the sensor status JSON (EventType 2001) that ShowInfoActivity reads.
 *
 * Capture: [0] '{', [31] '}', [7] 'H' (LN-200H advert, 16 bytes at [8..23]) or 'L' (LN-200c
 * advert, 10 bytes at [10..19]). Within those advert bytes d[] this stand-in reads:
 *   d[0..1] urine ml, unsigned little-endian      d[2] humidity 0..100
 *   d[3..4] temperature in 0.1 °C, signed LE     d[5] posture 1..5
 *   d[6..7] voltage mV, unsigned LE               d[8] battery %
 *   d[9..10] raw reading, unsigned LE (LN-200H); d[9] alone (LN-200c)
 * Anything else gives EventStatus -1 with a Describe.
 */
package com.belrivia.urine;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public final class YarNative {
    private YarNative() {
    }

    public static String getBabyCapRetData(byte[] capture) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("EventType", 2001);
            int offset;
            if (capture == null || capture.length != 32 || capture[0] != '{' || capture[31] != '}') {
                offset = -1;
            } else if (capture[7] == 'H') {
                offset = 8;
            } else if (capture[7] == 'L') {
                offset = 10;
            } else {
                offset = -1;
            }
            if (offset < 0) {
                ret.put("EventStatus", -1);
                ret.put("Describe", "unknown capture");
                return ret.toString();
            }
            int urine = u8(capture, offset) | u8(capture, offset + 1) << 8;
            int temperature = (short) (u8(capture, offset + 3) | u8(capture, offset + 4) << 8);
            int raw = capture[7] == 'H' ? u8(capture, offset + 9) | u8(capture, offset + 10) << 8 : u8(capture, offset + 9);
            JSONObject data = new JSONObject();
            data.put("urine", urine);
            data.put("humidity", u8(capture, offset + 2));
            data.put("temperature", String.format(Locale.US, "%.1f℃", temperature / 10f));
            data.put("posture", u8(capture, offset + 5));
            data.put("voltage", u8(capture, offset + 6) | u8(capture, offset + 7) << 8);
            data.put("battery", u8(capture, offset + 8) + "%");
            data.put("data", raw);
            ret.put("EventStatus", 1);
            ret.put("EventData", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ret.toString();
    }

    private static int u8(byte[] b, int i) {
        return b[i] & 0xFF;
    }
}
