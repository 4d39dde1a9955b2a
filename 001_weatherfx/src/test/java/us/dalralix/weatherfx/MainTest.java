/*
 * Drives the plug-in end to end: each test builds a Server over a JUnit temporary folder, loads
 * and enables the plug-in, then scripts joins, moves, ticks and commands as console lines and
 * checks the printed text, mostly the temperature wfxcheck reports. Temperatures change once per
 * task run, so each expected value follows from how many runs a tick count spans. editConfig
 * rewrites the saved config.yml in place, which matters only after wfxreload or a new server.
 */
package us.dalralix.weatherfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.WeatherType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests each feature through the stand-in server, which loads Main by its plugin.yml as the
 * README's start command does. The task runs on ticks 1, 81, 161 and so on, once every 80 ticks.
 */
class MainTest {

	/**
	 * JUnit gives each test a fresh folder, so the first start saves the default config there.
	 */
	@TempDir
	File dir;
	/**
	 * Load output of the latest start; each call overwrites it.
	 */
	String log;

	/** Enables the plug-in; at night alice stands in the dark in a cold biome and bob on plains. */
	Server start(File folder) throws Exception {
		Server server = new Server(folder);
		log = server.load(getClass().getClassLoader());
		server.console("join alice", "join bob", "time 14000", "move alice world ICE_FLATS 0");
		return server;
	}

	static String temp(Server server, String player) {
		// console returns every printed line with its line separator, hence the trim.
		return server.console("wfxcheck " + player).trim();
	}

	void editConfig(String from, String to) throws Exception {
		Path config = dir.toPath().resolve("plugins/WeatherFX/config.yml");
		// from must match the saved text exactly; if it is absent, the file is written back
		// unchanged.
		Files.writeString(config, Files.readString(config).replace(from, to));
	}

