// Stand-in for the Bukkit server API: a world, its clock, weather and game rules.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.Player;

public class World {

	private final String name;
	private final Map<String, String> gameRules = new TreeMap<>();
	private long time;
	private boolean storm;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Location getSpawnLocation() {
		// Fixed here; Bukkit keeps each world's own spawn.
		return new Location(this, 0, 64, 0);
	}

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<>();
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (player.getWorld() == this) {
				players.add(player);
			}
		}
		return players;
	}

	/**
	 * Takes any rule; Bukkit returns false for unknown ones.
	 */
	public boolean setGameRuleValue(String rule, String value) {
		gameRules.put(rule, value);
		return true;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setStorm(boolean storm) {
		this.storm = storm;
	}

	@Override
	public String toString() {
		return "world " + name + ": time " + time + ", storm " + storm + ", rules " + gameRules + ", players " + getPlayers();
	}
}
