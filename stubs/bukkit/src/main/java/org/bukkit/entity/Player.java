// Stand-in for the Bukkit server API: a player on the stand-in server; what it is sent is printed as [NAME] text.
package org.bukkit.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

/**
 * Unlike Bukkit's interface, a class whose sends are printed and whose hiding, health and list
 * name are only recorded.
 */
public class Player implements HumanEntity, CommandSender {

	private final String name;
	private Location location;
	private final PlayerInventory inventory = new PlayerInventory();
	private Inventory openInventory;
	private final Set<Player> hidden = new LinkedHashSet<>();
	private String listName;
	private double health = 20;
	private int foodLevel = 20;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
		this.listName = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public boolean isOnline() {
		return getServer().getOnlinePlayers().contains(this);
	}

	public boolean hasPermission(String permission) {
		// Ignores the permission and checks operator status, unlike Bukkit.
		return getServer().isOp(name);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
	}

	/** Moves the player; a change of world fires PlayerChangedWorldEvent. */
	public boolean teleport(Location to) {
		World from = getWorld();
		location = new Location(to.getWorld(), to.getX(), to.getY(), to.getZ());
		if (from != to.getWorld()) {
			getServer().getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
		}
		return true;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * Empty; Bukkit resends the inventory.
	 */
	public void updateInventory() {
	}

	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
		System.out.println(name + " opens " + inventory);
	}

	public void closeInventory() {
		openInventory = null;
	}

	public void hidePlayer(Player player) {
		hidden.add(player);
	}

	public void showPlayer(Player player) {
		hidden.remove(player);
	}

	public void setPlayerListName(String name) {
		listName = name;
	}

	/**
	 * No range check; Bukkit throws outside zero to the maximum.
	 */
	public void setHealth(double health) {
		this.health = health;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	@Override
	public String toString() {
		return name;
	}

	/** The player's line of the console's status. */
	public String status() {
		return "player " + name + ": " + location + ", health " + health + ", food " + foodLevel + ", list name " + listName
				+ ", open " + (openInventory == null ? "nothing" : openInventory.getName()) + ", hides " + hidden + "\n  " + inventory;
	}
}
