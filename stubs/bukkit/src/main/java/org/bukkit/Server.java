// Stand-in for the Bukkit server: the worlds named on its command line, the plugins in plugins/, the players,
// and a console that turns typed lines into the players' actions. Start: java -jar <this jar> WORLD...
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A class here that also holds the players, the worlds and a text console; in Bukkit, Server is an
 * interface that the server software implements.
 */
public class Server {

	static final String USAGE = "Lines: join NAME | quit NAME | op NAME | say NAME TEXT (/command or chat) | use NAME SLOT"
			+ " | click NAME SLOT | tp NAME WORLD [X Y Z] | give NAME MATERIAL [AMOUNT]"
			+ " | event NAME drop|place|break|damage|hunger|bed|bucket | explode WORLD | tick N | status | stop";

	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Set<String> ops = new HashSet<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public static void main(String[] args) throws IOException {
		Server server = start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && server.run(line)) {
			// each line is run by the loop's condition
		}
		server.stop();
	}

	/** Makes the worlds (players join in the first; "world" when none is named), then loads and enables plugins/*.jar. */
	public static Server start(String... worldNames) throws IOException {
		Server server = new Server();
		Bukkit.server = server;
		for (String name : worldNames.length == 0 ? new String[] {"world"} : worldNames) {
			server.worlds.put(name, new World(name));
		}
		server.pluginManager.loadPlugins(new File("plugins"));
		System.out.println("Worlds " + server.worlds.keySet() + " are ready. " + USAGE);
		return server;
	}

	/** Disables every enabled plugin. */
	public void stop() {
		pluginManager.disablePlugins();
	}

	/** Runs one console line; false after stop. */
	public boolean run(String line) {
		String[] words = line.trim().split(" +");
		try {
			switch (words[0]) {
			case "join":
				Player joining = new Player(words[1], worlds.values().iterator().next().getSpawnLocation());
				players.put(words[1], joining);
				broadcast(pluginManager.callEvent(new PlayerJoinEvent(joining, words[1] + " joined the game")).getJoinMessage());
				break;
			case "quit":
				String quitMessage = pluginManager.callEvent(new PlayerQuitEvent(player(words[1]), words[1] + " left the game")).getQuitMessage();
				players.remove(words[1]);
				broadcast(quitMessage);
				break;
			case "op":
				ops.add(words[1]);
				System.out.println(words[1] + " has every permission now");
				break;
			case "say":
				say(player(words[1]), line.trim().split(" +", 3)[2]);
				break;
			case "use":
				Player user = player(words[1]);
				pluginManager.callEvent(new PlayerInteractEvent(user, Action.RIGHT_CLICK_AIR, user.getInventory().getItem(Integer.parseInt(words[2]))));
				break;
			case "click":
				Player clicking = player(words[1]);
				if (clicking.getOpenInventory() == null) {
					throw new IllegalArgumentException(words[1] + " has no inventory open");
				}
				pluginManager.callEvent(new InventoryClickEvent(clicking, clicking.getOpenInventory(), Integer.parseInt(words[2])));
				break;
			case "tp":
				World world = world(words[2]);
				player(words[1]).teleport(words.length > 3 ? new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]),
						Double.parseDouble(words[5])) : world.getSpawnLocation());
				break;
			case "give":
				Inventory inventory = player(words[1]).getInventory();
				ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()));
				item.setAmount(words.length > 3 ? Integer.parseInt(words[3]) : 1);
				int slot = 0;
				while (inventory.getItem(slot) != null && inventory.getItem(slot).getType() != Material.AIR) {
					slot++;
				}
				inventory.setItem(slot, item);
				break;
			case "event":
				report(words[2], playerEvent(player(words[1]), words[2]));
				break;
			case "explode":
				report("explode", new EntityExplodeEvent(world(words[1]).getSpawnLocation()));
				break;
			case "tick":
				scheduler.tick(Integer.parseInt(words[1]));
				break;
			case "status":
				for (World each : worlds.values()) {
					System.out.println(each);
				}
				for (Player each : players.values()) {
					System.out.println(each.status());
				}
				break;
			case "stop":
				stop();
				return false;
			default:
				System.out.println(USAGE);
			}
		} catch (IndexOutOfBoundsException e) {
			System.out.println(USAGE);
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
		}
		return true;
	}

	/** A command (TEXT starting with /) goes to its plugin unless a plugin cancels it; other TEXT is chat. */
	private void say(Player player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, text));
			if (!event.isCancelled()) {
				pluginManager.dispatchCommand(player, event.getMessage().substring(1));
			}
		} else {
			// Fired here on the console thread, whereas Bukkit usually fires AsyncPlayerChatEvent
			// off the main thread.
			AsyncPlayerChatEvent event = pluginManager.callEvent(new AsyncPlayerChatEvent(player, text));
			if (!event.isCancelled()) {
				// Built here from the name and the message alone; Bukkit formats chat with the
				// event's format string, whose default gives the same text.
				broadcast("<" + player.getName() + "> " + event.getMessage());
			}
		}
	}

	private static Event playerEvent(Player player, String kind) {
		switch (kind) {
		case "drop":
			return new PlayerDropItemEvent(player);
		case "place":
			return new BlockPlaceEvent(player);
		case "break":
			return new BlockBreakEvent(player);
		case "damage":
			return new EntityDamageEvent(player);
		case "hunger":
			return new FoodLevelChangeEvent(player);
		case "bed":
			return new PlayerBedEnterEvent(player, new Block(player.getWorld()));
		case "bucket":
			return new PlayerBucketFillEvent(player);
		default:
			throw new IllegalArgumentException("No event " + kind + ". " + USAGE);
		}
	}

	private void report(String kind, Event event) {
		System.out.println(kind + (pluginManager.callEvent(event).isCancelled() ? " cancelled" : " allowed"));
	}

	private void broadcast(String message) {
		if (message != null && !message.isEmpty()) {
			for (Player player : players.values()) {
				player.sendMessage(message);
			}
		}
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null) {
			throw new IllegalArgumentException("No player " + name + " is online");
		}
		return player;
	}

	private World world(String name) {
		World world = worlds.get(name);
		if (world == null) {
			throw new IllegalArgumentException("No world " + name);
		}
		return world;
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		// Only prints each message to standard output; Bukkit's console sender is a full
		// ConsoleCommandSender with permissions.
		return System.out::println;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	/** The owner is not kept. */
	public Inventory createInventory(Object owner, int size, String title) {
		return new Inventory(title, size);
	}
}
