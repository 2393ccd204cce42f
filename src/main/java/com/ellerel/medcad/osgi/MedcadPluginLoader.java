/*
 * Embeds an OSGi framework, installs plugin jars from the configured directory and exposes what
 * those plugins register. Calls must come in order: construct, init (initialise the framework and
 * empty the frontend directory), start, then stop. Start opens the service trackers on the
 * framework's context before installing plugins. For each plugin it then starts the bundle, copies
 * its js resources into the frontend directory and rewrites measurement source paths. Last, it
 * initialises setup services. The getters forward through the Activator to the trackers and
 * reflect whatever services are tracked at call time.
 */
package com.ellerel.medcad.osgi;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.behavior.PluginSubmitGet;
import com.ellerel.medcad.definitions.measurement.MeasurementAPI;
import com.ellerel.medcad.definitions.measurement.MeasurementDescriptor;
import com.ellerel.medcad.services.Services;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MedcadPluginLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(MedcadPluginLoader.class);

    private final Framework framework;
    private final Activator activator;
    private final Path jarPluginPath;
    private final Path frontendPluginPath;
    private BundleContext bundleContext;

    /**
     * Takes the first FrameworkFactory found by ServiceLoader on the classpath and throws
     * IllegalStateException when none is present.
     */
    private static Framework createFramework(Path pluginPath) {
        return StreamSupport.stream(ServiceLoader.load(FrameworkFactory.class).spliterator(), false)
                .findFirst()
                .map(factory -> factory.newFramework(getConfiguration(pluginPath)))
                .orElseThrow(() -> new IllegalStateException("Unable to load FrameworkFactory service."));
    }

    /**
     * The extra system packages are exported by the framework itself, so plugins share the host's
     * API classes; the instanceof checks on plugin services depend on this. The bundle cache goes
     * to the plugin directory plus "/cache", e.g. "plugins" gives "plugins/cache", and is flushed
     * on the first framework init.
     */
    private static Map<String, String> getConfiguration(Path pluginPath) {
        Map<String, String> cfg = new HashMap<>(3);
        cfg.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
                "org.slf4j;version=2.0.12,"
                        + "com.ellerel.medcad,"
                        + "com.ellerel.medcad.definitions,"
                        + "com.ellerel.medcad.definitions.behavior,"
                        + "com.ellerel.medcad.definitions.links,"
                        + "com.ellerel.medcad.definitions.actionget,"
                        + "com.ellerel.medcad.definitions.action,"
                        + "com.ellerel.medcad.definitions.linkmeasurment,"
                        + "com.ellerel.medcad.definitions.measurement,"
                        + "com.ellerel.medcad.definitions.modal,"
                        + "com.ellerel.medcad.definitions.responses,"
                        + "com.ellerel.medcad.services,"
                        + "sun.awt.image");
        cfg.put(Constants.FRAMEWORK_STORAGE, pluginPath.toString() + "/cache");
        cfg.put(Constants.FRAMEWORK_STORAGE_CLEAN, "onFirstInit");
        return cfg;
    }

    /**
     * When false every jar is loaded and ids is ignored; when true only jars named after an id are
     * loaded.
     */
    private Boolean loadByIds = false;
    private List<String> ids;

    public MedcadPluginLoader(Services services) {
        this.jarPluginPath = services.getConfig().getPluginsDirectory();
        this.frontendPluginPath = services.getConfig().getFrontendPluginsDirectory();

        activator = new Activator(services);
        framework = createFramework(jarPluginPath);
    }

    /**
     * Each id is matched against a file name with ".jar" added, so id "x" selects only "x.jar".
     */
    public MedcadPluginLoader(Services services, Boolean loadById, List<String> ids) {
        this(services);
        this.loadByIds = loadById;
        this.ids = ids;
    }

    /**
     * Must precede start; checked IOException and BundleException are wrapped in the unchecked
     * MedcadPluginLoaderException.
     */
    public void init() {
        try {
            framework.init();
            cleanFrontendPluginsDirectory();
        } catch (IOException | BundleException e) {
            throw new MedcadPluginLoaderException(e);
        }
    }

    /**
     * Files.walk streams the directory itself followed by everything below it, and each path still
     * present is passed to File.delete. Nothing happens when the directory does not exist.
     */
    private void cleanFrontendPluginsDirectory() throws IOException {
        if (Files.exists(frontendPluginPath)) {
            try (Stream<Path> streams = Files.walk(frontendPluginPath)) {
                streams.map(Path::toFile).filter(File::exists).forEach(File::delete);
            }
        }
    }

    /**
     * The framework is started first so that plugins installed afterwards can be started and
     * register their services at once.
     */
    public void start() {
        try {
            framework.start();
            installAndStart();
        } catch (BundleException e) {
            throw new MedcadPluginLoaderException(e);
        }
    }

    /**
     * Trackers are closed before the framework stops.
     */
    public void stop() {
        try {
            activator.stop(bundleContext);
            framework.stop();
        } catch (BundleException e) {
            throw new MedcadPluginLoaderException(e);
        }
    }

    /**
     * The trackers are opened before any plugin is installed, so services registered during
     * bundle.start are tracked immediately.
     */
    private void installAndStart() {
        bundleContext = framework.getBundleContext();
        activator.start(bundleContext);
        // listFiles returns null when the directory is missing or unreadable; then no plugin is
        // installed and initServices is skipped.
        File[] listOfFiles = new File(jarPluginPath.toString()).listFiles(new JarFileNameFilter());
        if (listOfFiles != null) {
            // With loadByIds true and ids ["a"], "a.jar" passes and "b.jar" is skipped.
            Arrays.stream(listOfFiles).filter(item -> !loadByIds || (loadByIds && ids.stream().anyMatch(id -> item.getName().equals(id + ".jar")))).forEach(item -> {
                try {
                    // The file URI becomes the bundle location, which extractFrontend later reuses
                    // to open the jar.
                    Bundle bundle = bundleContext.installBundle(item.toURI().toString());
                    bundle.start();
                    extractFrontend(bundle);

                    // Must follow bundle.start, since the measurement services only exist once the
                    // bundle has registered them.
                    this.updateMeasurementJsFileLocations(bundle);
                    LOGGER.info("Bundle plugin={} installed", item.getName());
                } catch (BundleException e) {
                    LOGGER.error("Bundle registration failed {}", item.getName(), e);
                } catch (URISyntaxException e) {
                    LOGGER.error("Bundle extraction failed {}", item.getName(), e);
                }
            });
            // Called after the loop so setup runs once over every plugin started in it.
            activator.initServices();
        }

        LOGGER.info("Total installed bundles {}", bundleContext.getBundles().length);
    }

    /**
     * Entries are found recursively under "js"; findEntries returns null when the bundle has none,
     * which ends the loop at once.
     */
    private void extractFrontend(Bundle bundle) throws URISyntaxException {
        Enumeration<URL> bundleResources = bundle.findEntries("js", "*", true);

        while(bundleResources != null && bundleResources.hasMoreElements()) {
            // The bundle location is the file URI passed to installBundle. It is reused, still
            // encoded, to mount the jar as a zip file system.
            URI jarFileUri = new URI("jar:" + bundle.getLocation());

            // The jar is mounted and closed again for each entry.
            try (FileSystem fs = FileSystems.newFileSystem(jarFileUri, Collections.emptyMap())) {
                URL entry = bundleResources.nextElement();
                // An entry file such as "/js/app.js" in a bundle named "p" lands at "<frontend
                // dir>/p/js/app.js".
                Path target = Paths.get(frontendPluginPath + File.separator + bundle.getSymbolicName() + entry.getFile());

                // Parent directories are created as needed, and the copy is skipped if they cannot
                // be made.
                File targetDir = new File(target.getParent().toUri());
                if (targetDir.exists() || targetDir.mkdirs()) {
                    // Without copy options this throws when the target exists. The error is logged
                    // as an IOException, which is why init empties the directory first.
                    Files.copy(fs.getPath(entry.getFile()), target);
                }
            } catch (IOException ex) {
                LOGGER.error("Failed copy plugin frontend {}", bundle.getBundleId(), new MedcadPluginLoaderException(ex));
            }
        }
    }

    /**
     * Rewrites each measurement descriptor's source path relative to the frontend directory's
     * name. For example, "frontend" with bundle "p" and path "js/m.js" becomes
     * "frontend/p/js/m.js" using the platform separator. It prefixes whatever path is already
     * there, so it runs once per installed bundle.
     */
    private void updateMeasurementJsFileLocations(Bundle bundle) {
        ServiceReference<?>[] services = bundle.getRegisteredServices();
        if (services != null) {
            Arrays.stream(services).forEach(item -> {
                // The service is obtained through the plugin's own bundle context.
                Object service = bundle.getBundleContext().getService(item);
                if (service instanceof MeasurementAPI measurementAPI) {
                    MeasurementDescriptor descriptor = measurementAPI.getDescriptor();
                    descriptor.setSourcePath(
                            frontendPluginPath.getFileName() + File.separator + bundle.getSymbolicName() + File.separator + descriptor.getSourcePath()
                    );
                }
            });
        }
    }

    @SuppressWarnings("rawtypes")
    public List<BaseDescriptor> getAllDescriptors() {
        return activator.getDescriptors();
    }

    public Map<String, PluginSubmit> getAllActions() {
        return activator.getEndpointActions();
    }

    public Map<String, PluginSubmitGet> getEndpointActionsGet() {
        return activator.getEndpointActionsGet();
    }

    public Map<String, GetForm> getFormStructureActions() {
        return activator.getFormStructureActions();
    }
}
