/*
 * Runs a Bukkit plugin that keeps a list of lobby worlds, saved under Lobby.Worlds in
 * plugins/Lobbys/world.yml, with a spawn point for each world stored under Lobby.<world>.X, Y and
 * Z. onEnable checks for PermissionsEx, reads the list, sets world game rules, registers the
 * listener and starts the time task, in that order. The static worlds list and cfg are shared by
 * every command, the repeating task and onDisable, which writes the list back. /hub and /leave
 * read a separate player.yml to choose which lobby's saved spawn to teleport to.
 */
package me.agent117.lobby;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class main extends JavaPlugin{
	
	/**
	 * Built once when the class loads; noperm copies prefix at that moment, so changing prefix
	 * later does not change noperm.
	 */
	public static String prefix = ChatColor.GREEN + "[LOBBY] " + ChatColor.GRAY;
	public static String noperm = prefix + "You don't have Permsissions to do this!";	
	/**
	 * These initializers run when the plugin object is built; onEnable loads the same file again.
	 */
	public File wlist = new File("plugins/Lobbys", "world.yml");
	public FileConfiguration cfg = YamlConfiguration.loadConfiguration(wlist);
	/**
	 * Filled from Bukkit.getWorld lookups. An unknown name looks up as null, and contains(null) is
	 * false, so an unknown name fails every membership check below.
	 */
	public static ArrayList<World> worlds = new ArrayList<World>();
	/**
	 * Tick value the repeating task writes to every lobby world; it starts at 1 and grows by 2 on
	 * each run.
	 */
	int time = 1;
	/**
	 * Set once onEnable has read the lobby list, so a start that was disabled before that does not
	 * overwrite the saved list with an empty one.
	 */
	boolean worldsLoaded = false;
	
	@SuppressWarnings("deprecation")
	public void onEnable(){ 
		
		wlist = new File("plugins/Lobbys", "world.yml");
		cfg = YamlConfiguration.loadConfiguration(wlist);
		
		if(getServer().getPluginManager().getPlugin("PermissionsEx") != null){
			Bukkit.getConsoleSender().sendMessage(prefix + "Loading PermissionsEx...");
            try{
                // Only a probe: if PermissionsEx classes cannot be used, the Error is caught and
                // the plugin disables itself before worldsLoaded is set.
                PermissionsEx.getPermissionManager().getUsers();
            }
            catch(Error e){
            	Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.DARK_RED + "Error loading PermissionsEx");
            getServer().getPluginManager().disablePlugin(this);
            return;
            } 
        } 
        else{ 
        Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.DARK_RED + "PermissionsEx not found, Plugin will be disabled!");
        getServer().getPluginManager().disablePlugin(this);
        return;
        } 
		
		if (Bukkit.getServer().getPluginManager().getPlugin("GameMenu") != null){
			// Set before the listener is built below.
			Lobby.lm = true;
		}
		
		Bukkit.getConsoleSender().sendMessage(prefix + "Loading Worlds...");
		if(cfg.getStringList("Lobby.Worlds").isEmpty() == false){
			List<String> worldlist = cfg.getStringList("Lobby.Worlds");
			if(worldlist.isEmpty() == false){
				for (String s : worldlist) {
					// A listed world that is not loaded is skipped, so it is left out of the list saved
					// at stop.
					if(Bukkit.getWorld(s) == null){
						continue;
					}
					worlds.add(Bukkit.getWorld(s));
					Bukkit.getConsoleSender().sendMessage(prefix + "Loaded World: " + Bukkit.getWorld(s).getName());
				}
			}else{
				Bukkit.getConsoleSender().sendMessage(prefix + "NO worlds found!");
			}
			// With Slow_Time on, the task in slowday drives the clock, so the natural daylight
			// cycle is turned off; with it off, both rules are switched back on.
			if(worlds.isEmpty() == false){
				for(World w : worlds){
					if (getConfig().getBoolean("Slow_Time")){
						w.setGameRuleValue("doDaylightCycle", "false");
						w.setGameRuleValue("mobGriefing", "false");
					}else{
						w.setGameRuleValue("doDaylightCycle", "true");
						w.setGameRuleValue("mobGriefing", "true");
					}
				}
			}
		}
		worldsLoaded = true;
		
		// The listener gets this plugin instance, so it can reach the same fields.
		Bukkit.getPluginManager().registerEvents(new Lobby(this), this);		
		// loadConfig writes config.yml with defaults before slowday reads Slow_Time from it.
		loadConfig();
		slowday();
		Bukkit.getConsoleSender().sendMessage(prefix + "Successfully linked with PermissionsEx!");
		Bukkit.getConsoleSender().sendMessage(prefix + "Plugin is now Enabled!");
	}
		
	public void onDisable(){
		// The in-memory list is the source of truth. Adds and removes made in game are written
		// back here, and an empty list saves as an empty list, unless the list was never loaded.
		List<String> wor = new ArrayList<String>();
		if(worlds.isEmpty() == false){
			for (World ww : worlds) {
				wor.add(ww.getName());
			}
		}
		if(worldsLoaded){
			cfg.set("Lobby.Worlds", wor);
		}
		// Saving runs even when the list was not set, so spawn coordinates written by commands are
		// still kept.
		try {
			cfg.save(wlist);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Bukkit.getConsoleSender().sendMessage(prefix + "Plugin is now Disabled!");
	}
		
	/**
	 * Commands are matched on the label the player typed. Senders that are not players get no
	 * reply, and true is still returned.
	 */
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			if (label.equalsIgnoreCase("lobby")){
				// set, add and remove are separate ifs. A first word that matches none of them
				// gets no reply.
				if(args.length == 2){
					if(args[0].equalsIgnoreCase("set")){
						if(player.hasPermission("lobby.set")){
							// The world must already be in the lobby list; the player's exact
							// double position is stored, not block coordinates.
							if(worlds.contains(Bukkit.getWorld(args[1]))){
								World world = Bukkit.getWorld(args[1]);
								double x = player.getLocation().getX();
								double y = player.getLocation().getY();
								double z = player.getLocation().getZ();
								// For example, standing at 10.5, 64.0, -3.2 in world hub stores
								// Lobby.hub.X = 10.5, Lobby.hub.Y = 64.0 and Lobby.hub.Z = -3.2.
								cfg.set("Lobby." + world.getName() + ".X", x);
								cfg.set("Lobby." + world.getName() + ".Y", y);
								cfg.set("Lobby." + world.getName() + ".Z", z);
								try {
									cfg.save(wlist);
								} catch (IOException e) {
									e.printStackTrace();
								}
								player.sendMessage(prefix + "Spawn in world " + world.getName() + " was set.");
							}else{
								player.sendMessage(prefix + "World can not found. Use /lobby add to add a world!");
							}
						}else{
							player.sendMessage(noperm);
						}
					}
					if(args[0].equalsIgnoreCase("add")){
						if(player.hasPermission("lobby.add")){
							// The world must be loaded and not yet listed. Any coordinates saved
							// earlier by set are overwritten.
							if(args[1].contains("") && Bukkit.getWorlds().contains(Bukkit.getWorld(args[1])) && !(worlds.contains(Bukkit.getWorld(args[1])))){
								World world = Bukkit.getWorld(args[1]);
								worlds.add(world);
								// This .World value is what /hub compares against a player's last
								// world.
								cfg.set("Lobby." + world.getName() + ".World", world.getName());
								// Block coordinates round down: a spawn at 0.7, 65.0, -12.3 is
								// stored as 0, 65, -13.
								cfg.set("Lobby." + world.getName() + ".X", world.getSpawnLocation().getBlockX());
								cfg.set("Lobby." + world.getName() + ".Y", world.getSpawnLocation().getBlockY());
								cfg.set("Lobby." + world.getName() + ".Z", world.getSpawnLocation().getBlockZ());									
								try {
									cfg.save(wlist);
								} catch (IOException e) {
									e.printStackTrace();
								}								
								player.sendMessage(prefix + "The World " + world.getName() + " was added!");
							}else{
								player.sendMessage(prefix + "Please select a world!");
							}
						}else{
							player.sendMessage(noperm);
						}
					}
					if(args[0].equalsIgnoreCase("remove")){
						if(player.hasPermission("lobby.remove")){
							if(!args[1].isEmpty() && Bukkit.getWorlds().contains(Bukkit.getWorld(args[1])) && worlds.contains(Bukkit.getWorld(args[1]))){
								World world = Bukkit.getWorld(args[1]);
								worlds.remove(world);
								// The keys are blanked with empty strings rather than deleted.
								cfg.set("Lobby." + world.getName() + ".World", "");
								cfg.set("Lobby." + world.getName() + ".X", "");
								cfg.set("Lobby." + world.getName() + ".Y", "");
								cfg.set("Lobby." + world.getName() + ".Z", "");								
								try {
									cfg.save(wlist);
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Both rules are turned back on whatever Slow_Time says, since the
								// world no longer takes part in the lobby time task.
								world.setGameRuleValue("doDaylightCycle", "true");
								world.setGameRuleValue("mobGriefing", "true");	
								player.sendMessage(prefix + "The World " + world.getName() + " has been removed!");
							}else{
								player.sendMessage(prefix + "Please select a world!");
							}
						}else{
							player.sendMessage(noperm);
						}
					}
				}else if(args.length == 1){
					if(args[0].equalsIgnoreCase("help")){
						if(player.hasPermission("lobby.help")){
							player.sendMessage(ChatColor.GRAY + "--------------- " + ChatColor.GREEN + "Lobby Help" + ChatColor.GRAY + " ---------------");
							player.sendMessage(ChatColor.GRAY + "/lobby add <World>" + "         " + "Select a World as Lobby!");
							player.sendMessage(ChatColor.GRAY + "/lobby set <World>"  + "         " + "Set the Spawn in the selected World!!");
							player.sendMessage(ChatColor.GRAY + "/lobby remove <World>" + "         " + "Remove a Lobby!");
							player.sendMessage(ChatColor.GRAY + "/lobby help" + "                  " + "Shows this List!");
							player.sendMessage(ChatColor.GRAY + "/lobby list" + "                  " + "Shows all Lobbys!");
							player.sendMessage(ChatColor.GRAY + "/lobby perm" + "                  " + "See the Permissionslist!");	
							player.sendMessage(ChatColor.GRAY + "/hub" + "                  " + "Go back to the Lobby!");
							player.sendMessage(ChatColor.GRAY + "/leave" + "                  " + "Go back to the Lobby!");
							player.sendMessage(ChatColor.GRAY + "-----------------------------------------");
						}else{
							player.sendMessage(noperm);
						}
					}
					if(args[0].equalsIgnoreCase("list")){
						if(player.hasPermission("lobby.list")){
							// Names are joined with commas, for example hub,spawn. An empty list
							// prints "Worlds: !".
							String wl = "";
							for(World ww : worlds){
								if(wl.isEmpty()){
									wl = ww.getName();
								}else{
									wl = wl + "," + ww.getName();
								}
							}
							player.sendMessage(prefix + "Worlds: " + wl + "!");
						}else{
							player.sendMessage(noperm);
						}
					}
					if(args[0].equalsIgnoreCase("perm")){
						if(player.hasPermission("lobby.perm")){
							player.sendMessage(ChatColor.GRAY + "--------------- " + ChatColor.GREEN + "Lobby Help" + ChatColor.GRAY + " ---------------");
							player.sendMessage(ChatColor.GRAY + "/lobby add <World>" + "             " + "lobby.add");
							player.sendMessage(ChatColor.GRAY + "/lobby set <World>" + "             " + "lobby.set");
							player.sendMessage(ChatColor.GRAY + "/lobby remove <World>" + "          " + "lobby.remove");
							player.sendMessage(ChatColor.GRAY + "/lobby help" + "                    " + "lobby.help");
							player.sendMessage(ChatColor.GRAY + "/lobby list" + "                    " + "lobby.list");
							player.sendMessage(ChatColor.GRAY + "/lobby perm" + "                    " + "lobby.perm");
							player.sendMessage(ChatColor.GRAY + "/hub" + "                           " + "lobby.hub");
							player.sendMessage(ChatColor.GRAY + "/leave" + "                         " + "lobby.hub");
							player.sendMessage(ChatColor.GRAY + "lobby help_command" + "             " + "lobby.helpc");
							player.sendMessage(ChatColor.GRAY + "-----------------------------------------");
						}else{
							player.sendMessage(noperm);
						}
					}
				}else{
					// Zero or three or more arguments only show a hint, and only to players with
					// lobby.helpc; everyone else gets no reply.
					if(player.hasPermission("lobby.helpc")){
						player.sendMessage(prefix + "Use: /lobby help for all Commands!");
					}
				}
			}			
			
			// Checked on its own, not as part of the lobby branch.
			if(label.equalsIgnoreCase("hub") || label.equalsIgnoreCase("leave")){
				if(player.hasPermission("lobby.hub")){
					// The file is read fresh on every call; this class only reads LastWorld and
					// never writes it.
					File playerFile = new File("plugins/Lobbys", "player.yml");
					FileConfiguration playerCfg = YamlConfiguration.loadConfiguration(playerFile);
					if(playerCfg.contains("Lobby." + player.getName() + ".LastWorld")){
						String worldPlayer = playerCfg.getString("Lobby." + player.getName() + ".LastWorld");
						for (World w : worlds) {
							// Teleports only when the stored last world matches a lobby's .World
							// entry and the player is not already in that world; with no match
							// nothing happens and no message is sent.
							if(worldPlayer.equalsIgnoreCase(cfg.getString("Lobby." + w.getName() + ".World")) && !worldPlayer.equals(player.getWorld().getName())){
								// A missing key reads as 0.0 here.
								double x = cfg.getDouble("Lobby." + w.getName() + ".X");
								double y = cfg.getDouble("Lobby." + w.getName() + ".Y");
								double z = cfg.getDouble("Lobby." + w.getName() + ".Z");
								player.teleport(new Location(w, x, y, z));
								player.sendMessage(prefix + "You are now in world " + w.getName() + "!");
							}
						}
					}
				}else{
					player.sendMessage(noperm);
				}
			}			
		}
		// Returning true tells Bukkit the command was handled, so it sends no usage text.
		return true;		
	}
	
	public void loadConfig(){
		// Copies default values from the plugin's bundled config into config.yml and saves it.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	public void slowday(){
		// The task starts only if Slow_Time is on and at least one world loaded at enable. Each
		// run reads the shared list, so worlds added later are included.
		if(getConfig().getBoolean("Slow_Time")){
			if(worlds.isEmpty() == false){
				Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
		            public void run() {
		    			for(World w : worlds){
		    				w.setTime(time);
		    				w.setStorm(false);
			    		}
		    			// Runs every 7 ticks and advances time by 2, so days pass at 2/7 of normal
		    			// speed. Runs at ticks 0, 7, …, 63 set times 1, 3, …, 19. Storms are
		    			// cleared on every run.
		    			time+=2;
		            };
		        }, 0L, 7L);
			}
		}
	}	
}
