// Stand-in for a Minecraft 1.14 server with the Bukkit API: one flat world, the players online, the
// plugin, events, a scheduler and a console, all in memory. Not the real server.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	public final File folder;
	private final PrintStream out;
	public String version = "git-StandIn (MC: 1.14.4)";
	public final World world = new World();
	public final List<Player> players = new ArrayList<Player>();
	public final ConsoleCommandSender console = new ConsoleCommandSender();
	public final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();

	/** Makes the server in folder (plugins/ goes below it) and makes it the one Bukkit answers for. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Loads the plugin that plugin.yml on the classpath names, and enables it. */
	public JavaPlugin load() throws Exception {
		JavaPlugin plugin = JavaPlugin.load();
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	/** A command line as typed, without its slash: goes to the enabled plugin that names the command. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		for (JavaPlugin plugin : pluginManager.plugins)
			if (plugin.isEnabled() && plugin.getDescription().getCommands().contains(words[0].toLowerCase())) {
				// The result is dropped, where Bukkit sends the command's usage on false.
				plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0],
						Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	/**
	 * An exact, case-sensitive name; Bukkit also matches a name prefix.
	 */
	public Player getPlayer(String name) {
		for (Player player : players)
			if (player.getName().equals(name))
				return player;
		return null;
	}

	/** What someone is sent, as a line on the console: "[to] text", colour codes left out. */
	public synchronized void print(String to, String text) {
		out.println("[" + to + "] " + text.replaceAll("\u00a7.", ""));
	}
}
