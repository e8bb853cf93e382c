// Stand-in for Fabric's Knot class loader: loads the game's and the mods' classes from the class path
// through the Mixin transformer; libraries, Mixin and the loader itself come from the parent.
package net.fabricmc.loader.launch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class KnotClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
        "org.objectweb.asm.", "net.fabricmc.loader.", "com.google.", "org.lwjgl.", "it.unimi.", "org.joml.",
        "org.slf4j.", "org.apache.", "org.junit.", "org.opentest4j."};

    static {
        registerAsParallelCapable();
    }

    volatile IMixinTransformer transformer;

    KnotClassLoader(ClassLoader parent) {
        super(classPath(), parent);
    }

    private static URL[] classPath() {
        return Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator)).map(entry -> {
            try {
                return new File(entry).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }).toArray(URL[]::new);
    }

    static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** The class file as it is on the class path, or null. */
    byte[] rawBytes(String name) throws IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name) || transformer == null) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes;
                try {
                    // Null bytes let Mixin make the classes it generates, such as copies of a mixin's nested classes.
                    bytes = transformer.transformClassBytes(name, name, rawBytes(name));
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (StandInMixinService.firstError != null) throw Knot.fail(new IllegalStateException(StandInMixinService.firstError));
                if (bytes == null) return super.loadClass(name, resolve);
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }
}
