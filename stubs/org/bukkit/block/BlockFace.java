// Stand-in for the Bukkit API's BlockFace: the four directions a player faces.
package org.bukkit.block;

public enum BlockFace {
	/**
	 * Bukkit also has UP, DOWN and diagonals.
	 */
	NORTH, EAST, SOUTH, WEST
}