	@Test
	void enableCopiesTheConfigLogsEachSettingAndRunsEvery80Ticks() throws Exception {
		Server server = start(dir);
		String config = Files.readString(dir.toPath().resolve("plugins/WeatherFX/config.yml"));
		// The saved file must equal the bundled resource, so nothing is added or reordered on
		// first save.
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), config);
		config.lines().forEach(setting -> assertTrue(log.contains("[INFO] [WeatherFX] " + setting), log));
		// 80 ticks hold only the run on tick 1, giving -1; the next tick is tick 81, the second
		// run, giving -2.
		server.console("tick 80");
		assertEquals("alice temperature: -1", temp(server, "alice"));
		server.console("tick 1");
		assertEquals("alice temperature: -2", temp(server, "alice"));

		// A level named survival gives worlds survival, survival_nether and survival_the_end, and
		// join puts alice in survival, so the plug-in must not depend on a world named world.
		Server survival = new Server(new File(dir, "survival"), "survival");
		survival.load(getClass().getClassLoader());
		survival.console("join alice", "time 14000", "move alice survival ICE_FLATS 0", "tick 1");
		assertEquals("alice temperature: -1", temp(survival, "alice"));
	}

	@Test
	void theDarkColdCoolsToMintempAndWarnsOnceBelowEffectstarttemp() throws Exception {
		Server server = start(dir);
		server.console("move bob world COLD_BEACH 0");
		server.getPlayer("bob").setPlayerWeather(WeatherType.DOWNFALL);
		// 400 ticks hold five runs (ticks 1 to 321), reaching -5 with no warning yet.
		assertFalse(server.console("tick 400").contains("freezing"));
		assertEquals("alice temperature: -5", temp(server, "alice"));
		// The sixth run, tick 401, reaches -6: both players are warned, but the cave sound plays
		// only at alice's spot.
		String out = server.console("tick 1");
		assertTrue(out.contains("[to alice] §7It's freezing here...") && out.contains("[to bob] §7It's freezing here..."), out);
		assertTrue(out.contains("[sound at world ICE_FLATS light 0] AMBIENT_CAVE") && !out.contains("COLD_BEACH light 0] AMBIENT"), out);
		// Ticks 402 to 450 keep alice's DOWNFALL; tick 451 clears it, while bob keeps the weather
		// the test gave him.
		assertTrue(server.console("tick 49", "status alice").contains("weather DOWNFALL"));
		assertTrue(server.console("tick 1", "status alice").contains("weather null"));
		assertTrue(server.console("status bob").contains("weather DOWNFALL"));
		// 16 runs by tick 1201 would reach -16; the value stops at mintemp -10.
		server.console("tick 800");
		assertEquals("alice temperature: -10", temp(server, "alice"));
	}

	@Test
	void lightWarmsToMaxtempfromlightsourceAndOtherBiomesToMaxtemp() throws Exception {
		Server server = start(dir);
		server.console("tick " + 80 * 11, "move alice world ICE_FLATS 7");
		assertEquals("alice temperature: -10", temp(server, "alice"));
		// 16 more runs would lift alice from -10 to 6, but near light she stops at 5; bob, after
		// 27 runs on plains, is at maxtemp 10.
		server.console("tick " + 80 * 16);
		assertEquals("alice temperature: 5", temp(server, "alice"));
		assertEquals("bob temperature: 10", temp(server, "bob"));
	}

	@Test
	void slownessAndFatigueStartAtEffectstarttempAndAreRefreshed() throws Exception {
		Server server = start(dir);
		assertTrue(server.console("tick 400", "status alice").contains("effects []"));
		// The sixth run, tick 401, adds both effects, which read 40 after tick 480; the run on
		// tick 481 puts them back at 119.
		assertTrue(server.console("tick 80", "status alice").contains("effects [SLOW=40, SLOW_DIGGING=40]"));
		assertTrue(server.console("tick 1", "status alice").contains("effects [SLOW=119, SLOW_DIGGING=119]"));
	}

	@Test
	void atMintempFewerThanThreeArmorPiecesTakeDamageDownToOneHealth() throws Exception {
		Server server = start(dir);
		// The 11th run, tick 801, is the first at -10: alice with 2 pieces loses one health, bob
		// with 3 none.
		server.console("move bob world ICE_FLATS 0", "armor alice 2", "armor bob 3", "tick " + 80 * 11);
		assertTrue(server.console("status alice").contains("health 19.0"));
		assertTrue(server.console("status bob").contains("health 20.0"));
		// 19 more runs would reach 0 health, but the damage stops at 1.0.
		assertTrue(server.console("tick " + 80 * 19, "status alice").contains("health 1.0"));
	}

	@Test
	void byDayTemperaturesAreClearedUnlessEffectsduringdayIsTrue() throws Exception {
		Server server = start(dir);
		// By day the run on tick 161 removes alice's value, so wfxcheck reports null.
		server.console("tick 160", "time 1000", "tick 80");
		assertEquals("alice temperature: null", temp(server, "alice"));
		editConfig("effectsduringday: false", "effectsduringday: true");
		server.console("wfxreload", "tick 160");
		// After reload, runs on ticks 241 and 321 cool her from no value to -2 in daylight.
		assertEquals("alice temperature: -2", temp(server, "alice"));
	}

	@Test
	void theNetherTheEndAndDeadPlayersAreLeftAlone() throws Exception {
		Server server = start(dir);
		// All three are at -2 after two runs; the nether, the end and death keep them there
		// through two more runs.
		server.console("join carol", "move bob world ICE_FLATS 0", "move carol world ICE_FLATS 0", "tick 160",
				"move alice world_nether ICE_FLATS 0", "move carol world_the_end ICE_FLATS 0", "kill bob", "tick 160");
		for (String player : List.of("alice", "bob", "carol")) {
			assertEquals(player + " temperature: -2", temp(server, player));
		}
	}

	@Test
	void eatingAtSevenOrBelowAddsThreeUnlessEatingtempbonusIsZero() throws Exception {
		Server server = start(dir);
		server.console("move alice world PLAINS 0", "tick " + 80 * 9, "eat alice BREAD");
		assertEquals("alice temperature: 8", temp(server, "alice"));
		// One cold run takes 8 to 7; milk is not edible and leaves 7; bread at 7 adds 3, giving
		// 10.
		server.console("move alice world ICE_FLATS 0", "tick 80", "eat alice MILK_BUCKET");
		assertEquals("alice temperature: 7", temp(server, "alice"));
		server.console("eat alice BREAD");
		assertEquals("alice temperature: 10", temp(server, "alice"));
		editConfig("eatingtempbonus: 3", "eatingtempbonus: 0");
		// Reload forgets the 10; the run on tick 801 gives -1 and bread with bonus 0 leaves it.
		server.console("wfxreload", "tick 1", "eat alice BREAD");
		assertEquals("alice temperature: -1", temp(server, "alice"));

		File off = new File(dir, "off");
		Files.createDirectories(off.toPath().resolve("plugins/WeatherFX"));
		// A config with just this key still cools alice to -1 in one run, so the other settings
		// fall back to defaults.
		Files.writeString(off.toPath().resolve("plugins/WeatherFX/config.yml"), "eatingtempbonus: 0\n");
		Server offServer = start(off);
		offServer.console("tick 1", "eat alice BREAD");
		assertEquals("alice temperature: -1", temp(offServer, "alice"));
	}

	@Test
	void respawningResetsATrackedPlayer() throws Exception {
		Server server = start(dir);
		// alice is tracked at -2 and respawn resets her to 0; carol joined after the last run, so
		// respawning leaves her null.
		server.console("tick 160", "kill alice", "respawn alice", "join carol", "respawn carol");
		assertEquals("alice temperature: 0", temp(server, "alice"));
		assertEquals("carol temperature: null", temp(server, "carol"));
	}

	@Test
	void wfxcheckAnswersTemperatureUsageOrNotOnline() throws Exception {
		Server server = start(dir);
		// In order: alice after the run on tick 1, the plugin.yml usage when no name is given, the
		// refusal for a player not joined, and null for one joined but not yet reached by a run.
		assertEquals(List.of("alice temperature: -1", "/wfxcheck <player>", "[WFX] That player is not online.", "carol temperature: null"),
				server.console("tick 1", "wfxcheck alice", "wfxcheck", "wfxcheck carol", "join carol", "wfxcheck carol").lines().toList());
	}

	@Test
	void wfxdebugTogglesTheTaskLogLines() throws Exception {
		Server server = start(dir);
		// Tick 401 is the sixth run, where alice first passes the effect threshold.
		String on = server.console("wfxdebug", "tick 401");
		assertTrue(on.startsWith("[WFX] Debugging enabled.") && on.contains("[INFO] [WeatherFX] alice has begun to freeze at world ICE_FLATS light 0")
				&& on.contains("[INFO] [WeatherFX] Applying initial potion effects on alice"), on);
		assertEquals("[WFX] Debugging disabled.", server.console("wfxdebug", "tick 80").trim());
	}

	@Test
	void wfxreloadRereadsTheConfigKeepsOneTaskAndForgetsTemperatures() throws Exception {
		Server server = start(dir);
		server.console("tick 160");
		editConfig("mintemp: -10", "mintemp: -3");
		// Reload forgets -2; the run on tick 161 gives -1, one step, so only one task runs; the
		// four runs to tick 481 would reach -5 but stop at the new mintemp -3.
		server.console("wfxreload");
		assertEquals("alice temperature: null", temp(server, "alice"));
		server.console("tick 80");
		assertEquals("alice temperature: -1", temp(server, "alice"));
		server.console("tick 320");
		assertEquals("alice temperature: -3", temp(server, "alice"));
	}

	@Test
	void playersWithoutPermissionGetNoAnswer() throws Exception {
		Server server = start(dir);
		assertEquals("", server.console("as alice wfxcheck alice", "as alice wfxcheck", "as alice wfxdebug", "as alice wfxreload"));
		// alice's wfxdebug did not enable debugging, so 401 ticks log nothing.
		assertFalse(server.console("tick 401").contains("[INFO]"));
	}

	@Test
	void stopCancelsTheTask() throws Exception {
		Server server = start(dir);
		// The task is cancelled after the run on tick 1, so 160 more ticks leave -1.
		server.console("tick 80", "stop", "tick 160");
		assertEquals("alice temperature: -1", temp(server, "alice"));
	}
}
