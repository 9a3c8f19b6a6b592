// Stand-in for the Bukkit server API: anything that stands in a world.
package org.bukkit.entity;

import org.bukkit.World;

public interface Entity {

	World getWorld();
}
