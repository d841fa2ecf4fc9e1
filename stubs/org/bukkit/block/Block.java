// Stand-in for the Bukkit API's Block: one place in the in-memory world; it reads and writes the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return world.getType(x, y, z);
	}

	public void setType(Material type) {
		world.setType(x, y, z, type);
	}

	/** Air and liquids have nothing to collide with; every other block here is solid. */
	public boolean isPassable() {
		return getType() == Material.AIR || isLiquid();
	}

	public boolean isLiquid() {
		return getType() == Material.WATER || getType() == Material.LAVA;
	}

	public BlockData getBlockData() {
		return getType().createBlockData();
	}

	/**
	 * Drops nothing and is true even on air, unlike Bukkit.
	 */
	public boolean breakNaturally() {
		setType(Material.AIR);
		return true;
	}
}
