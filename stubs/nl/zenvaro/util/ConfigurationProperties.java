/* Stand-in for the security filter library, which can't be had here. */
package nl.zenvaro.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the library's settings, read from configuration.properties on the class path.
 */
public class ConfigurationProperties {

	private static ConfigurationProperties iInstance = null;

	private Properties iProperties = null;

	/**
	 * Constructor.
	 */
	public ConfigurationProperties(Properties pProperties) {
		iProperties = pProperties;
	}

	/**
	 * Returns the settings, loaded once from configuration.properties on the class path.
	 */
	public static synchronized ConfigurationProperties get() {
		if (iInstance == null) {
			Properties lProperties = new Properties();
			try (InputStream lStream = ConfigurationProperties.class.getResourceAsStream("/configuration.properties")) {
				lProperties.load(lStream);
			} catch (IOException e) {
				throw new IllegalStateException("configuration.properties can't be read", e);
			}
			iInstance = new ConfigurationProperties(lProperties);
		}
		return iInstance;
	}

	/**
	 * Returns the setting of that name, or null.
	 */
	public String get(String pName) {
		return iProperties.getProperty(pName);
	}

	/**
	 * Returns, for the keys pName.&lt;group&gt;.&lt;field&gt;, a Map from group id to a Map of field to value.
	 */
	public Map<String, Map<String, String>> getGroupedCollection(String pName) {
		Map<String, Map<String, String>> lGroups = new HashMap<String, Map<String, String>>();
		for (String lKey : iProperties.stringPropertyNames()) {
			String[] lParts = lKey.split("\\.");
			if (lKey.startsWith(pName + ".") && lParts.length == 3) {
				lGroups.computeIfAbsent(lParts[1], pGroup -> new HashMap<String, String>()).put(lParts[2],
						iProperties.getProperty(lKey));
			}
		}
		return lGroups;
	}
}
