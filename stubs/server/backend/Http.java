package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the replacement of the app's backend for the tests and the start: one request (query,
 * url-encoded form and multipart parameters, uploaded files) and the answer being built for it.
 */
final class Http {

    /** An uploaded file part of a multipart body. */
    record Part(String name, String filename, byte[] bytes) {
    }

    final HttpExchange exchange;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();

    int status = 200;
    String contentType = "application/json; charset=UTF-8";
    byte[] body = new byte[0];

    Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        form(exchange.getRequestURI().getRawQuery(), null);
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String type = header("Content-Type");
        if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            String charset = attribute(type, "charset");
            form(new String(bytes, StandardCharsets.ISO_8859_1), charset == null ? null : Charset.forName(charset));
        } else if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            multipart(bytes, attribute(type, "boundary"));
        }
    }

    String header(String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /** A parameter, or "" when it was not sent. */
    String param(String name) {
        return params.getOrDefault(name, "");
    }

    void json(Object answer) {
        json(200, answer);
    }

    void json(int status, Object answer) {
        this.status = status;
        this.contentType = "application/json; charset=UTF-8";
        this.body = BackendServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    /** A bare text answer, e.g. for errors; the app only looks at their status. */
    void text(int status, String text) {
        this.status = status;
        this.contentType = "text/plain; charset=UTF-8";
        this.body = text.getBytes(StandardCharsets.UTF_8);
    }

    void bytes(String contentType, byte[] bytes) {
        this.status = 200;
        this.contentType = contentType;
        this.body = bytes;
    }

    void send() throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Url-encoded pairs. With no charset named, the bytes are read as UTF-8 when they are valid
     * UTF-8 (Retrofit's forms and queries), else as ISO-8859-1 (Apache's default form encoding).
     */
    private void form(String raw, Charset charset) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name, charset), decode(value, charset));
        }
    }

    private static String decode(String raw, Charset charset) {
        if (charset != null) {
            return URLDecoder.decode(raw, charset);
        }
        String latin = URLDecoder.decode(raw, StandardCharsets.ISO_8859_1);
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(latin.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return latin;
        }
    }

    /** multipart/form-data: parts with a filename go to files, the others to params. */
    private void multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
            String name = match(headers, "(?i)content-disposition:[^\\r\\n]*?;\\s*name=\"([^\"]*)\"");
            String filename = match(headers, "(?i)content-disposition:[^\\r\\n]*?;\\s*filename=\"([^\"]*)\"");
            String charset = attribute(match(headers, "(?i)content-type:\\s*([^\\r\\n]*)"), "charset");
            if (filename != null) {
                files.put(name, new Part(name, filename, content));
            } else if (name != null) {
                params.put(name, new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
            }
            at = next;
        }
    }

    private static String match(String text, String regex) {
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** A parameter of a header value, e.g. the charset of a Content-Type. */
    private static String attribute(String headerValue, String name) {
        String value = match(headerValue, "(?i);\\s*" + name + "=\"?([^\";]+)\"?");
        return value == null ? null : value.trim();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
