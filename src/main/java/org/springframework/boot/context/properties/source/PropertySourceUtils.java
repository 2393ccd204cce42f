/*
 * Lists the names of PACS plugin configuration entries in a Spring environment, taken either from
 * application properties or from operating system environment variables. Property names are
 * matched by their dotted prefix and gathered into an insertion-ordered set. They come first from
 * the configurationProperties source directly and, only if that yields nothing, from the sources
 * it wraps, reached by reflection. Environment variable names are matched by the underscored form.
 * Both public methods cast the environment to StandardEnvironment.
 */
package org.springframework.boot.context.properties.source;

import com.ellerel.meddream.exception.UncheckedException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;

public final class PropertySourceUtils {
	/**
	 * Underscore form of the marker, searched for inside environment variable names.
	 */
	public static final String COM_ELLEREL_MEDDREAM_PACS_CONFIGURATIONS = "COM_ELLEREL_MEDDREAM_PACS_CONFIGURATIONS_";

	private static final String COM_ELLEREL_MEDDREAM_PACS_CONFIGURATIONS_PROPERTIES = "com.ellerel.meddream.pacs.configurations";

	private PropertySourceUtils() {
	}

	/**
	 * Returns list of PACS Plugins provided by properties of the application
	 */
	public static List<String> getPropertiesPluginConfigurations(Environment environment) {
		// The LinkedHashSet drops a name seen twice, such as one returned both by getPropertyNames
		// and as a map key, and keeps first-seen order.
		Set<String> ret = new LinkedHashSet<>();
		// Throws UncheckedException when no configurationProperties source exists, and a
		// ClassCastException when the environment is not a StandardEnvironment.
		PropertySource<?> configurationProperties = ((StandardEnvironment) environment).getPropertySources().stream()
				.filter(p -> "configurationProperties".equals(p.getName()))
				.findFirst()
				.orElseThrow(() -> new UncheckedException("Property 'configurationProperties' not found in environment"));

		collectMatchingPropertyNames(configurationProperties, ret);
		// The reflective nested lookup runs only when the top-level source gave no match.
		if (ret.isEmpty()) {
			collectFromNestedConfigurationSources(configurationProperties, ret);
		}
		return new ArrayList<>(ret);
	}

	/**
	 * Returns list of PACS Plugins provided by environment variables of the application
	 */
	public static List<String> getEnvironmentPluginConfigurations(Environment environment) {
		List<String>  ret = new ArrayList<>();

		Optional<PropertySource<?>> environmentProperties = ((StandardEnvironment) environment).getPropertySources().stream()
				.filter(p -> "systemEnvironment".equals(p.getName()))
				.findFirst();

		// With no systemEnvironment source the result is an empty list. The source is cast to a
		// Map, and the test is contains rather than a prefix, so a key holding the marker anywhere
		// matches.
		if (environmentProperties.isPresent()) {
			((Map<?, ?>) environmentProperties.get().getSource()).keySet().iterator().forEachRemaining(k -> {
				if (((String) k).contains(COM_ELLEREL_MEDDREAM_PACS_CONFIGURATIONS)) {
					ret.add((String) k);
				}
			});
		}

		return ret;
	}

	/**
	 * Reads names in two ways, through the enumerable property names and through the keys of a Map
	 * source. Duplicates between the two are left to the caller's collection to drop.
	 */
	private static void collectMatchingPropertyNames(PropertySource<?> propertySource, Collection<String> ret) {
		if (propertySource instanceof EnumerablePropertySource<?> enumerablePropertySource) {
			for (String propertyName : enumerablePropertySource.getPropertyNames()) {
				addIfPluginConfiguration(ret, propertyName);
			}
		}
		if (propertySource.getSource() instanceof Map<?, ?> map) {
			for (Object key : map.keySet()) {
				if (key instanceof String propertyName) {
					addIfPluginConfiguration(ret, propertyName);
				}
			}
		}
	}

	/**
	 * Reflectively calls getSource and, when the result is iterable, takes each element's
	 * underlying source and collects from it if it is a PropertySource. Elements without one yield
	 * null and are skipped. Any reflective failure, including an exception thrown by getSource
	 * itself, ends the scan quietly and keeps whatever was collected so far.
	 */
	private static void collectFromNestedConfigurationSources(PropertySource<?> propertySource, Collection<String> ret) {
		try {
			Method getSource = propertySource.getClass().getMethod("getSource");
			Object nestedSource = getSource.invoke(propertySource);
			if (!(nestedSource instanceof Iterable<?> iterable)) {
				return;
			}

			for (Object item : iterable) {
				Object underlyingSource = extractUnderlyingSource(item);
				if (underlyingSource instanceof PropertySource<?> nestedPropertySource) {
					collectMatchingPropertyNames(nestedPropertySource, ret);
				} else if (underlyingSource instanceof MapPropertySource mapPropertySource) {
					collectMatchingPropertyNames(mapPropertySource, ret);
				}
			}
		} catch (ReflectiveOperationException ignored) {
			// nested sources are optional; nothing is collected when they cannot be accessed
		}
	}

	/**
	 * Returns null when the object has no public getUnderlyingSource method or the call fails.
	 */
	private static Object extractUnderlyingSource(Object configurationPropertySource) {
		try {
			Method getUnderlyingSource = configurationPropertySource.getClass().getMethod("getUnderlyingSource");
			return getUnderlyingSource.invoke(configurationPropertySource);
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	private static void addIfPluginConfiguration(Collection<String> ret, String propertyName) {
		// A plain prefix test, so both "com.ellerel.meddream.pacs.configurations[0].x" and
		// "com.ellerel.meddream.pacs.configurationsX" match.
		if (propertyName.startsWith(COM_ELLEREL_MEDDREAM_PACS_CONFIGURATIONS_PROPERTIES)) {
			ret.add(propertyName);
		}
	}
}
