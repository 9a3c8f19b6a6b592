// Stand-in for the Bukkit server API: the item types that the plug-in names.
package org.bukkit;

public enum Material {
	AIR, COMPASS, IRON_BLOCK, WATCH
}
