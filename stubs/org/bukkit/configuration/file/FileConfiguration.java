// Stand-in for the Bukkit API's FileConfiguration: a YAML file's top-level keys, read and written
// with SnakeYAML. A key the file lacks reads from the defaults, else as false, null or an empty list.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
	private FileConfiguration defaults;

	private FileConfiguration(Map<String, Object> values) {
		this.values = values != null ? values : new LinkedHashMap<String, Object>();
	}

	public static FileConfiguration load(File file) {
		try {
			return load(file.exists() ? new FileInputStream(file) : null);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the YAML and closes the stream; no stream reads as an empty file. */
	public static FileConfiguration load(InputStream in) {
		if (in == null)
			return new FileConfiguration(null);
		try (InputStream closing = in) {
			return new FileConfiguration(new Yaml().<Map<String, Object>>load(in));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Where this file lacks a key, the getters answer from these; saving writes this file's own keys. */
	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	private Object get(String path) {
		return values.containsKey(path) || defaults == null ? values.get(path) : defaults.get(path);
	}

	/** Whether the file itself sets the key; the defaults are not asked. */
	public boolean isSet(String path) {
		return values.containsKey(path);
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
		return Boolean.TRUE.equals(get(path));
	}

	public boolean isBoolean(String path) {
		return get(path) instanceof Boolean;
	}

	public String getString(String path) {
		Object value = get(path);
		return value != null ? value.toString() : null;
	}

	/** A new list, which the caller may change. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		// Every item, a null or a map too, becomes text; Bukkit keeps only strings and primitive
		// wrappers.
		if (get(path) instanceof List)
			for (Object item : (List<?>) get(path))
				list.add(String.valueOf(item));
		return list;
	}

	/**
	 * A null value stays as a key here, whereas Bukkit removes the key.
	 */
	public void set(String path, Object value) {
		values.put(path, value);
	}
}
