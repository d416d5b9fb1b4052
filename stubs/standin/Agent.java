/*
 * Controller stand-in: the Java agent that plays the controller's VM on a desktop JVM. It binds
 * the natives of the library's classes to the stand-in classes of this package and links the
 * library, its tests and its applications to the library's own java.util classes.
 */
package standin;

import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

public class Agent implements ClassFileTransformer {
    /** Where the relocated copies of the library's java/** classes live. */
    static final String PLATFORM = "standin/";
    static final String DATE_FORMAT = "standin/SimpleDateFormat";
    static final long STARTED = System.currentTimeMillis();

    /** java/... to standin/java/... */
    private static final Map<String, String> platform = new HashMap<>();
    /** the same, and the JDK's SimpleDateFormat to its stand-in */
    private static final Map<String, String> linked = new HashMap<>();

    /** A file of the device folder, which holds what the controller keeps on its flash. */
    public static Path device(String name) throws IOException {
        Path root = Path.of(System.getProperty("device.root", "target/device"));
        Files.createDirectories(root);
        return root.resolve(name.replaceFirst("^/+", ""));
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        Path jar = Files.createTempFile("platform", ".jar");
        jar.toFile().deleteOnExit();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("java/util/Calendar.class"))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jrt"))
                continue;
            if (uri.getScheme().equals("jar"))
                FileSystems.newFileSystem(uri, Map.of());
            Path root = Path.of(uri).getParent().getParent().getParent();
            List<Path> files;
            try (Stream<Path> s = Files.walk(root.resolve("java"))) {
                files = s.filter(p -> p.toString().endsWith(".class")).toList();
            }
            for (Path p : files) {
                String name = root.relativize(p).toString().replace('\\', '/');
                name = name.substring(0, name.length() - 6);
                platform.put(name, PLATFORM + name);
            }
            try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
                for (Path p : files) {
                    byte[] b = rewrite(Files.readAllBytes(p), platform, true);
                    out.putNextEntry(new JarEntry(new ClassReader(b).getClassName() + ".class"));
                    out.write(b);
                }
            }
            break;
        }
        linked.putAll(platform);
        linked.put("java/text/SimpleDateFormat", DATE_FORMAT);
        inst.appendToSystemClassLoaderSearch(new JarFile(jar.toFile()));
        inst.addTransformer(new Agent());
    }

    public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                            ProtectionDomain domain, byte[] bytes) {
        if (loader == null || loader == ClassLoader.getPlatformClassLoader() || name == null)
            return null;
        boolean library = name.startsWith("com/dallelor/");
        if (!library && !name.equals(DATE_FORMAT) && !application(name, domain))
            return null;
        try {
            return rewrite(bytes, name.equals(DATE_FORMAT) ? platform : linked, library);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /** An application's class, from a folder or a source file rather than a library jar. */
    private static boolean application(String name, ProtectionDomain domain) {
        if (name.startsWith(PLATFORM) || name.startsWith("java/") || name.startsWith("jdk/")
                || name.startsWith("sun/") || domain == null)
            return false;
        CodeSource cs = domain.getCodeSource();
        return cs != null && cs.getLocation() != null && cs.getLocation().getProtocol().equals("file")
                && !cs.getLocation().getPath().endsWith(".jar");
    }

    /** Relinks a class by the map and, if asked, binds its natives. */
    static byte[] rewrite(byte[] bytes, Map<String, String> map, boolean natives) {
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        ClassVisitor cv = natives ? new Natives(cw) : cw;
        new ClassReader(bytes).accept(new ClassRemapper(cv, new SimpleRemapper(map)), 0);
        return cw.toByteArray();
    }

    /**
     * Gives each native method a body that calls the static method of the same name and
     * descriptor in the class's stand-in, standin.SimpleName. A missing one fails at the call.
     */
    static class Natives extends ClassVisitor {
        private String stub;

        Natives(ClassVisitor cv) {
            super(Opcodes.ASM9, cv);
        }

        public void visit(int version, int access, String name, String sig, String sup, String[] ifs) {
            stub = "standin/" + name.substring(name.lastIndexOf('/') + 1);
            super.visit(version, access, name, sig, sup, ifs);
        }

        public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
            if ((access & Opcodes.ACC_NATIVE) == 0)
                return super.visitMethod(access, name, desc, sig, ex);
            MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, desc, sig, ex);
            mv.visitCode();
            int slot = 0;
            for (Type t : Type.getArgumentTypes(desc)) {
                mv.visitVarInsn(t.getOpcode(Opcodes.ILOAD), slot);
                slot += t.getSize();
            }
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, stub, name, desc, false);
            mv.visitInsn(Type.getReturnType(desc).getOpcode(Opcodes.IRETURN));
            mv.visitMaxs(0, 0);
            mv.visitEnd();
            return null;
        }
    }
}
