// Stand-in for Bukkit's Location, not the real API: a world and the block there.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
	private final World world;
	private final Block block;

	public Location(World world, Block block) {
		this.world = world;
		this.block = block;
	}

	public World getWorld() {
		return world;
	}

	public Block getBlock() {
		return block;
	}

	@Override
	public String toString() {
		return world.getName() + " " + block.getBiome() + " light " + block.getLightFromBlocks();
	}
}
