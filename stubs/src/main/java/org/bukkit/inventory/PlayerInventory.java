// Stand-in for Bukkit's PlayerInventory, not the real API: the four armor slots, empty as null.
package org.bukkit.inventory;

public class PlayerInventory {
	private ItemStack[] armor = new ItemStack[4];

	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	public void setArmorContents(ItemStack[] items) {
		armor = items.clone();
	}
}
