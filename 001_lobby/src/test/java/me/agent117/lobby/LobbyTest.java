/*
 * Drives the Lobby plug-in through TestServer's console lines and checks the replies, the status
 * listing and the saved player.yml. Each test empties plugins/ and gives player A the
 * PermissionsEx prefix &c(Admin), which shows as §c in A's list name and chat.
 */
package me.agent117.lobby;

import static me.agent117.lobby.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the Lobby listener. */
class LobbyTest {

	/**
	 * Expected status entry for the named compass in slot 0, whose name is main.prefix without its
	 * square brackets.
	 */
	private static final String COMPASS = "0 COMPASS x1 \"" + main.prefix.replace("[", "").replace("]", "") + "\" [Select a Lobby!]";
	/**
	 * Seven event lines for A; Server.report prints each kind followed by cancelled or allowed.
	 */
	private static final String PROTECTED = "event A drop\nevent A place\nevent A break\nevent A damage\nevent A hunger\nevent A bed\nevent A bucket";

	@BeforeEach
	void clean() throws IOException {
		reset();
		// Written after reset, which deletes everything under plugins/.
		write("plugins/PermissionsEx/permissions.yml", "users:\n  A:\n    prefix: '&c(Admin) '\n");
	}

	@Test
	void theCompassOpensAMenuWithALobbyPerSlot() throws IOException {
		start("world", "lobby1", "lobby2");
		run("op A", "join A", "say A /lobby add lobby1", "say A /lobby add lobby2");
		says("A opens Lobbys: 0 IRON_BLOCK x1 \"lobby1\" [0 Player], 1 IRON_BLOCK x2 \"lobby2\" [0 Player]", "use A 0");
		// A compass given by the console has no name, and using it must open no menu.
		String printed = run("give A COMPASS", "use A 1");
		assertFalse(printed.contains("opens") || printed.contains("Exception"), printed);
	}

	@Test
	void choosingALobbySendsThePlayerToItsSpawn() throws IOException {
		start("world", "lobby1", "lobby2");
		run("op A", "join A", "say A /lobby add lobby1", "say A /lobby add lobby2", "tp A lobby2 1 70 2", "say A /lobby set lobby2", "tp A world", "use A 0");
		// Slot 1 is the second menu entry, lobby2, whose spawn was set at 1 70 2.
		says("[A] " + main.prefix + "You are now in lobby2", "click A 1");
		says("player A: lobby2 1.0 70.0 2.0, health 20.0, food 20, list name \u00a7cAdmin A, open nothing", "status");
		// The chosen lobby is kept under Lobby.A.LastWorld.
		assertEquals("lobby2", saved("player.yml").getString("Lobby.A.LastWorld"));
	}

	@Test
	void protectionsCancelEventsInLobbiesOnly() throws IOException {
		startWithLobbies("world", "lobby1");
		run("join A");
		// Seven events plus the explosion make eight reports, and all are cancelled while A is in
		// lobby1.
		assertEquals(8, count(run((PROTECTED + "\nexplode lobby1").split("\n")), "cancelled"));
		run("tp A world");
		assertEquals(8, count(run((PROTECTED + "\nexplode world").split("\n")), "allowed"));
	}

	@Test
	void settingsSetToFalseTurnTheirRuleOff() throws IOException {
		// Written before start so the plug-in reads these values instead of its defaults.
		write("plugins/Lobbys/config.yml", "Item_Drop: false\nDisable_Pluginlist: false\nClear_Chat: false\nSilent_Join: false\n");
		startWithLobbies("world", "lobby1");
		String printed = run("join A");
		assertTrue(printed.contains("[A] A joined the game") && !printed.contains("[A] \n"), printed);
		says("drop allowed", "event A drop");
		// Item_Drop covers only dropping, so placing stays cancelled.
		says("place cancelled", "event A place");
		says("[A] Plugins: [", "say A /pl");
		// B must be online to see the quit message, because the server removes A before
		// broadcasting it.
		says("[B] A left the game", "join B", "quit A");
	}

	@Test
	void lobbyChatReachesOnlyThatLobby() throws IOException {
		startWithLobbies("world", "lobby1");
		run("join A", "join B", "join C", "tp C world");
		String printed = run("say A &ehello");
		String line = "\u00a7c(Admin) A: \u00a7ehello";
		// &e becomes §e, and the line reaches only A's lobby, not C in world.
		assertTrue(printed.contains("[A] " + line) && printed.contains("[B] " + line) && !printed.contains("[C]"), printed);
		assertTrue(Arrays.asList(printed.split("\n")).contains(line), printed);
		// Chat from outside the lobbies goes through the server's own broadcast and still reaches
		// A.
		says("[A] <C> hi", "say C hi");
	}

	@Test
	void thePluginListIsHidden() throws IOException {
		startWithLobbies("world", "lobby1");
		String printed = run("join A", "say A /pl", "say A /plugins");
		assertEquals(2, count(printed, "[A] many Plugins ;)"), printed);
		assertFalse(printed.contains("Plugins: "), printed);
	}

	@Test
	void joinPreparesThePlayerAndSendsThemToALobby() throws IOException {
		plugin("GameMenu");
		startWithLobbies("world", "lobby1");
		// B is moved to world so that A and B end up in different worlds.
		run("join B", "tp B world");
		String printed = run("join A");
		// Fifty empty lines clear A's chat.
		assertEquals(50, count(printed, "[A] \n"), printed);
		assertTrue(printed.contains("[A] " + main.prefix + "You are now in lobby1!") && !printed.contains("joined the game"), printed);
		String status = run("status");
		assertTrue(status.contains("player A: lobby1 0.0 64.0 0.0, health 20.0, food 20, list name \u00a7cAdmin A, open nothing, hides [B]\n"
				+ "  inventory: " + COMPASS + ", 2 WATCH x1 \"" + ChatColor.GREEN + "GameMenu\" [Select a Game!]\n"), status);
		// Hiding goes both ways.
		assertTrue(status.contains("player B: world 0.0 64.0 0.0, health 20.0, food 20, list name B, open nothing, hides [A]"), status);
	}

	@Test
	void quitIsSilent() throws IOException {
		startWithLobbies("world", "lobby1");
		run("join A", "join B");
		assertFalse(run("quit A").contains("left the game"));
	}

	@Test
	void enteringALobbySavesTheInventoryAndLeavingRestoresIt() throws IOException {
		start("world", "lobby1", "world2");
		run("op B", "join B", "say B /lobby add lobby1", "join A", "tp A world", "give A IRON_BLOCK 5", "tp A world2", "tp A lobby1");
		// Entering lobby1 from world2 saved the five blocks under index 1.
		assertEquals("IRON_BLOCK x5", saved("player.yml").getItemStack("Invs.A.1").toString());
		assertEquals(36, saved("player.yml").getInt("Lobby.A.Inv_count"));
		String status = run("status");
		assertTrue(status.contains("hides [B]\n  inventory: " + COMPASS + "\n"), status);
		// Back in world, B is visible again and the blocks are back in slot 1.
		says("hides []\n  inventory: " + COMPASS + ", 1 IRON_BLOCK x5\n", "tp A world", "status");
	}
}
