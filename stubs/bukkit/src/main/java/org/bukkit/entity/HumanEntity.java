// Stand-in for the Bukkit server API: an entity that has an inventory.
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
