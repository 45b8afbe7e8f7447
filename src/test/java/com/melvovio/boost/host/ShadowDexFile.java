package com.melvovio.boost.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import dalvik.system.DexFile;

/**
 * Host side of Sugar ORM 1.3 under Robolectric: Sugar finds its tables with
 * {@code new DexFile(sourceDir).entries()}, and there is no dex on the JVM. This lists the classes of
 * the domain package from the class path instead, as the dex would.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    private static final String DOMAIN = "com/melvovio/boost/helpers/enitities";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        Set<String> names = new TreeSet<>();
        Enumeration<URL> roots = ShadowDexFile.class.getClassLoader().getResources(DOMAIN);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                collect(new File(root.toURI()), DOMAIN.replace('/', '.'), names);
            }
        }
        return Collections.enumeration(names);
    }

    private static void collect(File dir, String pkg, Set<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
