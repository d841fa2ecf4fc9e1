package me.evmetix.arthed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;

import server.Console;

/** Starts the stand-in server with the plugin loaded from plugin.yml, and types console lines. */
abstract class PluginHarness {
	@TempDir
	File folder;
	/**
	 * Output of every player and the console; run clears it first.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	Console console;
	Crawling plugin;

	Console console() {
		return console = new Console(folder, new PrintStream(out, true));
	}

	void start() throws Exception {
		// Reuses the console. A test wanting a new server over the same folder, as after a
		// restart, sets console to null first.
		plugin = (Crawling) (console == null ? console() : console).server.load();
	}

	/** Runs the lines at the console and returns what they printed. */
	String run(String... lines) {
		out.reset();
		for (String line : lines)
			console.run(line);
		return out.toString();
	}

	Player player(String name) {
		return console.server.getPlayer(name);
	}

	static String where(Location location) {
		return location.getX() + " " + location.getY() + " " + location.getZ();
	}

	File configFile() {
		return new File(folder, "plugins/Crawling/config.yml");
	}

	/** Changes a setting in config.yml, as an admin does, and reloads it from the console. */
	void setting(String key, Object value) {
		// Saved to disk before the reload so the reload reads the new value; its output is dropped
		// by the next run.
		plugin.getConfig().set(key, value);
		plugin.saveConfig();
		run("crawl reload");
	}
}
