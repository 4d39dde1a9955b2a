// Stand-in for Bukkit's Block, not the real API: its biome and the light from blocks.
package org.bukkit.block;

public class Block {
	private final Biome biome;
	private final byte light;

	public Block(Biome biome, byte light) {
		this.biome = biome;
		this.light = light;
	}

	public Biome getBiome() {
		return biome;
	}

	public byte getLightFromBlocks() {
		return light;
	}
}
