// Stand-in for the Bukkit API's FileConfiguration: a YAML file's top-level keys, read and written
// with SnakeYAML. A missing key reads as false, null or an empty list.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values;

	private FileConfiguration(Map<String, Object> values) {
		this.values = values != null ? values : new LinkedHashMap<String, Object>();
	}

	public static FileConfiguration load(File file) {
		if (!file.exists())
			return new FileConfiguration(null);
		try (InputStream in = new FileInputStream(file)) {
			return new FileConfiguration(new Yaml().<Map<String, Object>>load(in));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void save(File file) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file)) {
			new Yaml(options).dump(values, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(values.get(path));
	}

	public boolean isBoolean(String path) {
		return values.get(path) instanceof Boolean;
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value != null ? value.toString() : null;
	}

	/** A new list, which the caller may change. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		if (values.get(path) instanceof List)
			for (Object item : (List<?>) values.get(path))
				list.add(String.valueOf(item));
		return list;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}
}
