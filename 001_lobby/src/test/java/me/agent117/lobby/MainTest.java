/*
 * Exercises the plug-in's start and stop, the /lobby subcommands, /hub and the lobby world rules
 * through TestServer, then reads the saved world.yml and config.yml. Tests that need op-only
 * commands run op A first, and status lines show each world's time, storm and game rules.
 */
package me.agent117.lobby;

import static me.agent117.lobby.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of main.java, the same in both parts. */
class MainTest {

	@BeforeEach
	void clean() throws IOException {
		reset();
	}

	@Test
	void startLoadsTheSavedLobbiesSkipsUnloadedOnesAndWritesTheConfig() throws IOException {
		// Lists gone, which the server never starts, alongside lobby1.
		write("plugins/Lobbys/world.yml", "Lobby:\n  Worlds: [gone, lobby1]\n");
		String printed = start("world", "lobby1");
		for (String line : new String[] {"Loading PermissionsEx...", "Loading Worlds...", "Loaded World: lobby1", "Successfully linked with PermissionsEx!", "Plugin is now Enabled!"}) {
			assertTrue(printed.contains(main.prefix + line), printed);
		}
		// No config.yml was written, so Slow_Time true comes from the defaults the plug-in saves
		// on start.
		assertTrue(saved("config.yml").getBoolean("Slow_Time"));
	}

	@Test
	void withoutPermissionsExThePluginIsDisabled() throws IOException {
		ClassLoader classPath = Thread.currentThread().getContextClassLoader();
		// Hides every resource whose URL contains permissionsex, so the PermissionsEx plugin.yml
		// on the class path is not found while the server starts.
		Thread.currentThread().setContextClassLoader(new ClassLoader(classPath) {
			@Override
			public Enumeration<URL> getResources(String name) throws IOException {
				List<URL> found = Collections.list(super.getResources(name));
				found.removeIf(url -> url.toString().contains("permissionsex"));
				return Collections.enumeration(found);
			}
		});
		try {
			String printed = startWithLobbies("world", "lobby1");
			assertTrue(printed.contains("PermissionsEx not found, Plugin will be disabled!") && !printed.contains("Exception"), printed);
		} finally {
			// Restored in finally so that a failure here cannot leave later tests without
			// PermissionsEx.
			Thread.currentThread().setContextClassLoader(classPath);
		}
		// With the plug-in disabled, /lobby is an unknown command.
		says("[A] Unknown command.", "op A", "join A", "say A /lobby list");
		// The lobby list written by startWithLobbies is still in place afterwards.
		assertEquals(Arrays.asList("lobby1"), saved("world.yml").getStringList("Lobby.Worlds"));
	}

	@Test
	void stopSavesTheLobbiesForTheNextStart() throws IOException {
		start("world", "lobby1");
		// stop disables the plug-in, and the assertions show that it wrote world.yml, which the
		// next start reads back.
		run("op A", "join A", "say A /lobby add lobby1", "stop");
		assertEquals(Arrays.asList("lobby1"), saved("world.yml").getStringList("Lobby.Worlds"));
		assertTrue(start("world", "lobby1").contains("Loaded World: lobby1"));
	}

	@Test
	void addStoresTheWorldSpawnAndRefusesUnknownOrAddedWorlds() throws IOException {
		start("world", "lobby1");
		says("The World lobby1 was added!", "op A", "join A", "say A /lobby add lobby1");
		FileConfiguration world = saved("world.yml");
		// /lobby add stores the world spawn, 0 64 0, as whole numbers.
		assertEquals(Arrays.asList("lobby1", 0, 64, 0), Arrays.asList(world.get("Lobby.lobby1.World"), world.get("Lobby.lobby1.X"), world.get("Lobby.lobby1.Y"), world.get("Lobby.lobby1.Z")));
		// Adding lobby1 a second time and adding a world the server lacks both give the same
		// refusal.
		assertEquals(2, count(run("say A /lobby add lobby1", "say A /lobby add nowhere"), "Please select a world!"));
	}

