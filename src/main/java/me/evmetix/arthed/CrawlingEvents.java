/*
 * Lets a player crawl by keeping a barrier block in the space above their head, shown only on
 * clients and tracked per player in Crawling.pbloc. onSneak starts crawling after a quick double
 * sneak while looking down. It stops crawling when the head space is open, and can pull a sneaking
 * player into a one-block-high tunnel ahead. onMove keeps the barrier over the player's head
 * block, steps crawlers up ledges, pulls them into tunnels and hands off to AutoDisable in liquid
 * or beds. The barrier helpers only send block changes to clients, and removeBarriers reads pbloc,
 * so it must run before that entry is replaced or removed.
 */
package me.evmetix.arthed;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Bed;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/**
 * All state lives in Crawling's static collections, shared with the delayed tasks below, which the
 * scheduler runs on the main thread.
 */
public class CrawlingEvents implements Listener {

	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		// Runs for every mover, crawling or not, re-sending to this player the barriers of
		// crawlers within 100 blocks.
		updateBarriers(e.getPlayer());
		if (Crawling.pbloc.containsKey(e.getPlayer())) {
			Player p = e.getPlayer();
			// to and from are block corners raised one block to head height, so comparing them
			// below detects a change of head block, not movement within a block.
			Location to = e.getTo().getBlock().getLocation().add(0, 1, 0);
			Location from = e.getFrom().getBlock().getLocation().add(0, 1, 0);
			// Once a tunnel-flagged player's head block is open again, the flag is cleared 30
			// ticks later; until then the look-ahead below is skipped.
			if (Crawling.intunnel.contains(p))
				if (p.getLocation().add(0, 1, 0).getBlock().isPassable()) {
					Bukkit.getScheduler().scheduleSyncDelayedTask(Crawling.getPlugin(), new Runnable() {
						@Override
						public void run() {
							Crawling.intunnel.remove(p);
						}
					}, 30L);
				}
			// Crawling ends in liquid or on a bed: AutoDisable.getUp takes over and the rest of
			// the handler is skipped.
			if (p.getLocation().getBlock().isLiquid() || p.getLocation().getBlock().getBlockData() instanceof Bed) {
				AutoDisable.getUp(p);
				return;
			}
			if (!Crawling.intunnel.contains(p)) {
				// Look one block ahead for a one-block-high tunnel opening
				Location pc = p.getLocation().getBlock().getLocation();
				Location g1 = new Location(p.getWorld(), pc.getX(), pc.getY() + 1, pc.getZ());
				Location a1 = new Location(p.getWorld(), pc.getX(), pc.getY(), pc.getZ());
				if (p.getFacing().name().contains("WEST")) {
					g1.subtract(1, 0, 0);
					a1.subtract(1, 0, 0);
				}
				if (p.getFacing().name().contains("NORTH")) {
					g1.subtract(0, 0, 1);
					a1.subtract(0, 0, 1);
				}
				if (p.getFacing().name().contains("EAST")) {
					g1.add(1, 0, 0);
					a1.add(1, 0, 0);
				}
				if (p.getFacing().name().contains("SOUTH")) {
					g1.add(0, 0, 1);
					a1.add(0, 0, 1);
				}
				// A tunnel ahead means the faced neighbour is solid at head height (g1), open at
				// foot level (a1) and has a solid floor (a3).
				Location a3 = new Location(p.getWorld(), a1.getX(), a1.getY() - 1, a1.getZ());
				if (!g1.getBlock().isPassable() && a1.getBlock().isPassable() && !a3.getBlock().isPassable()) {
					if (p.getFacing().name().contains("NORTH")) {
						// The pull only happens near the edge facing the tunnel: facing north in
						// block z=10, z=10.3 is below 10.45 and triggers, while z=10.6 does not.
						// East and south use 0.55 the other way. Adding p to intunnel stops repeat
						// pulls.
						if (p.getLocation().getZ() < p.getLocation().getBlock().getLocation().getZ() + 0.45) {
							crawling(p);
							Crawling.intunnel.add(p);
						}
					}
					if (p.getFacing().name().contains("SOUTH")) {
						if (p.getLocation().getZ() > p.getLocation().getBlock().getLocation().getZ() + 0.55) {
							crawling(p);
							Crawling.intunnel.add(p);
						}
					}
					if (p.getFacing().name().contains("WEST")) {
						if (p.getLocation().getX() < p.getLocation().getBlock().getLocation().getX() + 0.45) {
							crawling(p);
							Crawling.intunnel.add(p);
						}
					}
					if (p.getFacing().name().contains("EAST")) {
						if (p.getLocation().getX() > p.getLocation().getBlock().getLocation().getX() + 0.55) {
							crawling(p);
							Crawling.intunnel.add(p);
						}
					}
				}
			}
			// Moving upwards while crawling: try to step onto the block in front
			if (e.getTo().getY() > e.getFrom().getY()) {
				// The target keeps yaw and pitch, is one block higher, and only its x or z is
				// moved. from is the old head-block corner, so facing west in block x=5 the target
				// is x=4.8, 0.2 into the western block. East and south first require the player
				// past 0.45 within the block, then target the neighbour's near edge.
				Location bloc = new Location(p.getWorld(), p.getLocation().getX(), p.getLocation().getY() + 1,
						p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
				if (p.getFacing().name().contains("WEST")) {
					bloc.setX(from.getX() - 0.2);
				} else {
					if (p.getFacing().name().contains("NORTH")) {
						bloc.setZ(from.getZ() - 0.15);
					} else {
						if (p.getFacing().name().contains("EAST")) {
							if (bloc.getX() < from.getX() + 0.45)
								return;
							bloc.setX(from.getX() + 1);
						} else {
							if (p.getFacing().name().contains("SOUTH")) {
								if (bloc.getZ() < from.getZ() + 0.45)
									return;
								bloc.setZ(from.getZ() + 1);
							}
						}
					}
				}
				// Steps up only onto an open block with a solid block under it, and only if the
				// current head block is open. After the teleport the barrier moves to the new head
				// block.
				if (bloc.getBlock().isPassable() && !new Location(bloc.getWorld(), bloc.getX(), bloc.getY() - 1, bloc.getZ()).getBlock().isPassable()) {
					Block bl = p.getLocation().add(0, 1, 0).getBlock();
					if (bl.isPassable()) {
						p.teleport(bloc);
						removeBarriers(p);
						if (p.getLocation().add(0, 1, 0).getBlock().isPassable()) {
							Crawling.pbloc.put(p, p.getLocation().add(0, 1, 0).getBlock() );
							addBarriers(p, p.getLocation().add(0, 1, 0));
							return;
						}
					}
				}
			}
			// Block position changed: move the barrier above the player
			if (from.getX() != to.getX() || from.getZ() != to.getZ() || from.getY() != to.getY()) {
				removeBarriers(p);
				// pbloc follows the head block even when it is solid, so the player stays
				// registered as crawling under a real ceiling; a barrier is only sent over an open
				// block.
				Crawling.pbloc.put(p, to.getBlock());
				if (to.getBlock().isPassable())
					addBarriers(p, to);
			}
		}
	}

