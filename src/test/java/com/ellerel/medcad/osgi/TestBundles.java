package com.ellerel.medcad.osgi;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

/**
 * Writes plugin bundle jars for tests: the compiled classes of the activator's package (and its subpackages),
 * extra entries, and the Jackson jars on the Bundle-ClassPath, importing the packages the loader
 * exports.
 */
public final class TestBundles {
    private static final String IMPORTS = "com.ellerel.medcad,com.ellerel.medcad.definitions,"
            + "com.ellerel.medcad.definitions.behavior,com.ellerel.medcad.definitions.links,"
            + "com.ellerel.medcad.definitions.actionget,com.ellerel.medcad.definitions.modal,"
            + "com.ellerel.medcad.definitions.measurement,com.ellerel.medcad.definitions.responses,"
            + "com.ellerel.medcad.services,org.osgi.framework,org.slf4j";

    private TestBundles() {
    }

    /** The links plugin (com.ellerel.medcad.plugin), as the build packs it, written to dir/links.jar. */
    public static Path links(Path dir) throws Exception {
        return write(dir.resolve("links.jar"), "links", "com.ellerel.medcad.plugin.Activator", Map.of());
    }

    /** The test plugins of package testplugin, with a frontend file js/app.js, written to dir/demo.jar. */
    public static Path demo(Path dir) throws Exception {
        return write(dir.resolve("demo.jar"), "demo", "com.ellerel.medcad.osgi.testplugin.DemoPlugins",
                Map.of("js/app.js", "console.log('demo');".getBytes()));
    }

    public static Path write(Path jar, String symbolicName, String activator, Map<String, byte[]> entries)
            throws IOException, URISyntaxException {
        String pkg = activator.substring(0, activator.lastIndexOf('.')).replace('.', '/');
        // The package folder of the activator's class file (none for a missing activator).
        URL activatorClass = TestBundles.class.getResource("/" + activator.replace('.', '/') + ".class");
        Path classes = activatorClass == null ? Files.createTempDirectory("none") : Path.of(activatorClass.toURI()).getParent();
        List<Path> libs = new ArrayList<>();
        for (Class<?> c : List.of(ObjectMapper.class, JsonParser.class, JsonInclude.class)) {
            libs.add(Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI()));
        }
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", symbolicName);
        main.putValue("Bundle-Version", "1.0.0");
        main.putValue("Bundle-Activator", activator);
        main.putValue("Import-Package", IMPORTS);
        main.putValue("Bundle-ClassPath", "." + libs.stream().map(l -> ",lib/" + l.getFileName()).reduce("", String::concat));
        Files.createDirectories(jar.getParent());
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jos = new JarOutputStream(out, manifest);
             Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                put(jos, pkg + "/" + classes.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
            for (Path lib : libs) {
                put(jos, "lib/" + lib.getFileName(), Files.readAllBytes(lib));
            }
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                put(jos, e.getKey(), e.getValue());
            }
        }
        return jar;
    }

    private static void put(JarOutputStream jos, String name, byte[] bytes) throws IOException {
        jos.putNextEntry(new JarEntry(name));
        jos.write(bytes);
        jos.closeEntry();
    }
}