	@Test
	void setStoresTheExactPositionOnlyInALobby() throws IOException {
		start("world", "lobby1");
		says("Spawn in world lobby1 was set.", "op A", "join A", "say A /lobby add lobby1", "tp A lobby1 10.5 70 -3", "say A /lobby set lobby1");
		FileConfiguration world = saved("world.yml");
		// Unlike add, set keeps the exact coordinates as decimals, 10.5 included.
		assertEquals(Arrays.asList(10.5, 70.0, -3.0), Arrays.asList(world.get("Lobby.lobby1.X"), world.get("Lobby.lobby1.Y"), world.get("Lobby.lobby1.Z")));
		// world was never added, so set refuses it.
		says("World can not found. Use /lobby add to add a world!", "say A /lobby set world");
	}

	@Test
	void removeBlanksTheLobbyAndTurnsItsRulesBackOn() throws IOException {
		start("world", "lobby1");
		says("The World lobby1 has been removed!", "op A", "join A", "say A /lobby add lobby1", "say A /lobby remove lobby1");
		// Removal leaves lobby1's X as an empty string instead of deleting the entry.
		assertEquals("", saved("world.yml").getString("Lobby.lobby1.X"));
		// The rules are back to true and the clock is still at 0.
		says("world lobby1: time 0, storm false, rules {doDaylightCycle=true, mobGriefing=true}", "status");
		says("Worlds: !", "say A /lobby list");
	}

	@Test
	void listNamesEveryLobby() throws IOException {
		start("world", "lobby1", "lobby2");
		// Names are joined with commas and no spaces, in the order they were added.
		says("Worlds: lobby1,lobby2!", "op A", "join A", "say A /lobby add lobby1", "say A /lobby add lobby2", "say A /lobby list");
	}

	@Test
	void helpPermAndTheHint() throws IOException {
		start("world");
		says("Select a World as Lobby!", "op A", "join A", "say A /lobby help");
		says("lobby.helpc", "say A /lobby perm");
		// An extra word after add gets the help hint instead.
		says(main.prefix + "Use: /lobby help for all Commands!", "say A /lobby add lobby1 now");
	}

	@Test
	void hubSendsThePlayerBackToTheLastLobby() throws IOException {
		start("world", "lobby1");
		// The spawn is set at 5 70 5, then A quits, rejoins and goes to world before asking for
		// /hub.
		run("op A", "join A", "say A /lobby add lobby1", "tp A lobby1 5 70 5", "say A /lobby set lobby1", "quit A", "join A", "tp A world");
		says("You are now in world lobby1!", "say A /hub");
		says("player A: lobby1 5.0 70.0 5.0", "status");
	}

	@Test
	void withoutPermissionEveryCommandIsRefused() throws IOException {
		start("world", "lobby1");
		run("join A");
		String printed = run("say A /lobby add lobby1", "say A /lobby set lobby1", "say A /lobby remove lobby1", "say A /lobby help", "say A /lobby list", "say A /lobby perm", "say A /leave");
		// Each of the seven commands, /leave included, is refused with main.noperm.
		assertEquals(7, count(printed, main.noperm), printed);
	}

	@Test
	void slowTimeMovesTheLobbyClockTwoEverySevenTicks() throws IOException {
		startWithLobbies("world", "lobby1");
		String status = run("tick 70", "status");
		// After 70 ticks only lobby1's clock has moved, to 19, and lobby1 has its daylight cycle
		// and mob griefing turned off.
		assertTrue(status.contains("world lobby1: time 19, storm false, rules {doDaylightCycle=false, mobGriefing=false}"), status);
		assertTrue(status.contains("world world: time 0"), status);
	}

	@Test
	void withoutSlowTimeTheDaylightCycleStays() throws IOException {
		// Written before start, so lobby1 keeps its rules on and its clock at 0 through 70 ticks.
		write("plugins/Lobbys/config.yml", "Slow_Time: false\n");
		startWithLobbies("world", "lobby1");
		says("world lobby1: time 0, storm false, rules {doDaylightCycle=true, mobGriefing=true}", "tick 70", "status");
	}
}
