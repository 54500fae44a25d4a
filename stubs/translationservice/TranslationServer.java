/*
 * Stand-in for the translation service that NotificationTranslationTask calls, which can't be
 * reached here: a small HTTP server on 127.0.0.1 that answers its request (GET
 * /translate_a/single?...&q=TEXT) in the JSON shape it parses, one segment a word. It translates
 * English to Arabic word by word with Debian's English-Arabic dictionary (dict-freedict-eng-ara);
 * a word the dictionary lacks passes unchanged.
 */
package translationservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class TranslationServer {
    private static final String DICTIONARY = "/usr/share/dictd/freedict-eng-ara";
    private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final Map<String, long[]> index = new HashMap<>();
    private final byte[] entries;

    private TranslationServer() throws IOException {
        // dictd index lines: word TAB offset TAB length, the numbers in base 64.
        for (String line : Files.readAllLines(Path.of(DICTIONARY + ".index"))) {
            String[] fields = line.split("\t");
            index.putIfAbsent(fields[0], new long[] {number(fields[1]), number(fields[2])});
        }
        try (InputStream in = new GZIPInputStream(Files.newInputStream(Path.of(DICTIONARY + ".dict.dz")))) {
            entries = in.readAllBytes();
        }
    }

    private static long number(String base64) {
        long value = 0;
        for (char digit : base64.toCharArray()) value = value * 64 + DIGITS.indexOf(digit);
        return value;
    }

    /* An entry is the headword line, then its translations: the first one is taken. */
    private String translate(String word) {
        long[] entry = index.get(word.toLowerCase().replaceAll("[^a-z0-9'-]", ""));
        if (entry == null) return word;
        String[] lines = new String(entries, (int) entry[0], (int) entry[1], StandardCharsets.UTF_8).split("\n");
        return lines.length > 1 ? lines[1].split("[,;،]")[0].trim() : word;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /* Starts the server on a free port of 127.0.0.1. */
    public static HttpServer start() throws IOException {
        TranslationServer translator = new TranslationServer();
        // Binds to loopback on a port the system picks, so callers must take the address from the
        // returned server instead of a fixed host as with the real service.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate_a/single", exchange -> {
            String text = "";
            for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
                if (parameter.startsWith("q=")) text = URLDecoder.decode(parameter.substring(2), StandardCharsets.UTF_8);
            }
            String[] words = text.trim().split("\\s+");
            StringBuilder segments = new StringBuilder();
            for (int i = 0; i < words.length; i++) {
                String space = i < words.length - 1 ? " " : "";
                if (i > 0) segments.append(',');
                segments.append('[').append(quote(translator.translate(words[i]) + space)).append(',')
                        .append(quote(words[i] + space)).append(",null,null,1]");
            }
            // Always reports the source language as en, whatever the text, where the real service
            // detects it.
            byte[] body = ("[[" + segments + "],null,\"en\"]").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
