/*
 * Uses the shared TestServer. The LobbyMenu test drops a named jar into plugins/ before start, and
 * the spawn tests move A with tp, advance the scheduler 40 ticks and read A's status line.
 */
package me.agent117.lobby;

import static me.agent117.lobby.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What part 002's main adds: the LobbyMenu link and the back-to-spawn task; and that it registers Lobby. */
class Part002Test {

	@BeforeEach
	void clean() throws IOException {
		reset();
	}

	@Test
	void joinGivesTheCompassAndTheLobbyMenuWatch() throws IOException {
		plugin("LobbyMenu");
		assertTrue(startWithLobbies("world", "lobby1").contains(main.prefix + "Successfully linked with LobbyMenu!"));
		says("[A] " + main.prefix + "You are now in lobby1!", "join A");
		String status = run("status");
		assertTrue(status.contains("inventory: 0 COMPASS x1") && status.contains(", 2 WATCH x1"), status);
	}

	@Test
	void playersFarFromTheSpawnOrBelowZeroAreSentBack() throws IOException {
		start("world", "lobby1");
		run("op A", "join A", "say A /lobby add lobby1", "tp A lobby1 0 10 0", "say A /lobby set lobby1");
		// 50 blocks from the spawn at 0 10 0 is too far, so A is sent back.
		says("player A: lobby1 0.0 10.0 0.0", "tp A lobby1 0 10 50", "tick 40", "status");
		// Height 0 also sends A back.
		says("player A: lobby1 0.0 10.0 0.0", "tp A lobby1 0 0 0", "tick 40", "status");
		// 49 blocks away is still allowed.
		says("player A: lobby1 0.0 10.0 49.0", "tp A lobby1 0 10 49", "tick 40", "status");
		// A plain world is left alone, even 100 blocks out.
		says("player A: world 100.0 10.0 0.0", "tp A world 100 10 0", "tick 40", "status");
	}

	@Test
	void withoutBackToSpawnPlayersStayWhereTheyAre() throws IOException {
		write("plugins/Lobbys/config.yml", "back_to_spawn: false\n");
		start("world", "lobby1");
		says("player A: lobby1 0.0 10.0 100.0", "op A", "join A", "say A /lobby add lobby1", "tp A lobby1 0 10 100", "tick 40", "status");
	}
}
