/*
 * Drives the WeatherFX plug-in end to end through console lines on a Server in a JUnit temporary
 * folder and checks the printed text, mostly the temperature wfxcheck reports. Here a joined
 * player reads 0 before any run, and wfxreload, death, the nether and the end keep temperatures
 * while respawn resets them. Daylight resets a temperature once, warnings arrive as titles and
 * sounds sent to the player, and day or night follows the mainworld setting. The second start
 * overload seeds config.yml before enabling, and every start overwrites the log field.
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
 * Tests each feature through the stand-in server, which loads WeatherFX by its plugin.yml as the
 * README's start command does. The task runs on ticks 1, 81, 161 and so on, once every 80 ticks.
 */
class WeatherFXTest {
    /**
     * A fresh folder per test, so a plain start saves the default config.
     */
    @TempDir
    File dir;
    String log;

    /** Enables the plug-in; at night alice stands in the dark in a cold biome and bob on plains. */
    Server start(final File folder) throws Exception {
        final Server server = new Server(folder);
        log = server.load(getClass().getClassLoader());
        server.console("join alice", "join bob", "time 14000", "move alice world ICE_FLATS 0");
        return server;
    }

    /** Writes a config.yml into the folder before the server starts. */
    Server start(final File folder, final String config) throws Exception {
        // The file must exist before load so the plug-in reads it instead of writing the default.
        Files.createDirectories(folder.toPath().resolve("plugins/WeatherFX"));
        Files.writeString(folder.toPath().resolve("plugins/WeatherFX/config.yml"), config);
        return start(folder);
    }

    static String temp(final Server server, final String player) {
        return server.console("wfxcheck " + player).trim();
    }

    void editConfig(final String from, final String to) throws Exception {
        final Path config = dir.toPath().resolve("plugins/WeatherFX/config.yml");
        // from must match the saved text exactly; otherwise the file is written back unchanged.
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    @Test
    void enableSavesTheConfigWithMissingKeysLogsEachSettingAndRunsEvery80Ticks() throws Exception {
        final Server server = start(dir);
        final String config = Files.readString(dir.toPath().resolve("plugins/WeatherFX/config.yml"));
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), config);
        config.lines().forEach(setting -> assertTrue(log.contains("[INFO] [WeatherFX] " + setting), log));
        // 80 ticks hold only the run on tick 1, giving -1; tick 81 is the second run, giving -2.
        server.console("tick 80");
        assertEquals("alice temperature: -1", temp(server, "alice"));
        server.console("tick 1");
        assertEquals("alice temperature: -2", temp(server, "alice"));

