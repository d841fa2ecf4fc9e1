// Stand-in for the Bukkit API's Bed: the block data of a bed.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Bed extends BlockData {
}
