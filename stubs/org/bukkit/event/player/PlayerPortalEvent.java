// Stand-in for the Bukkit API's PlayerPortalEvent: the player enters a portal.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerEvent {
	public PlayerPortalEvent(Player player) {
		super(player);
	}
}
