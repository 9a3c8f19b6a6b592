/*
 * Runs a lobby system as a Bukkit listener. A named compass opens a 27-slot chest menu with one
 * iron block per world in main.worlds, and clicking a block records the choice in player.yml and
 * teleports the player to coordinates from world.yml or to the world's own spawn. Protection
 * handlers cancel drops, building, damage, hunger, explosions, beds and bucket fills inside those
 * worlds when the matching config boolean is true. Chat is delivered per world, and joins and
 * world changes swap inventories through player.yml and hide players who are in other worlds.
 */
package me.agent117.lobby;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Lobby implements Listener {
	
	/**
	 * player.yml is loaded once, when the listener is constructed; cfg is then shared by menu
	 * clicks, joins and world changes, and each of them saves the whole file back after writing to
	 * it.
	 */
	File playerFile = new File("plugins/Lobbys", "player.yml");
	FileConfiguration cfg = YamlConfiguration.loadConfiguration(playerFile);
	/**
	 * The compass display name is main.prefix with its square brackets removed; onClick recognises
	 * the compass by this name (ignoring case) together with the lore line.
	 */
	String name = main.prefix.replace("[", "").replace("]", "");
	String lore = "Select a Lobby!";
	Material item_material = Material.COMPASS;
	/**
	 * When true, joins and lobby entries also put a second menu item, a watch, into hotbar slot 2.
	 */
	public static boolean lm = false;
	ItemStack item = new ItemStack(item_material);
	/**
	 * Rebuilt from scratch each time the compass is used, so it holds the most recently built
	 * menu.
	 */
	public Inventory Inv = null;
	public static Plugin plugin;
	
	HashMap<String, ItemStack[]> Inventory = new HashMap<>();
	/**
	 * Reassigned on every restore in onWorldChange to hold the rebuilt inventory contents.
	 */
	ItemStack[] items;
	
	/**
	 * Stores the plugin in a static field so the handlers can read its config, and builds the
	 * compass meta once; onJoin and onWorldChange hand out this same item.
	 */
	public Lobby(Plugin p) {
		plugin = p;
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		ArrayList<String> i = new ArrayList<>();
		i.add(lore);
		meta.setLore(i);
		item.setItemMeta(meta);
	}
	
	@EventHandler
	public void onClick(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// Without this check an empty hand would fail at getType.
		if (event.getItem() == null) return;
		if (event.getItem().getType() != item_material) return;
		if (name.equalsIgnoreCase(event.getItem().getItemMeta().getDisplayName()) && event.getItem().getItemMeta().getLore().contains(lore)) {
			// Any left or right click, on a block or in the air, opens the menu; only physical
			// actions such as stepping on plates fall through.
			if (((event.getAction() == Action.RIGHT_CLICK_BLOCK) | (event.getAction() == Action.RIGHT_CLICK_AIR)) | ((event.getAction() == Action.LEFT_CLICK_BLOCK) | (event.getAction() == Action.LEFT_CLICK_AIR))) {
				Inv = player.getServer().createInventory(null, 27, "Lobbys");
				// wa is both the stack amount and the 1-based slot: the third world gets an iron
				// block of amount 3 in slot index 2.
				int wa = 1;
				for (World w : main.worlds) {
					ItemStack item = new ItemStack(Material.IRON_BLOCK);
					ItemMeta meta = item.getItemMeta();
					item.setAmount(wa);
					meta.setDisplayName(w.getName());
					ArrayList<String> i = new ArrayList<>();
					// The lore shows how many players are in the world at the moment the menu is
					// built.
					i.add(Bukkit.getWorld(w.getName()).getPlayers().size() + " Player");
					meta.setLore(i);
					item.setItemMeta(meta);
					Inv.setItem(wa - 1, item);
					wa++;
				}
				player.openInventory(Inv);
			}
		}
	}
	
	@EventHandler
	public void onInvClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		// The menu is recognised only by its title, compared ignoring case; every click inside it
		// is cancelled so the icons cannot be taken out.
		if (event.getInventory().getName().equalsIgnoreCase("Lobbys")) {
			event.setCancelled(true);
			if (event.getCurrentItem() == null) return;
			if (event.getCurrentItem().getType() != Material.IRON_BLOCK) return;
			if (!main.worlds.isEmpty()) {
				for (World w : main.worlds) {
					// The target world is found by matching the clicked block's display name
					// against each world name.
					if (w.getName().equalsIgnoreCase(event.getCurrentItem().getItemMeta().getDisplayName())) {
						player.closeInventory();
						player.sendMessage(main.prefix + "You are now in " + w.getName());
						cfg.set("Lobby." + player.getName() + ".LastWorld", w.getName());
						try {
							cfg.save(playerFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
						player.getLocation().setWorld(w);
						
						File worldFile = new File("plugins/Lobbys", "world.yml");
						FileConfiguration worldCfg = YamlConfiguration.loadConfiguration(worldFile);
						
						// The presence of a Y entry decides whether stored coordinates are used; X
						// and Z are then read with getDouble, which yields 0.0 for a missing key.
						String spawnY = worldCfg.getString("Lobby." + w.getName() + ".Y");
						if (spawnY == null || spawnY.isEmpty()) {
							player.teleport(Bukkit.getWorld(w.getName()).getSpawnLocation());
						} else {
						
							player.teleport(new Location(w, worldCfg.getDouble("Lobby." + w.getName() + ".X"), worldCfg.getDouble("Lobby." + w.getName() + ".Y"), worldCfg.getDouble("Lobby." + w.getName() + ".Z")));
						}
					}
				}
			} else {
				player.sendMessage(main.prefix + "No worlds selected! Use: /lobby help for all Commands!");
				return;
			}
		}
	}
	
	@EventHandler
	public void ItemDrop(PlayerDropItemEvent event) {
		// Each protection handler below follows the same rule: act only inside a world in
		// main.worlds, and cancel only when its config key is true.
		if (!main.worlds.contains(event.getPlayer().getWorld())) return;
		if (plugin.getConfig().getBoolean("Item_Drop")) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void BlockPlace(BlockPlaceEvent event) {
		if (!main.worlds.contains(event.getPlayer().getWorld())) return;
		if (plugin.getConfig().getBoolean("Block_Place")) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void Blockpickup(BlockBreakEvent event) {
		if (!main.worlds.contains(event.getPlayer().getWorld())) return;
		if (plugin.getConfig().getBoolean("Block_pickup")) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void PlayerHeal(EntityDamageEvent event) {
		// Cancels all damage to any entity, not just players, while the Damage key is true.
		if (!main.worlds.contains(event.getEntity().getWorld())) return;
		if (plugin.getConfig().getBoolean("Damage")) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void PlayerEssen(FoodLevelChangeEvent event) {
		if (!main.worlds.contains(event.getEntity().getWorld())) return;
		if (plugin.getConfig().getBoolean("Hunger")) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onExplode(EntityExplodeEvent event) {
		// Covers every entity explosion in a lobby world, decided by the world of the explosion's
		// location.
		if (!main.worlds.contains(event.getLocation().getWorld())) return;
		if (plugin.getConfig().getBoolean("Creeper_Damage")) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onAntiSleep(PlayerBedEnterEvent event) {
		if (!main.worlds.contains(event.getBed().getWorld())) return;
		if (plugin.getConfig().getBoolean("Use_bed")) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onWaterPickup(PlayerBucketFillEvent event) {
		if (!main.worlds.contains(event.getPlayer().getWorld())) return;
		if (plugin.getConfig().getBoolean("Fill_Bucket")) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent event) {
		Player player = event.getPlayer();
		// Stays empty when the sender is in none of the listed worlds.
		String message = "";
		if (!main.worlds.isEmpty()) {
			// For the sender's own world the message is rewritten as world name plus a fixed
			// marker plus the text; the following check then finds that tag and delivers it. For
			// world Hub and text hi, the tagged message is Hub followed by the marker and hi, and
			// each player in Hub receives the PermissionsEx prefix, the sender's name and ": hi".
			for (World w : main.worlds) {
				// tag the message with the sender's lobby world so only players in that world receive it
				if (player.getWorld().getName().equalsIgnoreCase(w.getName())) {
					message = w.getName() + "b8gkHrP9YFQ6Uq6N" + event.getMessage();
					event.setMessage(message);
				}
				
				if (event.getMessage().contains(w.getName() + "b8gkHrP9YFQ6Uq6N")) {
					for (Player p : player.getServer().getWorld(w.getName()).getPlayers()) {
						 // The marker is stripped before sending, and ampersand colour codes in
						 // the prefix and text are translated.
						 p.sendMessage(ChatColor.translateAlternateColorCodes('&', PermissionsEx.getUser(player.getName()).getPrefix() + player.getName() + ": " + message.replaceAll(w.getName() + "b8gkHrP9YFQ6Uq6N", "")));
					      event.setCancelled(true);
					}
					// The console gets the same formatted line once per matching world, so the
					// chat still shows up in the server log.
					Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', PermissionsEx.getUser(player.getName()).getPrefix() + player.getName() + ": " + message.replaceAll(w.getName() + "b8gkHrP9YFQ6Uq6N", "")));
				}
			}
		}
		// Cancelling the original event stops the normal server-wide broadcast for anyone chatting
		// from a lobby world.
		if (main.worlds.contains(player.getWorld())) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void antiCommand(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		// Only exact commands match, ignoring case: "/pl" is caught but "/pl list" passes through.
		if (!(event.getMessage().equalsIgnoreCase("/plugins") || event.getMessage().equalsIgnoreCase("/pl"))) return;
		if (plugin.getConfig().getBoolean("Disable_Pluginlist")) {
			player.sendMessage("many Plugins ;)");
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		File worldFile = new File("plugins/Lobbys", "world.yml");
		FileConfiguration worldCfg = YamlConfiguration.loadConfiguration(worldFile);
		
		if (plugin.getConfig().getBoolean("Clear_Chat")) {
			if (!main.worlds.isEmpty()) {
				// Fifty blank lines push earlier chat out of view; this only happens when at least
				// one lobby world exists.
				for (int chati = 0; chati < 50; chati++) {
					player.sendMessage("");
				}
			}
		}
		
		// The tab-list name is the PermissionsEx prefix with parentheses removed, colour codes
		// translated, followed by the display name.
		player.setPlayerListName(ChatColor.translateAlternateColorCodes('&', PermissionsEx.getUser(player).getPrefix().replace("(", "").replace(")", "") + player.getDisplayName()));
		player.getInventory().setItem(0, item);
		
		if (lm) {
			String name1 = ChatColor.GREEN + "GameMenu";
			String lore1 = "Select a Game!";
			Material item_material1 = Material.WATCH;
			ItemStack item1 = new ItemStack(item_material1);
			ItemMeta meta1 = item1.getItemMeta();
			meta1.setDisplayName(name1);
			ArrayList<String> i1 = new ArrayList<>();
			i1.add(lore1);
			meta1.setLore(i1);
			item1.setItemMeta(meta1);
			player.getInventory().setItem(2, item1);
		}
		if (!main.worlds.isEmpty()) {
			// send the player to a random lobby world
			int lz = (int) (Math.random() * main.worlds.size() + 1);
			// The break at the end makes the body run exactly once, whatever the list size.
			for (World w : main.worlds) {
				World world = player.getServer().getWorld(main.worlds.get(lz - 1).getName());
				cfg.set("Lobby." + player.getName() + ".LastWorld", world.getName());
				try {
					cfg.save(playerFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String spawnY = worldCfg.getString("Lobby." + world.getName() + ".Y");
				if (spawnY != null && !spawnY.isEmpty()) {
					player.teleport(new Location(world, worldCfg.getDouble("Lobby." + world.getName() + ".X"), worldCfg.getDouble("Lobby." + world.getName() + ".Y"), worldCfg.getDouble("Lobby." + world.getName() + ".Z")));
				} else {
					player.teleport(world.getSpawnLocation());
				}
				player.sendMessage(main.prefix + "You are now in " + world.getName() + "!");
				break;
			}
		}
		// Health and food are set to full on every join, whichever world the player ends up in.
		player.setHealth(20);
		player.setFoodLevel(20);
		if (plugin.getConfig().getBoolean("Silent_Join")) {
			event.setJoinMessage("");
		}
		// Visibility is cut in both directions for every online player outside the joiner's world.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (!player.getWorld().getPlayers().contains(p)) {
				player.hidePlayer(p);
				p.hidePlayer(player);
			}
		}
	}
	
	@EventHandler
	public void onLeave(PlayerQuitEvent event) {
		// The quit message is silenced by the same Silent_Join key used on join.
		if (plugin.getConfig().getBoolean("Silent_Join")) {
			event.setQuitMessage("");
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onWorldChange(PlayerChangedWorldEvent event) {
		Player player = event.getPlayer();
		// Leaving the lobby worlds for an outside world restores the inventory saved on entry;
		// slots with no saved entry become air, and a player never saved has Inv_count 0 and so
		// gets empty contents.
		if (!main.worlds.contains(player.getWorld()) && main.worlds.contains(event.getFrom())) {
			// leaving the lobby: restore the saved inventory
			player.getInventory().clear();
			player.getInventory().setHelmet(new ItemStack(Material.AIR));
			player.getInventory().setChestplate(new ItemStack(Material.AIR));
			player.getInventory().setLeggings(new ItemStack(Material.AIR));
			player.getInventory().setBoots(new ItemStack(Material.AIR));
			// Inv_count is the contents length stored on entry, so the restored array matches the
			// saved slot range.
			items = new ItemStack[cfg.getInt("Lobby." + player.getName() + ".Inv_count")];
			for (int i = 0; i < cfg.getInt("Lobby." + player.getName() + ".Inv_count"); i++) {
				if (cfg.contains("Invs." + player.getName() + "." + i)) {
					items[i] = cfg.getItemStack("Invs." + player.getName() + "." + i);
				} else {
					items[i] = new ItemStack(Material.AIR);
				}
			}
			// Armor was cleared to air above, then set again from the saved helm, chest, pants and
			// boots keys.
			player.getInventory().setHelmet(cfg.getItemStack("Invs." + player.getName() + ".helm"));
			player.getInventory().setChestplate(cfg.getItemStack("Invs." + player.getName() + ".chest"));
			player.getInventory().setLeggings(cfg.getItemStack("Invs." + player.getName() + ".pants"));
			player.getInventory().setBoots(cfg.getItemStack("Invs." + player.getName() + ".boots"));
			player.getInventory().setContents(items);
			player.updateInventory();
		} else if (main.worlds.contains(player.getWorld())) {
			// entering the lobby from outside: save the current inventory first
			if (!main.worlds.contains(event.getFrom())) {
				ItemStack[] contents = player.getInventory().getContents();
				for (int i = 0; i < contents.length; i++) {
					ItemStack item = contents[i];
					cfg.set("Invs." + player.getName() + "." + i, item);
				}
				cfg.set("Invs." + player.getName() + ".helm", player.getInventory().getHelmet());
				cfg.set("Invs." + player.getName() + ".chest", player.getInventory().getChestplate());
				cfg.set("Invs." + player.getName() + ".pants", player.getInventory().getLeggings());
				cfg.set("Invs." + player.getName() + ".boots", player.getInventory().getBoots());
				// Stored so the restore can size its array and walk the numbered slot keys.
				cfg.set("Lobby." + player.getName() + ".Inv_count", contents.length);
				try {
					cfg.save(playerFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Every arrival in a lobby world, including one from another lobby world, clears
			// inventory and armor and hands out the compass again.
			player.getInventory().clear();
			player.getInventory().setHelmet(new ItemStack(Material.AIR));
			player.getInventory().setChestplate(new ItemStack(Material.AIR));
			player.getInventory().setLeggings(new ItemStack(Material.AIR));
			player.getInventory().setBoots(new ItemStack(Material.AIR));
			player.getInventory().setItem(0, item);
			if (lm) {
				String name1 = ChatColor.GREEN + "GameMenu";
				String lore1 = "Select a Game!";
				Material item_material1 = Material.WATCH;
				ItemStack item1 = new ItemStack(item_material1);
				ItemMeta meta1 = item1.getItemMeta();
				meta1.setDisplayName(name1);
				ArrayList<String> i1 = new ArrayList<>();
				i1.add(lore1);
				meta1.setLore(i1);
				item1.setItemMeta(meta1);
				player.getInventory().setItem(2, item1);
			}
			player.updateInventory();
			player.setHealth(20);
			player.setFoodLevel(20);
			
		}
		// Inside a lobby world everyone is first hidden, elsewhere everyone is shown; the
		// following check then shows players sharing the world, so the net effect in a lobby is
		// visibility only within the same world.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (main.worlds.contains(player.getWorld())) {
				player.hidePlayer(p);
				p.hidePlayer(player);
			} else {
				player.showPlayer(p);
				p.showPlayer(player);
			}
			if (player.getWorld().getPlayers().contains(p)) {
				player.showPlayer(p);
				p.showPlayer(player);
			}
		}
	}
}