        final File old = new File(dir, "old");
        // A config holding only maxtemp: 8 is saved back in full: every missing default key is
        // added in the default file's layout, and the user's 8 is kept.
        start(old, "maxtemp: 8\n");
        assertEquals(config.replace("maxtemp: 10", "maxtemp: 8"),
                Files.readString(old.toPath().resolve("plugins/WeatherFX/config.yml")));
    }

    @Test
    void theDarkColdCoolsToMintempAndWarnsOnceBelowEffectstarttemp() throws Exception {
        final Server server = start(dir);
        server.console("move bob world ICE_FLATS 0");
        // bob shares alice's cold, dark spot but already has DOWNFALL weather.
        server.getPlayer("bob").setPlayerWeather(WeatherType.DOWNFALL);
        // Runs on ticks 1 to 321 bring both to -5 silently.
        assertFalse(server.console("tick 400").contains("freezing"));
        assertEquals("alice temperature: -5", temp(server, "alice"));
        // The sixth run, tick 401, reaches -6: both get an empty title with the freezing subtitle
        // and timings 40/0/40, but only alice hears the cave sound.
        final String out = server.console("tick 1");
        assertTrue(out.contains("[title to alice] '' '§7It's freezing here...' 40/0/40")
                && out.contains("[title to bob] '' '§7It's freezing here...' 40/0/40"), out);
        assertTrue(out.contains("[sound to alice] AMBIENT_CAVE") && !out.contains("[sound to bob]"), out);
        // Ticks 402 to 480 keep alice's DOWNFALL; tick 481, 80 ticks after the warning, clears it,
        // and bob's own weather stays.
        assertTrue(server.console("tick 79", "status alice").contains("weather DOWNFALL"));
        assertTrue(server.console("tick 1", "status alice").contains("weather null"));
        assertTrue(server.console("status bob").contains("weather DOWNFALL"));
        // 16 runs by tick 1201 would reach -16; mintemp holds the value at -10.
        server.console("tick 800");
        assertEquals("alice temperature: -10", temp(server, "alice"));
    }

    @Test
    void lightWarmsToMaxtempfromlightsourceAndOtherBiomesToMaxtemp() throws Exception {
        final Server server = start(dir);
        // 11 runs would give -11, held at -10; then alice stands in light 7 of the same cold
        // biome.
        server.console("tick " + 80 * 11, "move alice world ICE_FLATS 7");
        assertEquals("alice temperature: -10", temp(server, "alice"));
        // 16 more runs would lift her to 6, but near light she stops at 5; bob after 27 runs on
        // plains is at maxtemp 10.
        server.console("tick " + 80 * 16);
        assertEquals("alice temperature: 5", temp(server, "alice"));
        assertEquals("bob temperature: 10", temp(server, "bob"));
    }

    @Test
    void slownessAndFatigueLast240AndAreRefreshedTo220UnderAt120() throws Exception {
        final Server server = start(dir);
        assertTrue(server.console("tick 400", "status alice").contains("effects []"));
        // The sixth run, tick 401, starts both effects; after ticks 402 to 480 they read 160.
        assertTrue(server.console("tick 80", "status alice").contains("effects [SLOW=160, SLOW_DIGGING=160]"));
        // The run on tick 481 leaves them counting down; on tick 561, with 80 left, the run renews
        // them, and they read 219 once that tick ends.
        assertTrue(server.console("tick 81", "status alice").contains("effects [SLOW=219, SLOW_DIGGING=219]"));
    }

    @Test
    void atMintempFewerThanThreeArmorPiecesTakeDamageDownToOneHealth() throws Exception {
        final Server server = start(dir);
        // The 11th run, tick 801, is the first at -10: alice with 2 pieces loses one health, bob
        // with 3 none.
        server.console("move bob world ICE_FLATS 0", "armor alice 2", "armor bob 3", "tick " + 80 * 11);
        assertTrue(server.console("status alice").contains("health 19.0"));
        assertTrue(server.console("status bob").contains("health 20.0"));
        // 19 more runs would reach 0 health, but the damage stops at 1.0.
        assertTrue(server.console("tick " + 80 * 19, "status alice").contains("health 1.0"));
    }

    @Test
    void byDayTemperaturesAreClearedOnceUnlessEffectsduringdayIsTrue() throws Exception {
        final Server server = start(dir);
        // Two night runs give -2; the first run by day, tick 161, resets alice to 0.
        server.console("tick 160", "time 1000", "tick 80");
        assertEquals("alice temperature: 0", temp(server, "alice"));
        // Bread at 0 adds 3, and the next day run, tick 241, leaves the 3 alone.
        server.console("eat alice BREAD", "tick 80");
        assertEquals("alice temperature: 3", temp(server, "alice"));
        editConfig("effectsduringday: false", "effectsduringday: true");
        // With effects by day, runs on ticks 321 and 401 cool alice from 3 to 1.
        server.console("wfxreload", "tick 160");
        assertEquals("alice temperature: 1", temp(server, "alice"));
    }

    @Test
    void theTimeOfDayComesFromMainworldOrElseTheFirstNormalWorld() throws Exception {
        final Server nether = start(dir, "mainworld: world_nether\n");
        // Only world_nether turns to day; world stays at night, yet the run on tick 1 leaves alice
        // in the cold at 0, so day and night follow world_nether's clock.
        nether.getWorld("world_nether").setTime(1000);
        nether.console("tick 80");
        assertEquals("alice temperature: 0", temp(nether, "alice"));

        // An unknown mainworld is logged as severe and replaced by world, the first normal one,
        // whose night gives -1.
        final Server missing = start(new File(dir, "missing"), "mainworld: nosuch\n");
        // log now holds this server's enable output, since start overwrote it.
        assertTrue(log.contains("[SEVERE] [WeatherFX] No world called nosuch, using world instead."), log);
        missing.console("tick 80");
        assertEquals("alice temperature: -1", temp(missing, "alice"));
    }

    @Test
    void theNetherTheEndAndDeadPlayersKeepTheirTemperature() throws Exception {
        final Server server = start(dir);
        // Two runs give all three -2; the nether, the end and death then keep that value through
        // two more runs.
        server.console("join carol", "move bob world ICE_FLATS 0", "move carol world ICE_FLATS 0", "tick 160",
                "move alice world_nether ICE_FLATS 0", "move carol world_the_end ICE_FLATS 0", "kill bob", "tick 160");
        for (String player : List.of("alice", "bob", "carol")) {
            assertEquals(player + " temperature: -2", temp(server, player));
        }
    }

    @Test
    void eatingAtSevenOrBelowAddsThreeUnlessEatingtempbonusIsZero() throws Exception {
        final Server server = start(dir);
        // Eight runs on plains bring alice to 8, and bread above 7 adds nothing.
        server.console("move alice world PLAINS 0", "tick " + 80 * 8, "eat alice BREAD");
        assertEquals("alice temperature: 8", temp(server, "alice"));
        // One cold run gives 7; milk is not edible, so 7 stays; bread at 7 adds 3, giving 10.
        server.console("move alice world ICE_FLATS 0", "tick 80", "eat alice MILK_BUCKET");
        assertEquals("alice temperature: 7", temp(server, "alice"));
        server.console("eat alice BREAD");
        assertEquals("alice temperature: 10", temp(server, "alice"));
        editConfig("eatingtempbonus: 3", "eatingtempbonus: 0");
        // Reload keeps 10; the 161 ticks after 720 hold runs on ticks 721, 801 and 881, giving 7,
        // and bread with bonus 0 leaves it.
        server.console("wfxreload", "tick 161", "eat alice BREAD");
        assertEquals("alice temperature: 7", temp(server, "alice"));

        final Server off = start(new File(dir, "off"), "eatingtempbonus: 0\n");
        // With no run at all, alice keeps her join value 0 and bread with bonus 0 changes nothing.
        off.console("eat alice BREAD");
        assertEquals("alice temperature: 0", temp(off, "alice"));
    }

    @Test
    void respawningResetsTheTemperature() throws Exception {
        final Server server = start(dir);
        // Two runs give -2, and respawn sets 0.
        server.console("tick 160", "kill alice", "respawn alice");
        assertEquals("alice temperature: 0", temp(server, "alice"));
    }

    @Test
    void wfxcheckAnswersTemperatureUsageOrNotOnline() throws Exception {
        final Server server = start(dir);
        // Before any run alice reads 0; no name brings the plugin.yml usage; carol never joined.
        assertEquals(List.of("alice temperature: 0", "/wfxcheck <player>", "[WFX] That player is not online."),
                server.console("wfxcheck alice", "wfxcheck", "wfxcheck carol").lines().toList());
    }

    @Test
    void wfxdebugTogglesTheTaskLogLines() throws Exception {
        final Server server = start(dir);
        // Tick 401 is the sixth run, where alice first passes the effect threshold.
        final String on = server.console("wfxdebug", "tick 401");
        assertTrue(on.startsWith("[WFX] Debugging enabled.")
                && on.contains("[INFO] [WeatherFX] alice has begun to freeze at world ICE_FLATS light 0")
                && on.contains("[INFO] [WeatherFX] Applying initial potion effects on alice"), on);
        assertEquals("[WFX] Debugging disabled.", server.console("wfxdebug", "tick 80").trim());
    }

    @Test
    void wfxreloadRereadsTheConfigKeepsOneTaskAndTheTemperatures() throws Exception {
        final Server server = start(dir);
        server.console("tick 160");
        // Reload keeps -2; the run on tick 161 gives -3, a single step, so only one task runs;
        // runs on ticks 241 and 321 would give -5 but stop at the new -4.
        editConfig("mintemp: -10", "mintemp: -4");
        server.console("wfxreload");
        assertEquals("alice temperature: -2", temp(server, "alice"));
        server.console("tick 80");
        assertEquals("alice temperature: -3", temp(server, "alice"));
        server.console("tick 160");
        assertEquals("alice temperature: -4", temp(server, "alice"));
    }

    @Test
    void playersWithoutPermissionGetNoAnswer() throws Exception {
        final Server server = start(dir);
        assertEquals("", server.console("as alice wfxcheck alice", "as alice wfxcheck", "as alice wfxdebug", "as alice wfxreload"));
        // alice's wfxdebug did not enable debugging, so 401 ticks log nothing.
        assertFalse(server.console("tick 401").contains("[INFO]"));
    }

    @Test
    void stopCancelsTheTaskAndAPendingWeatherReset() throws Exception {
        final Server server = start(dir);
        // The run on tick 401 brings -6 and DOWNFALL; stop cancels the task and the weather reset
        // due on tick 481, so 160 ticks later alice is still -6 with DOWNFALL.
        server.console("tick 401", "stop", "tick 160");
        assertEquals("alice temperature: -6", temp(server, "alice"));
        assertTrue(server.console("status alice").contains("weather DOWNFALL"));
    }

    @Test
    void sendShortTitleShowsATitleFor20Ticks() throws Exception {
        final Server server = start(dir);
        TitleUtils.sendShortTitle(server.getPlayer("alice"), "Brr", "cold");
        // console with no lines returns only what sendShortTitle printed.
        assertEquals("[title to alice] 'Brr' 'cold' 20/20/20", server.console().trim());
    }
}
