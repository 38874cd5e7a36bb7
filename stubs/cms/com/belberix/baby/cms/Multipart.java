package com.belberix.baby.cms;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Part of the CMS stand-in: reads a multipart/form-data body into the request's parts, by name
 * (a repeated name, as several files under one field, gets "#1", "#2" … after the first).
 */
class Multipart {
    static void parse(Cms.Req req, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = value(headers, "name=\"");
            if (name != null) {
                String key = name;
                for (int i = 1; req.parts.containsKey(key); i++) {
                    key = name + "#" + i;
                }
                req.parts.put(key, content);
            }
            pos = next;
        }
    }

    private static String value(String headers, String prefix) {
        int i = headers.indexOf(prefix);
        if (i < 0) {
            return null;
        }
        return headers.substring(i + prefix.length(), headers.indexOf('"', i + prefix.length()));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
