/*
 * Turns chosen worlds into lobbies, each with a spawn point kept in plugins/Lobbys/world.yml.
 * onEnable checks that PermissionsEx works, loads the saved lobby list into the static worlds
 * list, applies game rules, registers a Lobby listener and starts the repeating tasks. onDisable
 * writes the list back. The /lobby subcommands change the list and the spawn coordinates and save
 * world.yml straight away. /hub and /leave read a player's last world from player.yml and teleport
 * the player to that lobby's spawn. The command handler and both scheduled tasks read the same
 * worlds list while they run.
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
	
	public static String prefix = ChatColor.GREEN + "[LOBBY] " + ChatColor.GRAY;
	public static String noperm = prefix + "You don't have Permsissions to do this!";
	/**
	 * These initializers load world.yml when the plugin object is built; onEnable loads the file
	 * again so edits made since then are picked up.
	 */
	public File wlist = new File("plugins/Lobbys","world.yml");
	public FileConfiguration cfg = YamlConfiguration.loadConfiguration(wlist);
	/**
	 * The order of entries sets the order of /lobby list output and the order in which the tasks
	 * visit worlds.
	 */
	public static ArrayList<World> worlds = new ArrayList<World>();
	/**
	 * World clock value for the slow-day task, which raises it by 2 on each run.
	 */
	int time = 1;
	/**
	 * Set once onEnable has read the lobby list, so a start that was disabled before that does not
	 * overwrite the saved list with an empty one.
	 */
	boolean worldsLoaded = false;
	public void onEnable()
	{
		wlist = new File("plugins/Lobbys","world.yml");
		cfg = YamlConfiguration.loadConfiguration(wlist);
		// Every early return leaves worldsLoaded false, so onDisable keeps the saved Lobby.Worlds
		// entry as it was.
		if(getServer().getPluginManager().getPlugin("PermissionsEx") == null)
		{
			Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.DARK_RED +  "PermissionsEx not found, Plugin will be disabled!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		else
		{
			Bukkit.getConsoleSender().sendMessage(prefix + "Loading PermissionsEx...");
	    	try
	    	{
	    		// Only throwables of type Error, such as a PermissionsEx class that cannot be
	    		// linked, are caught here and lead to the plugin being disabled.
	    		PermissionsEx.getPermissionManager().getUsers();
	    	}
	    	catch (Error e)
	    	{
	    		Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.DARK_RED + "Error loading PermissionsEx");
	    		getServer().getPluginManager().disablePlugin(this);
	    		return;
	    	}
		}
		if(Bukkit.getServer().getPluginManager().getPlugin("LobbyMenu") != null)
		{
			Bukkit.getConsoleSender().sendMessage(prefix + "Successfully linked with LobbyMenu!");
			// Sets Lobby.lm to true only when a plugin named LobbyMenu is installed.
			Lobby.lm = true;
		}
		Bukkit.getConsoleSender().sendMessage(prefix + "Loading Worlds...");
        // If the Lobby.Worlds entry is absent or empty, this skips both world loading and game
        // rule setup.
        if(!cfg.getStringList("Lobby.Worlds").isEmpty())
		{
		  List<String> worldlist = cfg.getStringList("Lobby.Worlds");
		  if(!worldlist.isEmpty())
		  {
		    for(String s : worldlist)
		    {
		    	// A listed world that is not loaded is skipped, so it is left out of the list saved
		    	// at stop.
		    	if(Bukkit.getWorld(s) == null)
		    	{
		    		continue;
		    	}
		    	worlds.add(Bukkit.getWorld(s));
		    	Bukkit.getConsoleSender().sendMessage(prefix + "Loaded World: " + Bukkit.getWorld(s).getName());
		    }
		 }
		 else
		 {
			Bukkit.getConsoleSender().sendMessage(prefix + "NO worlds found!");
		 }
	     if(!worlds.isEmpty())
	     {
	    	for(World w : worlds)
	    	{
	    		// With Slow_Time set, the daylight cycle is turned off so that only the slow-day
	    		// task moves the clock; otherwise both rules are set back to true.
	    		if(getConfig().getBoolean("Slow_Time"))
		    	{
		    		w.setGameRuleValue("doDaylightCycle","false");
		    		w.setGameRuleValue("mobGriefing","false");
		    	}
	    		else
	    		{
	    			w.setGameRuleValue("doDaylightCycle","true");
		    		w.setGameRuleValue("mobGriefing","true");
	    		}
	    	}
	     }
		}
		// Set even when no worlds were listed, so a list emptied by commands is saved as empty at
		// stop.
		worldsLoaded = true;
		Bukkit.getPluginManager().registerEvents(new Lobby(this), this);
		// config.yml is written out before slowday reads Slow_Time and back_to_spawn, and slowday
		// also needs the world list filled above.
		this.loadConfig();
		this.slowday();
		Bukkit.getConsoleSender().sendMessage(prefix + "Successfully linked with PermissionsEx!"); //Message to Console.
		Bukkit.getConsoleSender().sendMessage(prefix + "Plugin is now Enabled!"); //Message to Console.
	}
	public void onDisable()
	{
		// Rebuilds Lobby.Worlds from the current list and replaces the old entry. With no lobby
		// worlds an empty list is saved; a list that was never loaded is left as it is.
		List<String> wor = new ArrayList<String>();
		if(!worlds.isEmpty())
		{
			for(World ww : worlds)
			{
				wor.add(ww.getName());
			}
		}
		if(worldsLoaded)
		{
			cfg.set("Lobby.Worlds", wor);
		}
		try
	      {
	        // The file is saved even when the list was never loaded; in that case it holds what
	        // was read at enable plus any command edits.
	        cfg.save(wlist);
	      }
	      catch (IOException e)
	      {
	        e.printStackTrace();
	      }
		Bukkit.getConsoleSender().sendMessage(prefix + "Plugin is now Disabled!"); //Message to Console.
	}
		@Override
		public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
		{
			// Other senders, such as the console, get no reply, and the command still counts as
			// handled.
			if(sender instanceof Player)
			{
				Player player = (Player)sender;
				// This compares the typed alias, so /hub and /leave fall through to the separate
				// check further down.
				if(label.equalsIgnoreCase("lobby")) //For the /lobby command with args.
				{
			if(args.length == 2) //If the player use /lobby <> <>.
			{
				if(args[0].equalsIgnoreCase("set"))
				{
					if(player.hasPermission("lobby.set"))
					{
						// Bukkit.getWorld returns null for an unknown name, and the list never
						// holds null, so an unknown name gets the not-found message.
						if(worlds.contains(Bukkit.getWorld(args[1])))
						{
							World world = Bukkit.getWorld(args[1]);
							// Only the position is stored, not yaw or pitch, so later teleports
							// use the default facing.
							double x = player.getLocation().getX();
							double y = player.getLocation().getY();
							double z = player.getLocation().getZ();
			      
							cfg.set("Lobby." + world.getName() + ".X", x);
							cfg.set("Lobby." + world.getName() + ".Y", y);
							cfg.set("Lobby." + world.getName() + ".Z", z);
							try
							{
								cfg.save(wlist);
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							player.sendMessage(prefix + "Spawn in world " + world.getName() + " was set.");
				      }
					  else
					  {
						player.sendMessage(prefix + "World can not found. Use /lobby add to add a world!");					
					  }
					}
					else
					{
					player.sendMessage(noperm);
					}
				  }
				  // Only one of these independent checks can match args[0]; an unknown subcommand
				  // gets no reply.
				  if(args[0].equalsIgnoreCase("add"))
				  {
					  if(player.hasPermission("lobby.add"))
					  {
						  // The world must be loaded and not already a lobby.
						  if(args[1].contains("") && Bukkit.getWorlds().contains(Bukkit.getWorld(args[1])) && !worlds.contains(Bukkit.getWorld(args[1])))
						  {
						    World world = Bukkit.getWorld(args[1]);
						    // Game rules are applied only in onEnable, so a newly added lobby gets
						    // them after the next enable. If the slow-day task is already running,
						    // it picks up the world right away.
						    worlds.add(world);
						  
						    cfg.set("Lobby." + world.getName() + ".World",world.getName());
							// The spawn starts at the block coordinates of the world's own spawn
							// until /lobby set moves it.
							cfg.set("Lobby." + world.getName() + ".X", world.getSpawnLocation().getBlockX());
							cfg.set("Lobby." + world.getName() + ".Y", world.getSpawnLocation().getBlockY());
							cfg.set("Lobby." + world.getName() + ".Z", world.getSpawnLocation().getBlockZ());
							try
							{
							    cfg.save(wlist);
						    }
						    catch (IOException e)
						    {
							   e.printStackTrace();
							}
						    player.sendMessage(prefix + "The World " + world.getName() + " was added!");
				    	  }
					      else
					      {
						   player.sendMessage(prefix + "Please select a world!");					
				          }
					  }
					  else
					  {
						  player.sendMessage(noperm);
					  }
				  }
				  if(args[0].equalsIgnoreCase("remove"))
				  {
					  if(player.hasPermission("lobby.remove"))
					  {
						  // The world must be loaded and currently a lobby.
						  if(!args[1].isEmpty() && Bukkit.getWorlds().contains(Bukkit.getWorld(args[1])) && worlds.contains(Bukkit.getWorld(args[1])))
						  {
							  World world = Bukkit.getWorld(args[1]);
							  worlds.remove(world);
						
							  // The keys are blanked rather than deleted. Lobby.Worlds itself is
							  // rewritten only in onDisable.
							  cfg.set("Lobby." + world.getName() + ".World", "");
							  cfg.set("Lobby." + world.getName() + ".X", "");
							  cfg.set("Lobby." + world.getName() + ".Y", "");
							  cfg.set("Lobby." + world.getName() + ".Z", "");
							try
							{
						        cfg.save(wlist);
					        }
					        catch (IOException e)
					        {
						        e.printStackTrace();
							}
							// Both rules are turned back on no matter what Slow_Time says.
							world.setGameRuleValue("doDaylightCycle","true");
							world.setGameRuleValue("mobGriefing","true");
							player.sendMessage(prefix + "The World " + world.getName() + " has been removed!");
					      }
						  else
						  {
							player.sendMessage(prefix + "Please select a world!");					
				          }
					  }
					  else
					  {
						  player.sendMessage(noperm);
					  }
				  }
				}
				else if(args.length == 1) //If the player use /lobby <>.
				{
				  if(args[0].equalsIgnoreCase("help")) //For /lobby help.
				  {
				    if(player.hasPermission("lobby.help"))
					{
					  player.sendMessage(ChatColor.GRAY + "--------------- " + ChatColor.GREEN + "Lobby Help" + ChatColor.GRAY + " ---------------");
					  player.sendMessage(ChatColor.GRAY + "/lobby add <World>         Select a World as Lobby!");
					  player.sendMessage(ChatColor.GRAY + "/lobby set <World>         Set the Spawn in the selected World!!");
					  player.sendMessage(ChatColor.GRAY + "/lobby remove <World>         Remove a Lobby!");
					  player.sendMessage(ChatColor.GRAY + "/lobby help                  Shows this List!");
					  player.sendMessage(ChatColor.GRAY + "/lobby list                  Shows all Lobbys!");
					  player.sendMessage(ChatColor.GRAY + "/lobby perm                  See the Permissionslist!");
					  player.sendMessage(ChatColor.GRAY + "/hub                  Go back to the Lobby!");
					  player.sendMessage(ChatColor.GRAY + "/leave                  Go back to the Lobby!");
					  player.sendMessage(ChatColor.GRAY + "-----------------------------------------");
					}
					else
					{
						player.sendMessage(noperm);
					}	
				  }
				  if(args[0].equalsIgnoreCase("list"))
				  {
				    if(player.hasPermission("lobby.list"))
					{ 
					  String wl = "";
					  // Example: lobbies a and b give "Worlds: a,b!", and no lobbies give "Worlds:
					  // !".
					  for(World ww : worlds)
					  {
					    if(wl.isEmpty())
					    {
					    	wl = ww.getName();
					    }
					    else
					    {
					    	wl = wl + "," + ww.getName();
					    }
					  }
					  player.sendMessage(prefix + "Worlds: " + wl + "!");
					}
					else
					{
						player.sendMessage(noperm);
					}
				  }
				  if(args[0].equalsIgnoreCase("perm"))
				  {
					  if(player.hasPermission("lobby.perm"))
					  {
						  player.sendMessage(ChatColor.GRAY + "--------------- " + ChatColor.GREEN + "Lobby Help" + ChatColor.GRAY + " ---------------");
						  player.sendMessage(ChatColor.GRAY + "/lobby add <World>             lobby.add");
						  player.sendMessage(ChatColor.GRAY + "/lobby set <World>             lobby.set");
						  player.sendMessage(ChatColor.GRAY + "/lobby remove <World>          lobby.remove");
						  player.sendMessage(ChatColor.GRAY + "/lobby help                    lobby.help");
						  player.sendMessage(ChatColor.GRAY + "/lobby list                    lobby.list");
						  player.sendMessage(ChatColor.GRAY + "/lobby perm                    lobby.perm");
						  player.sendMessage(ChatColor.GRAY + "/hub                           lobby.hub");
						  player.sendMessage(ChatColor.GRAY + "/leave                         lobby.hub");
						  player.sendMessage(ChatColor.GRAY + "lobby help_command             lobby.helpc");
						  player.sendMessage(ChatColor.GRAY + "-----------------------------------------");
					  }
					  else
					  {
						  player.sendMessage(noperm);
					  }
				  }
				}
				else if(player.hasPermission("lobby.helpc"))
				{
				  player.sendMessage(prefix + "Use: /lobby help for all Commands!");
				}
			 }
				if(label.equalsIgnoreCase("hub") || label.equalsIgnoreCase("leave"))
				{
					if(player.hasPermission("lobby.hub"))
					{
					// player.yml is read from disk on each call, so changes to it take effect
					// without a reload.
					File playerFile = new File("plugins/Lobbys","player.yml");
					FileConfiguration playerCfg = YamlConfiguration.loadConfiguration(playerFile);
					// A player with no LastWorld entry is not moved and gets no message.
					if(playerCfg.contains("Lobby." + player.getName() + ".LastWorld"))
					{
					  String worldPlayer = playerCfg.getString("Lobby." + player.getName() + ".LastWorld");
					  for(World w : worlds)
					  {
					    // A lobby matches when its stored World name equals the last world,
					    // ignoring case, and the player is not already in that world. A removed
					    // lobby's blank name never matches.
					    if(worldPlayer.equalsIgnoreCase(cfg.getString("Lobby." + w.getName() + ".World")) && !worldPlayer.equals(player.getWorld().getName()))
						{
					      double x = cfg.getDouble("Lobby." + w.getName() + ".X");
						  double y = cfg.getDouble("Lobby." + w.getName() + ".Y");
						  double z = cfg.getDouble("Lobby." + w.getName() + ".Z");
						  player.teleport(new Location(w, x, y , z));
						  player.sendMessage(prefix + "You are now in world " + w.getName() + "!");
					   }
					 }
					}
					}
					else
					{
						player.sendMessage(noperm);
					}
				}
			}
			// Returning true tells Bukkit the command was handled, so it sends no usage text.
			return true;
		}
	public void loadConfig()
	{
		// copyDefaults merges the bundled defaults into the loaded config; saveDefaultConfig
		// writes config.yml only if the file does not exist yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
	}
	 public void slowday()
	 {
	   // This task is scheduled only if lobbies exist at enable; lobbies added later do not start
	   // it.
	   if(getConfig().getBoolean("Slow_Time") && !worlds.isEmpty())
	   {
	    // It runs every 7 ticks and moves the clock 2 ticks, so time passes at about 2/7 of normal
	    // speed. All lobbies share one clock value, and rain is cleared on each run.
	    Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
	    {
	      public void run()
	      {
			for(World w : worlds)
			{
			  w.setTime(time);
			  w.setStorm(false);
			}
	        time += 2;
	      }
	    }, 0L, 7L);
	  }
	     // Every 40 ticks, a player in a lobby world who is at least max_distance blocks from the
	     // spawn, or at Y 0 or below, is sent back to the spawn.
	     if(getConfig().getBoolean("back_to_spawn"))
	     {
	      Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
	      {
	        public void run()
	        {
	          for(Player p : Bukkit.getServer().getOnlinePlayers())
	          {
	        	if(worlds.contains(p.getWorld()))
	        	{
	            File worldFile = new File("plugins/Lobbys","world.yml");
	            FileConfiguration worldCfg = YamlConfiguration.loadConfiguration(worldFile);
	            // The distance uses cfg in memory, while the target below is read from world.yml
	            // on disk; commands save after each change, so the two agree. Example: with
	            // max_distance 50, spawn (0,64,0) and player at (30,64,40), the distance is
	            // sqrt(900+1600)=50, so the player is teleported.
	            if(p.isOnline() && (p.getLocation().distance(new Location(p.getWorld(),cfg.getDouble("Lobby." + p.getWorld().getName() + ".X"),cfg.getDouble("Lobby." + p.getWorld().getName() + ".Y"),cfg.getDouble("Lobby." + p.getWorld().getName() + ".Z"))) >= getConfig().getInt("max_distance") || p.getLocation().getY() <= 0))
	            {
	              p.teleport(new Location(p.getWorld(),worldCfg.getDouble("Lobby." + p.getWorld().getName() + ".X"),worldCfg.getDouble("Lobby." + p.getWorld().getName() + ".Y"),worldCfg.getDouble("Lobby." + p.getWorld().getName() + ".Z")));
	            }
	           }
	         }
	       }
	       }, 0L, 40L);
	       }
	  }
}
