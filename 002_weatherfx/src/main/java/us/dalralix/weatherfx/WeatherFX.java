/*
 * Plugin entry point. On enable it creates one empty PlayerTemperatureManager, writes out and logs
 * the config, and schedules BiomeDamageTask every 80 ticks with that shared manager. Event
 * handlers change the same temperatures: eating raises them and respawning resets them to zero.
 * Commands toggle the task's static debug flag, report a player's stored temperature, or reload
 * the config by replacing the task while keeping the temperatures.
 */
package us.dalralix.weatherfx;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class WeatherFX extends JavaPlugin implements Listener {
    private static WeatherFX instance;

    private byte foodTempBonus;
    private PlayerTemperatureManager ptm;
    private BiomeDamageTask task;

    public void onEnable() {
        instance = this;
        this.ptm = new PlayerTemperatureManager(new HashMap<>());
        getServer().getPluginManager().registerEvents(this, this);
        this.saveDefaultConfig();
        final FileConfiguration config = getConfig();
        // Merges the bundled defaults into the loaded config, so keys missing from an existing
        // file are written back by the next save.
        config.options().copyDefaults(true);
        saveConfig();
        foodTempBonus = (byte) config.getInt("eatingtempbonus");
        for (String s : config.getKeys(false)) {
            getLogger().info(s + ": " + config.get(s));
        }
        (task = new BiomeDamageTask(this, ptm)).runTaskTimer(this, 0L, 80L); //run every four seconds
    }

    public void onDisable() {
        getServer().getScheduler().cancelTasks(this);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onEat(final PlayerItemConsumeEvent e) {
        // eatingtempbonus only switches the bonus on; the amount added is the fixed 3 below.
        if (foodTempBonus <= 0) return;
        if (e.getItem().getType().isEdible()) {
            UUID id = e.getPlayer().getUniqueId();
            byte current = ptm.get(id);
            // Raises by 3 only from 7 or less, so e.g. 7 becomes 10 while 8 is left unchanged;
            // maxtemp is not applied here.
            if (current <= 7) {
                ptm.set(id, (byte) (current + 3));
            }
        }
    }

    @EventHandler
    public void onRespawn(final PlayerRespawnEvent e) {
        // Setting 0 removes the player's entry, so a respawned player starts again from the
        // default temperature.
        ptm.set(e.getPlayer().getUniqueId(), (byte) 0);
    }

    public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if (cmd.getName().equalsIgnoreCase("wfxdebug") && sender.hasPermission("wfx.debug")) {
            BiomeDamageTask.debug = !BiomeDamageTask.debug;
            if (BiomeDamageTask.debug) {
                sender.sendMessage("[WFX] Debugging enabled.");
            } else {
                sender.sendMessage("[WFX] Debugging disabled.");
            }
        } else if (cmd.getName().equalsIgnoreCase("wfxcheck") && sender.hasPermission("wfx.check")) {
            // Returning false here lets Bukkit show the command's usage; every other path returns
            // true, including unmatched names and missing permission.
            if (args.length < 1) return false;
            final Player p = getServer().getPlayer(args[0]);
            if (p == null || !p.isOnline()) {
                sender.sendMessage("[WFX] That player is not online.");
                return true;
            }
            sender.sendMessage(p.getName() + " temperature: " + ptm.get(p.getUniqueId()));
        } else if (cmd.getName().equalsIgnoreCase("wfxreload") && sender.hasPermission("wfx.reload")) {
            // The old task is cancelled before a new one is built from the reloaded config. The
            // same ptm is passed again, so stored temperatures survive the reload.
            task.cancel();
            reloadConfig();
            foodTempBonus = (byte) getConfig().getInt("eatingtempbonus");
            (task = new BiomeDamageTask(this, ptm)).runTaskTimer(this, 0L, 80L);
        }
        return true;
    }
}
