// Stand-in for Bukkit's Material, not the real API: a few foods, a milk bucket and leather armor.
package org.bukkit;

public enum Material {
	APPLE, BREAD, COOKED_BEEF, MILK_BUCKET, LEATHER_BOOTS, LEATHER_LEGGINGS, LEATHER_CHESTPLATE, LEATHER_HELMET;

	/** The foods come first; a milk bucket is consumed but not eaten. */
	public boolean isEdible() {
		return compareTo(MILK_BUCKET) < 0;
	}
}
