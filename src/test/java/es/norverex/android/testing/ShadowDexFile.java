package es.norverex.android.testing;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The Robolectric host has no dex file: Sugar ORM lists the app's classes through DexFile to find
 * its tables, so here the entries are the compiled classes of the domain package.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    private static final String DOMAIN_PACKAGE = "es.norverex.android.domain";

    /**
     * Does nothing, so no file is opened and any file name is accepted.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<String>();
        // The package's folder on the test classpath. When it is not found the list stays empty
        // and no tables are found.
        URL folder = ShadowDexFile.class.getClassLoader().getResource(DOMAIN_PACKAGE.replace('.', '/'));
        try {
            File[] files = folder == null ? null : new File(folder.toURI()).listFiles();
            // listFiles gives null when the path is not a folder.
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    // Drops nested and anonymous classes, whose names hold "$", and anything that
                    // is not a class file. For example "Town.class" becomes
                    // "es.norverex.android.domain.Town".
                    if (name.endsWith(".class") && !name.contains("$")) {
                        names.add(DOMAIN_PACKAGE + "." + name.substring(0, name.length() - ".class".length()));
                    }
                }
            }
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return Collections.enumeration(names);
    }
}
