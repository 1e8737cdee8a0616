package com.obvomex.ObvoMex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Plain JUnit (no Robolectric): every R field that a library class (from an AAR) reads must exist in the
 * generated R classes, or that library would throw NoSuchFieldError at run time. Guards the R.txt filtering.
 */
public class LibraryRFieldsTest {
    @Test
    public void everyLibraryRReferenceResolves() throws Exception {
        Path classes = Paths.get("target/classes");
        TreeSet<String> refs = new TreeSet<>();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.walk(classes)) {
            s.filter(p -> p.toString().endsWith(".class")).forEach(files::add);
        }
        for (Path f : files) {
            String rel = classes.relativize(f).toString();
            if (rel.startsWith("com/obvomex/") || rel.matches(".*/R(\\$[^/]*)?\\.class")) continue;
            try (InputStream in = Files.newInputStream(f)) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                        return new MethodVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitFieldInsn(int opcode, String owner, String field, String d) {
                                // the support library's R classes are not generated: its AARs are on the
                                // class path only for Glide 3, without their resources
                                if (owner.matches(".*/R\\$[a-z]+") && !owner.startsWith("android/support/")) refs.add(owner.replace('/', '.') + "#" + field);
                            }
                        };
                    }
                }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
        List<String> missing = new ArrayList<>();
        ClassLoader cl = getClass().getClassLoader();
        for (String r : refs) {
            String[] p = r.split("#");
            try {
                Class.forName(p[0], false, cl).getField(p[1]);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                missing.add(r);
            }
        }
        assertTrue(refs.size() + " references checked; missing: " + missing, missing.isEmpty());
        System.out.println("LibraryRFieldsTest: " + refs.size() + " library R references resolve");
    }
}
