// Stand-in for the Bukkit server API: an entity, such as a creeper, explodes.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event {

	private final Location location;

	public EntityExplodeEvent(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
