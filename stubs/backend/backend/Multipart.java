// Stand-in for the rental backend: reads the multipart/form-data bodies of its uploads.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart/form-data body into its text fields and its file parts.
 */
public class Multipart {

    public static class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    public static Map<String, String> fields(byte[] body, String type) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, Part> e : parts(body, type).entrySet()) {
            if (e.getValue().fileName == null) {
                out.put(e.getKey(), new String(e.getValue().data, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    public static Map<String, Part> files(byte[] body, String type) {
        Map<String, Part> out = new LinkedHashMap<>();
        for (Map.Entry<String, Part> e : parts(body, type).entrySet()) {
            if (e.getValue().fileName != null) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static Map<String, Part> parts(byte[] body, String type) {
        Map<String, Part> out = new LinkedHashMap<>();
        if (type == null || !type.contains("boundary=")) {
            return out;
        }
        // ISO-8859-1 keeps one char per byte, so offsets in the string are offsets in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headStart = at + boundary.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            Matcher m = NAME.matcher(text.substring(headStart, headEnd));
            if (m.find()) {
                byte[] data = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                out.put(m.group(1), new Part(m.group(2), data));
            }
            at = next + 2;
        }
        return out;
    }
}
