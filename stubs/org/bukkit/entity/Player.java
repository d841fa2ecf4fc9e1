// Stand-in for the Bukkit API's Player: a player online on the in-memory server. What the player is
// sent is printed as a console line; sendBlockChange changes this player's view of a block alone.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

public class Player implements Entity, CommandSender {
	private final String name;
	public final boolean op;
	public boolean flying, sneaking, invulnerable;
	public Location location;
	private final Map<String, Material> view = new HashMap<String, Material>();

	public Player(String name, boolean op, Location location) {
		this.name = name;
		this.op = op;
		this.location = location;
	}

	/** A new copy on every call, as Bukkit gives. */
	public Location getLocation() {
		return copy(location);
	}

	private static Location copy(Location l) {
		return new Location(l.getWorld(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
	}

	public World getWorld() {
		return location.getWorld();
	}

	public String getName() {
		return name;
	}

	/** From the yaw, as Minecraft counts it: 0 south, 90 west, 180 north, 270 east. */
	public BlockFace getFacing() {
		BlockFace[] faces = { BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST };
		return faces[Math.floorMod(Math.round(location.getYaw() / 90), 4)];
	}

	public boolean isFlying() {
		return flying;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public boolean isOp() {
		return op;
	}

	/** An op holds the permissions the plugin checks; another player holds none. */
	public boolean hasPermission(String permission) {
		// The name is ignored; Bukkit uses the permission's declared default, op-only when
		// undeclared.
		return op;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print(name, message);
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {
		public void sendMessage(ChatMessageType position, BaseComponent... components) {
			Bukkit.getServer().print(name + " " + position.name().toLowerCase().replace('_', ' '),
					BaseComponent.toPlainText(components));
		}
	}

	public void sendBlockChange(Location loc, BlockData data) {
		String block = (int) Math.floor(loc.getX()) + " " + (int) Math.floor(loc.getY()) + " "
				+ (int) Math.floor(loc.getZ());
		view.put(block, data.getMaterial());
		Bukkit.getServer().print(name + " sees", data.getMaterial() + " at " + block);
	}

	/** The block this player's view shows: what a block change sent it, else the world's block. */
	public Material sees(int x, int y, int z) {
		Material sent = view.get(x + " " + y + " " + z);
		return sent != null ? sent : getWorld().getType(x, y, z);
	}

	/** The other players online within x, y and z blocks of this one. */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<Entity>();
		for (Player other : Bukkit.getOnlinePlayers())
			if (other != this && Math.abs(other.location.getX() - location.getX()) <= x
					&& Math.abs(other.location.getY() - location.getY()) <= y
					&& Math.abs(other.location.getZ() - location.getZ()) <= z)
				near.add(other);
		return near;
	}

	public boolean teleport(Location to) {
		// The player moves even if a listener cancels, where Bukkit stays put and returns false.
		Bukkit.getPluginManager().callEvent(new PlayerTeleportEvent(this, getLocation(), to));
		location = copy(to);
		Bukkit.getServer().print(name + " is teleported", "to " + to.getX() + " " + to.getY() + " " + to.getZ());
		return true;
	}

	public void setInvulnerable(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}
}
