// Stand-in for the Bukkit server API: an inventory with a title and numbered slots.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.StringJoiner;

import org.bukkit.Material;

public class Inventory {

	private final String name;
	private final ItemStack[] items;

	public Inventory(String name, int size) {
		this.name = name;
		this.items = new ItemStack[size];
	}

	public String getName() {
		return name;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	/** Puts contents into the first slots and empties the others. */
	public void setContents(ItemStack[] contents) {
		clear();
		System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length));
	}

	public void clear() {
		Arrays.fill(items, null);
	}

	/** The title and each slot that holds something. */
	@Override
	public String toString() {
		StringJoiner text = new StringJoiner(",", name + ":", "");
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot] != null && items[slot].getType() != Material.AIR) {
				text.add(" " + slot + " " + items[slot]);
			}
		}
		return text.toString();
	}
}