	@EventHandler
	public void onSneak(PlayerToggleSneakEvent e) {
		if (Crawling.Enabled) {
			Player p = e.getPlayer();
			if (Crawling.UsePermissions)
				if (!p.hasPermission("crawl.player"))
					return;
			if (p.isFlying())
				return;
			// A crawler who sneaks stops crawling only if the head block is open. Otherwise a deny
			// message is shown and the checks below still run.
			if (Crawling.pbloc.containsKey(p)) {
				Location loc = p.getLocation();
				loc.add(0, 1, 0);
				if (loc.getBlock().isPassable()) {
					removeBarriers(p);
					Crawling.pbloc.remove(p);
					p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(
							ChatColor.translateAlternateColorCodes('&', Crawling.ActionBarMessageOff)));
					return;
				} else {
					p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(
							ChatColor.translateAlternateColorCodes('&', Crawling.ActionBarMessageDeny)));
				}
			}
			// Players whose names are in coff skip the sneak tunnel check.
			if (!Crawling.coff.contains(e.getPlayer().getName())) {
				if (!p.isSneaking()) {
					// Check for a tunnel two blocks deep in front of the player
					Location pc = p.getLocation().getBlock().getLocation();
					Location g1 = new Location(p.getWorld(), pc.getX(), pc.getY() + 1, pc.getZ());
					Location g2 = new Location(p.getWorld(), pc.getX(), pc.getY() + 1, pc.getZ());
					Location a1 = new Location(p.getWorld(), pc.getX(), pc.getY(), pc.getZ());
					Location a2 = new Location(p.getWorld(), pc.getX(), pc.getY(), pc.getZ());
					if (p.getFacing().name().contains("WEST")) {
						g1.subtract(1, 0, 0);
						g2.subtract(2, 0, 0);
						a1.subtract(1, 0, 0);
						a2.subtract(2, 0, 0);
					}
					if (p.getFacing().name().contains("NORTH")) {
						g1.subtract(0, 0, 1);
						g2.subtract(0, 0, 2);
						a1.subtract(0, 0, 1);
						a2.subtract(0, 0, 2);
					}
					if (p.getFacing().name().contains("EAST")) {
						g1.add(1, 0, 0);
						g2.add(2, 0, 0);
						a1.add(1, 0, 0);
						a2.add(2, 0, 0);
					}
					if (p.getFacing().name().contains("SOUTH")) {
						g1.add(0, 0, 1);
						g2.add(0, 0, 2);
						a1.add(0, 0, 1);
						a2.add(0, 0, 2);
					}
					Location a3 = new Location(p.getWorld(), a1.getX(), a1.getY() - 1, a1.getZ());
					Location a4 = new Location(p.getWorld(), a2.getX(), a2.getY() - 1, a2.getZ());
					// Needs a tunnel two blocks long: both head-height blocks ahead solid, both
					// foot-level blocks open and both floors solid. crawling runs 5 ticks later
					// only if the name is still in plist; the else branch removes it, so a second
					// toggle within those ticks cancels the pull.
					if (!g1.getBlock().isPassable() && !g2.getBlock().isPassable() && a1.getBlock().isPassable()
							&& a2.getBlock().isPassable() && !a3.getBlock().isPassable()
							&& !a4.getBlock().isPassable()) {
						Crawling.plist.add(p.getName());
						Bukkit.getScheduler().scheduleSyncDelayedTask(Crawling.getPlugin(), new Runnable() {
							@Override
							public void run() {
								if (Crawling.plist.contains(p.getName())) {
									crawling(p);
								} else {
									return;
								}

							}
						}, 5L);
					}
				} else {
					if (Crawling.plist.contains(p.getName()))
						Crawling.plist.remove(p.getName());
				}
			}
			// Double sneak while looking down toggles crawling on
			if (!Crawling.pbloc.containsKey(p))
				if (p.isSneaking()) {
					if (p.getLocation().getBlock().isLiquid() || p.getLocation().getBlock().getBlockData() instanceof Bed)
						return;
					// A pitch of 80 or more means looking almost straight down.
					if (p.getLocation().getPitch() >= 80) {
						if (Crawling.DoubleSneakToCrawl) {
							// The first qualifying toggle puts p in sneak1 for 10 ticks. A second
							// toggle inside that window adds sneak2, and 10 ticks later starts
							// crawling if both are still set. A third toggle before then clears
							// both and cancels.
							if (Crawling.sneak2.contains(p)) {
								Crawling.sneak2.remove(p);
								Crawling.sneak1.remove(p);
								return;
							} else {
								if (!Crawling.sneak2.contains(p) && Crawling.sneak1.contains(p)) {
									Crawling.sneak2.add(p);
									Bukkit.getScheduler().scheduleSyncDelayedTask(Crawling.getPlugin(),
											new Runnable() {
												@Override
												public void run() {
													if (Crawling.sneak2.contains(p) && Crawling.sneak1.contains(p)
															&& !Crawling.pbloc.containsKey(p)) {
														Crawling.sneak1.remove(p);
														Crawling.sneak2.remove(p);
														Location loc = p.getLocation();
														loc.add(0, 1, 0);
														// Crawling starts by sending the barrier over the
														// head block and recording that block in pbloc.
														addBarriers(p, loc);
														Crawling.pbloc.put(p, loc.getBlock());
														p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent
																.fromLegacyText(ChatColor.translateAlternateColorCodes(
																		'&', Crawling.ActionBarMessageOn)));
													}
												}
											}, 10L);
								} else {
									if (!Crawling.sneak1.contains(p) && !Crawling.sneak2.contains(p)) {
										Crawling.sneak1.add(p);
										Bukkit.getScheduler().scheduleSyncDelayedTask(Crawling.getPlugin(),
												new Runnable() {
													@Override
													public void run() {
														if (!Crawling.sneak2.contains(p))
															Crawling.sneak1.remove(p);
													}
												}, 10L);
									}
								}
							}
						}
					}
				}
		}
	}

	/**
	 * Moves p into the tunnel block it faces. If the block above p's own block is a semiblock, p
	 * is only centred in its block. Otherwise p moves only once close enough to the faced edge:
	 * facing east in block x=5, x=5.6 passes the 5.45 check and p goes to x=6, or to 6.4 when the
	 * head block there is a semiblock.
	 */
	public void crawling(Player p) {
		Location loc = p.getLocation().getBlock().getLocation();
		if (Crawling.semiblocks
				.contains(new Location(loc.getWorld(), loc.getX(), loc.getY() + 1, loc.getZ()).getBlock().getType())) {
			p.teleport(new Location(loc.getWorld(), loc.getX() + 0.5, loc.getY(), loc.getZ() + 0.5,
					p.getLocation().getYaw(), p.getLocation().getPitch()));
			return;
		}
		Location bloc = new Location(p.getWorld(), p.getLocation().getX(), p.getLocation().getY(),
				p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch());
		// Facing west in block x=5, x must be at most 5.65. The target is x=5, the block's west
		// edge, or 4.6 when the head block to the west is a semiblock.
		if (p.getFacing().name().contains("WEST")) {
			if (bloc.getX() > loc.getX() + 0.65) {
				return;
			}
			bloc.setX(loc.getX());
			// When the head block ahead is a semiblock, the target shifts 0.4 further into that
			// block, as it does facing east and south.
			if (Crawling.semiblocks.contains(
					new Location(bloc.getWorld(), bloc.getX() - 1, bloc.getY() + 1, bloc.getZ()).getBlock().getType()))
				bloc.setX(loc.getX() - 0.4);
		} else {
			if (p.getFacing().name().contains("NORTH")) {
				// North mirrors west, with 0.66 as the limit instead of 0.65.
				if (bloc.getZ() > loc.getZ() + 0.66) {
					return;
				}
				bloc.setZ(loc.getZ());
				if (Crawling.semiblocks.contains(
						new Location(bloc.getWorld(), bloc.getX(), bloc.getY() + 1, bloc.getZ() - 1).getBlock().getType()))
					bloc.setZ(loc.getZ() - 0.4);
			} else {
				if (p.getFacing().name().contains("EAST")) {
					if (bloc.getX() < loc.getX() + 0.45) {
						return;
					}
					bloc.setX(loc.getX() + 1);
					if (Crawling.semiblocks.contains(new Location(bloc.getWorld(), bloc.getX(), bloc.getY() + 1, bloc.getZ())
							.getBlock().getType()))
						bloc.setX(bloc.getX() + 0.4);
				} else {
					if (p.getFacing().name().contains("SOUTH")) {
						if (bloc.getZ() < loc.getZ() + 0.45) {
							return;
						}
						bloc.setZ(loc.getZ() + 1);
						if (Crawling.semiblocks.contains(new Location(bloc.getWorld(), bloc.getX(), bloc.getY() + 1, bloc.getZ())
								.getBlock().getType()))
							bloc.setZ(bloc.getZ() + 0.4);
					}
				}
			}
		}
		// Brief invulnerability so the teleport into the tunnel doesn't cause suffocation damage
		p.setInvulnerable(true);
		p.teleport(bloc);
		// Invulnerability is lifted 5 ticks after the teleport.
		Bukkit.getScheduler().scheduleSyncDelayedTask(Crawling.getPlugin(), new Runnable() {
			@Override
			public void run() {
				p.setInvulnerable(false);
			}
		}, 5L);
	}

	/**
	 * Sends a barrier at loc to p and to every player within 100 blocks on each axis. Only the
	 * clients' view changes; the server block stays as it was.
	 */
	public static void addBarriers(Player p, Location loc) {
		p.sendBlockChange(loc, Material.BARRIER.createBlockData());
		for (Entity e : p.getNearbyEntities(100, 100, 100))
			if (e instanceof Player) {
				Player np = (Player) e;
				np.sendBlockChange(loc, Material.BARRIER.createBlockData());
			}
	}

	/**
	 * Shows p the barriers of nearby crawlers, skipping any crawler whose pbloc block is no longer
	 * open.
	 */
	public static void updateBarriers(Player p) {
		for (Entity e : p.getNearbyEntities(100, 100, 100))
			if (e instanceof Player) {
				Player np = (Player) e;
				if (Crawling.pbloc.containsKey(np))
					if (Crawling.pbloc.get(np).isPassable())
						p.sendBlockChange(Crawling.pbloc.get(np).getLocation(), Material.BARRIER.createBlockData());
			}
	}

	/**
	 * Sends the real block data at p's pbloc location to p and nearby players. p must be in pbloc,
	 * so call this before removing or replacing that entry.
	 */
	public static void removeBarriers(Player p) {
		p.sendBlockChange(Crawling.pbloc.get(p).getLocation(), Crawling.pbloc.get(p).getBlockData());
		for (Entity e : p.getNearbyEntities(100, 100, 100))
			if (e instanceof Player) {
				Player np = (Player) e;
				np.sendBlockChange(Crawling.pbloc.get(p).getLocation(), Crawling.pbloc.get(p).getBlockData());
			}
	}

}
