// Stand-in for Bukkit's Biome, not the real API: the nine cold biomes and a few others.
package org.bukkit.block;

public enum Biome {
	TAIGA_COLD, TAIGA_COLD_HILLS, MUTATED_TAIGA_COLD, FROZEN_OCEAN, FROZEN_RIVER, ICE_FLATS, MUTATED_ICE_FLATS,
	ICE_MOUNTAINS, COLD_BEACH, PLAINS, FOREST, DESERT, TAIGA
}
