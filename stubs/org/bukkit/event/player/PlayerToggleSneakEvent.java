// Stand-in for the Bukkit API's PlayerToggleSneakEvent: the player starts or stops sneaking, before the sneaking state flips.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * No isSneaking here.
 */
public class PlayerToggleSneakEvent extends PlayerEvent {
	public PlayerToggleSneakEvent(Player player) {
		super(player);
	}
}
