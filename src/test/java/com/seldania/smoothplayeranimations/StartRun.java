package com.seldania.smoothplayeranimations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Runs the mod through the start (host.Launcher) on inline scenarios, for the start tests. */
final class StartRun {

    private StartRun() {}

    /** Runs {@code scenario} with {@code options} and the game dir {@code dir/game}; returns what the run printed. */
    static String run(Path dir, String scenario, String... options) throws Exception {
        Path file = Files.writeString(Files.createTempFile(dir, "scenario", ".txt"), scenario);
        List<String> args = new ArrayList<>(List.of(options));
        args.addAll(List.of("--game-dir", dir.resolve("game").toString(), file.toString()));
        return Launcher.run(args.toArray(String[]::new));
    }

    /** Writes the config file of the game dir {@code dir/game} before a run. */
    static void config(Path dir, String json) throws IOException {
        files(dir.resolve("game/config"), "smoothplayeranimations.json", json);
    }

    /** Writes {@code files} (path, text, path, text, ...) under {@code dir}, e.g. a folder pack; returns {@code dir}. */
    static Path files(Path dir, String... files) throws IOException {
        for (int i = 0; i < files.length; i += 2) {
            Path f = dir.resolve(files[i]);
            Files.createDirectories(f.getParent());
            Files.writeString(f, files[i + 1]);
        }
        return dir;
    }

    /** Asserts that {@code parts} appear in {@code out} in this order. */
    static void assertInOrder(String out, String... parts) {
        int at = 0;
        for (String p : parts) {
            int i = out.indexOf(p, at);
            assertTrue(i >= 0, () -> "missing, in order: \"" + p + "\" in:\n" + out);
            at = i + p.length();
        }
    }

    /** How often {@code part} occurs in {@code out}. */
    static int count(String out, String part) {
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    /** The lines of {@code out} starting with {@code prefix}. */
    static List<String> lines(String out, String prefix) {
        return out.lines().filter(l -> l.startsWith(prefix)).toList();
    }
}
