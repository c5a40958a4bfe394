// The start's entry (not a stand-in of anything): runs host.Start in a fresh class loader per run.
package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Usage: {@code host.Launcher [--mods id1,id2] [--packs dir1,dir2] [--game-dir DIR] [--dist server] SCENARIO}.
 * Builds a class loader over the class path plus the named optional-mod stand-ins
 * ({@code stubs/mods/<id>/target/classes} under the project root), so every run starts with fresh
 * statics, and runs {@link Start} in it.
 */
public final class Launcher {

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        run(System.out, args);
    }

    /** Runs the start and returns what it printed, the mod's log lines included. */
    public static synchronized String run(String... args) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            System.setOut(out);
            run(out, args);
        } finally {
            System.setOut(stdout);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void run(PrintStream out, String... args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) urls.add(Path.of(entry).toUri().toURL());
        }
        int i = rest.indexOf("--mods");
        if (i >= 0) {
            rest.remove(i);
            for (String id : rest.remove(i).split(",")) {
                Path classes = root().resolve("stubs/mods/" + id.trim() + "/target/classes");
                if (!Files.isDirectory(classes)) throw new IllegalArgumentException("no mod stand-in built at " + classes);
                urls.add(classes.toUri().toURL());
            }
        }
        // The mod logs through SLF4J's simple logger: into the run's output, in order with what the start prints.
        if (System.getProperty("org.slf4j.simpleLogger.logFile") == null) {
            System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
            System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        }
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            Thread.currentThread().setContextClassLoader(loader);
            loader.loadClass("host.Start").getMethod("run", PrintStream.class, String[].class)
                    .invoke(null, out, rest.toArray(String[]::new));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /** The project root: {@code -Dhost.root}, else the nearest folder up from here holding stubs/mods. */
    private static Path root() {
        String set = System.getProperty("host.root");
        if (set != null) return Path.of(set);
        for (Path p = Path.of("").toAbsolutePath(); p != null; p = p.getParent()) {
            if (Files.isDirectory(p.resolve("stubs/mods"))) return p;
        }
        throw new IllegalStateException("no project root (a folder holding stubs/mods) above " + Path.of("").toAbsolutePath());
    }
}
