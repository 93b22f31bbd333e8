/*
 * Test helpers that start the server launcher in a child JVM, feed it console lines and check what
 * it prints. run writes every line, then a closing stop, to the child's standard input and closes
 * it. It then reads all output before waiting for the child to exit. assertShows and assertNever
 * then match against that list by line endings.
 */
package com.ixbenia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

/**
 * Runs the README's start in a new JVM in the given working directory: console lines in, printed
 * lines out (standard error included).
 */
public final class GameServer {
    public static List<String> run(Path dir, String... lines) throws IOException, InterruptedException {
        // The child uses the running JVM's own java binary and class path, so it sees the same
        // test classes and mods. Merging standard error keeps a single ordered stream to read.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.Launcher")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            // stop always comes after the given lines, so a call with no lines sends stop alone.
            in.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading to end of stream before waitFor keeps the child from blocking on a full output
        // pipe.
        List<String> out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        process.waitFor();
        return out;
    }

    /**
     * Each expected text ends a printed line, in this order.
     */
    public static void assertShows(List<String> out, String... expected) {
        // from moves past each match, so expected texts must match distinct lines in order. For
        // example, out [a, b, a] accepts (a, a) at indexes 0 and 2, but (b, b) fails.
        int from = 0;
        for (String text : expected) {
            int at = from;
            while (at < out.size() && !out.get(at).endsWith(text)) {
                at++;
            }
            assertTrue(at < out.size(), () -> "missing, in order: " + text + "\n" + String.join("\n", out));
            from = at + 1;
        }
    }

    public static void assertNever(List<String> out, String text) {
        // Like assertShows, this matches by line ending, so any prefix in front of the text is
        // ignored.
        assertTrue(out.stream().noneMatch(line -> line.endsWith(text)), () -> "unexpected: " + text + "\n" + String.join("\n", out));
    }
}
