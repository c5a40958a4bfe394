// The start's entry (not a stand-in of anything): runs host.Start in a fresh class loader per run.
package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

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
        try (URLClassLoader loader = new MixinLoader(urls.toArray(URL[]::new))) {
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

    /**
     * The run's class loader. It also does what the optional mods' mixins do to Minecraft's classes, as the
     * stand-ins list it in {@code META-INF/standin-mixins.txt}: a line {@code TARGET implements INTERFACE} adds an
     * interface (its methods are defaults) to the class TARGET, {@code TARGET field NAME TYPE} a public field.
     */
    private static final class MixinLoader extends URLClassLoader {
        private final Map<String, List<String[]>> mixins = new HashMap<>();

        MixinLoader(URL[] urls) throws IOException {
            super(urls, ClassLoader.getPlatformClassLoader());
            for (URL url : Collections.list(getResources("META-INF/standin-mixins.txt"))) {
                try (InputStream in = url.openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] w = line.trim().split("\\s+");
                        if (!line.startsWith("#") && w.length > 2) mixins.computeIfAbsent(w[0], k -> new ArrayList<>()).add(w);
                    }
                }
            }
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            List<String[]> adds = mixins.get(name);
            if (adds == null) return super.findClass(name);
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public void visit(int version, int access, String cls, String signature, String superName,
                                      String[] interfaces) {
                        List<String> all = new ArrayList<>(List.of(interfaces));
                        for (String[] add : adds) {
                            if (add[1].equals("implements")) all.add(add[2].replace('.', '/'));
                        }
                        super.visit(version, access, cls, signature, superName, all.toArray(String[]::new));
                    }

                    @Override
                    public void visitEnd() {
                        for (String[] add : adds) {
                            if (add[1].equals("field")) {
                                super.visitField(Opcodes.ACC_PUBLIC, add[2], "L" + add[3].replace('.', '/') + ";", null, null);
                            }
                        }
                        super.visitEnd();
                    }
                }, 0);
                byte[] patched = writer.toByteArray();
                return defineClass(name, patched, 0, patched.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
