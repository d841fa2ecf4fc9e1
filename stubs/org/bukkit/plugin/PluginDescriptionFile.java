// Stand-in for the Bukkit API's PluginDescriptionFile: what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/**
 * Loads plugin.yml without checks, unlike Bukkit, which rejects a file lacking name or main.
 */
public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(InputStream in) {
		yml = new Yaml().load(in);
	}

	public String getName() {
		return yml.get("name").toString();
	}

	public String getVersion() {
		return yml.get("version").toString();
	}

	public String getMain() {
		return yml.get("main").toString();
	}

	public Set<?> getCommands() {
		return ((Map<?, ?>) yml.get("commands")).keySet();
	}
}
