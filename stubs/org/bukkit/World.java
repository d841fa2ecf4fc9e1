// Stand-in for a Minecraft world: flat, solid stone below y=64 and air from y=64 up, unless a block was set.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private final Map<String, Material> blocks = new HashMap<String, Material>();

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Material getType(int x, int y, int z) {
		Material set = blocks.get(x + " " + y + " " + z);
		return set != null ? set : y < 64 ? Material.STONE : Material.AIR;
	}

	public void setType(int x, int y, int z, Material type) {
		blocks.put(x + " " + y + " " + z, type);
	}
}
