// Stand-in for the Bukkit API's PlayerTeleportEvent: the player is about to be teleported.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
	public PlayerTeleportEvent(Player player, Location from, Location to) {
		super(player, from, to);
	}
}
