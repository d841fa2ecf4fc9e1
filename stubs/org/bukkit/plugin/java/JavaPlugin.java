// Stand-in for the Bukkit API's JavaPlugin and its loader: the plugin's description, data folder and
// config.yml. Not the real API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private static PluginDescriptionFile loading;
	private final PluginDescriptionFile description = loading;
	private final File dataFolder = new File(Bukkit.getServer().folder, "plugins/" + description.getName());
	private final File configFile = new File(dataFolder, "config.yml");
	private FileConfiguration config;
	private boolean enabled;

	/** Reads plugin.yml from the classpath and creates its main class; the description is ready meanwhile. */
	public static JavaPlugin load() throws IOException, ReflectiveOperationException {
		try (InputStream in = JavaPlugin.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			loading = new PluginDescriptionFile(in);
		}
		return (JavaPlugin) Class.forName(loading.getMain()).getDeclaredConstructor().newInstance();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Public here, whereas Bukkit's is protected final.
	 */
	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled)
				onEnable();
			else
				onDisable();
		}
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	/** Reads config.yml from the data folder, with the jar's config.yml as its defaults. */
	public void reloadConfig() {
		config = FileConfiguration.load(configFile);
		config.setDefaults(FileConfiguration.load(getClass().getClassLoader().getResourceAsStream("config.yml")));
	}

	public void saveConfig() {
		getConfig().save(configFile);
	}

	/** Copies the jar's config.yml into the data folder unless a file is there. */
	public void saveDefaultConfig() {
		if (!configFile.exists())
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				dataFolder.mkdirs();
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
	}
}
