/*
 * Static helpers that read whole streams into bytes or strings, join values into text, and build
 * maps and linked lists from varargs. Stream reading goes through copy, which lets any failure
 * escape as the original exception without declaring it.
 */
package com.seldania.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class Util {

    private static final int BUF_SIZE = 2048;

    /**
     * Decodes with the platform default charset, since new String(byte[]) is given none.
     */
    public static String toString(InputStream stream) {
        return new String(toByteArray(stream));
    }

    public static byte[] toByteArray(InputStream stream) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        copy(stream, result);
        return result.toByteArray();
    }

    /**
     * Reads in 2048-byte chunks until read returns -1 and returns the byte count; neither stream
     * is closed here, and an IOException escapes unwrapped.
     */
    public static long copy(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[BUF_SIZE];
            long totalRead = 0;
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                totalRead += read;
            }
            return totalRead;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Puts the separator between items only and writes null items as empty text: join(", ", "a",
     * null, "c") gives "a, , c", and no items give "".
     */
    public static <T> String join(String separator, T... objects) {
        StringBuilder sb = new StringBuilder();
        String curSep = "";
        for (T object : objects) {
            sb.append(curSep).append(object == null ? "" : object.toString());
            curSep = separator;
        }
        return sb.toString();
    }

    /**
     * Pairs arguments as key then value; an odd count drops the last key because length / 2 rounds
     * down, e.g. five arguments make two entries, and a repeated key keeps its later value.
     */
    public static Map<String, String> mapWithKeysValues(String... keysValues) {
        Map<String, String> result = new HashMap<String, String>(keysValues.length / 2);
        for (int i = 0; i < keysValues.length / 2; i++) {
            String key = keysValues[i * 2];
            String value = keysValues[i * 2 + 1];
            result.put(key, value);
        }
        return result;
    }

    /**
     * Neither input is modified; on a duplicate key the value from additional wins.
     */
    public static Map<String, String> mergeMaps(Map<String, String> base, Map<String, String> additional) {
        Map<String,String> merged = new HashMap<String,String>(base);
        merged.putAll(additional);
        return merged;
    }

    public static <T> LinkedList<T> asLinkedList(T... items) {
        LinkedList<T> l = new LinkedList<T>();
        for (T item : items) {
            l.add(item);
        }
        return l;
    }

    // rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T { throw (T) t; }

}
