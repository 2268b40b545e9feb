// Stand-in for Forge's net.minecraftforge.forgespi.language.ModFileScanData: class-level annotations read with asm from compiled classes.
package net.minecraftforge.forgespi.language;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Records only class annotations, without their values, target type, or the method and field
 * annotations Forge's scan also collects; memberName holds the dotted class name.
 */
public class ModFileScanData {
    private final Set<AnnotationData> annotations = new HashSet<>();

    public static ModFileScanData scan(Path classes) throws IOException {
        ModFileScanData data = new ModFileScanData();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            try (InputStream in = Files.newInputStream(file)) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        this.name = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        data.annotations.add(new AnnotationData(Type.getType(descriptor), name));
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
        return data;
    }

    public Set<AnnotationData> getAnnotations() {
        return annotations;
    }

    public record AnnotationData(Type annotationType, String memberName) {
    }
}
