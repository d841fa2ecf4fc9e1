// The console example: plays the Minecraft server's part on the stand-in server in stubs/ (not a real
// server). It loads the plugin through plugin.yml, then reads lines from standard input until it ends:
//   join NAME [op]          NAME quit            NAME /crawl ARGS...      crawl ARGS... (at the console)
//   NAME sneak              NAME fly             NAME look YAW PITCH      NAME move X Y Z     NAME tp X Y Z
//   NAME die                NAME respawn         NAME bed                 NAME portal
//   set X Y Z MATERIAL      tick N
// What the players and the console are sent is printed, one line each.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.PluginManager;

public class Console {
	public final Server server;

	public Console(File folder, PrintStream out) {
		server = new Server(folder, out);
	}

	public static void main(String[] args) throws Exception {
		Console console = new Console(new File("."), System.out);
		console.server.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
			console.run(line);
		PluginManager plugins = console.server.getPluginManager();
		while (!plugins.plugins.isEmpty())
			plugins.disablePlugin(plugins.plugins.remove(0));
	}

	public void run(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			if (w[0].isEmpty())
				return;
			if (w[0].equals("join")) {
				Player player = new Player(w[1], w.length > 2 && w[2].equals("op"), spawn());
				server.players.add(player);
				// Printed before the event, while a server sends the join message after it.
				server.print("console", w[1] + " joined the game");
				events().callEvent(new PlayerJoinEvent(player));
			} else if (w[0].equals("set")) {
				server.world.setType(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
						Material.valueOf(w[4].toUpperCase()));
			} else if (w[0].equals("tick")) {
				server.scheduler.tick(Integer.parseInt(w[1]));
			} else if (server.getPlayer(w[0]) == null) {
				server.dispatch(server.console, line);
			} else {
				player(server.getPlayer(w[0]), w, line);
			}
		} catch (RuntimeException e) {
			server.print("console", "Could not do \"" + line.trim() + "\": " + e);
		}
	}

	private void player(Player player, String[] w, String line) {
		Location at = player.getLocation();
		if (w[1].startsWith("/")) {
			server.dispatch(player, line.trim().substring(w[0].length()).trim().substring(1));
		} else if (w[1].equals("quit")) {
			events().callEvent(new PlayerQuitEvent(player));
			server.players.remove(player);
			server.print("console", w[0] + " left the game");
		} else if (w[1].equals("sneak")) {
			events().callEvent(new PlayerToggleSneakEvent(player));
			player.sneaking = !player.sneaking;
		} else if (w[1].equals("fly")) {
			// Flight flips with no event, where a server fires PlayerToggleFlightEvent.
			player.flying = !player.flying;
		} else if (w[1].equals("look")) {
			move(player, new Location(at.getWorld(), at.getX(), at.getY(), at.getZ(), Float.parseFloat(w[2]),
					Float.parseFloat(w[3])));
		} else if (w[1].equals("move") || w[1].equals("tp")) {
			Location to = new Location(at.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
					Double.parseDouble(w[4]), at.getYaw(), at.getPitch());
			if (w[1].equals("tp"))
				player.teleport(to);
			else
				move(player, to);
		} else if (w[1].equals("die")) {
			// Only the event fires, and the player keeps their location until respawn.
			events().callEvent(new PlayerDeathEvent(player));
		} else if (w[1].equals("respawn")) {
			player.location = spawn();
			events().callEvent(new PlayerRespawnEvent(player));
		} else if (w[1].equals("bed")) {
			events().callEvent(new PlayerBedEnterEvent(player));
		} else if (w[1].equals("portal")) {
			// Only the event fires, and the player is not moved.
			events().callEvent(new PlayerPortalEvent(player));
		} else {
			throw new IllegalArgumentException("no such action: " + w[1]);
		}
	}

	/** A move puts the player at the new location, then tells the plugin where from and where to. */
	private void move(Player player, Location to) {
		Location from = player.getLocation();
		player.location = to;
		events().callEvent(new PlayerMoveEvent(player, from, player.getLocation()));
	}

	private Location spawn() {
		return new Location(server.world, 0.5, 64, 0.5, 0, 0);
	}

	private PluginManager events() {
		return server.getPluginManager();
	}
}
