/*
 * Periodically walks every online player in a normal-environment world and moves a per-player
 * temperature held in PlayerTemperatureManager. In cold biomes it drops in the dark and rises near
 * block light; elsewhere it rises. Each run first checks the main world's clock and clears all
 * temperatures once when night ends, unless day effects are enabled. When the temperature from
 * before this run's change is at or below the effect threshold, slowness and mining fatigue are
 * applied or refreshed. At the minimum, a player in the dark with fewer than three armor pieces
 * takes damage.
 */
package us.dalralix.weatherfx;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

class BiomeDamageTask extends BukkitRunnable {
    private final JavaPlugin plugin;
    /**
     * Static and reassigned by every constructor call, so all instances share one set of cold
     * biomes.
     */
    private static Set<Biome> biomesCold;
    /**
     * Shared by all instances and toggled by the wfxdebug command; it only gates the extra log
     * lines.
     */
    static boolean debug;
    
    private final int tempMin;
    private final int tempEffectStart;
    private final int tempMaxFromLight;
    private final int tempMaxLimit;
    private final boolean dayEffects;
    
    private final PlayerTemperatureManager ptm;
    
    /**
     * True while the previous run was inside the effect window, so the temperature map is cleared
     * only once per switch into day.
     */
    private boolean active = false;
    
    private final World worldMain;

    /**
     * Picks the world whose clock drives the day check: the configured mainworld, else the first
     * loaded world with NORMAL environment, else construction fails with IllegalArgumentException.
     * The thresholds are read once here, so config changes need a new task.
     */
    BiomeDamageTask(final JavaPlugin plugin, final PlayerTemperatureManager ptm) {
        this.plugin = plugin;
        this.ptm = ptm;
        biomesCold = EnumSet.of(
                Biome.TAIGA_COLD,
                Biome.TAIGA_COLD_HILLS,
                Biome.MUTATED_TAIGA_COLD,
                Biome.FROZEN_OCEAN,
                Biome.FROZEN_RIVER,
                Biome.ICE_FLATS,
                Biome.MUTATED_ICE_FLATS,
                Biome.ICE_MOUNTAINS,
                Biome.COLD_BEACH
        );
        final FileConfiguration config = plugin.getConfig();
        final String worldName = config.getString("mainworld");
        World w = plugin.getServer().getWorld(worldName);
        if (w == null) {
            for (World world : plugin.getServer().getWorlds()) {
                if (world.getEnvironment() == World.Environment.NORMAL) {
                    w = world;
                    break;
                }
            }
            if (w == null) {
                throw new IllegalArgumentException("Couldn't find proper world!");
            }
            this.worldMain = w;
            plugin.getLogger().severe(
                    "No world called " + worldName + ", using " + w.getName() + " instead."
            );
        } else {
            this.worldMain = w;
        }
        this.tempMin = config.getInt("mintemp");
        this.tempEffectStart = config.getInt("effectstarttemp");
        this.tempMaxFromLight = config.getInt("maxtempfromlightsource");
        this.tempMaxLimit = config.getInt("maxtemp");
        this.dayEffects = config.getBoolean("effectsduringday");
    }
    
    @Override
    public void run() {
        long currentTime = worldMain.getTime();
        // Day here means any time before 13500 or after 23500 ticks; e.g. at 6000 with
        // effectsduringday false, the run returns without touching players.
        if (!dayEffects && (currentTime < 13500 || currentTime > 23500)) {
            if (active) {
                active = false;
                ptm.clear();
                if (debug) plugin.getLogger().info("It is no longer night, clearing player temperatures.");
            }
            return;
        }
        active = true;
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            // Players in nether or end worlds and dead players keep their stored temperature
            // unchanged this run.
            if (!p.getWorld().getEnvironment().equals(World.Environment.NORMAL) || p.isDead()) continue;
            byte temp;
            // Both branches yield the temperature from before this run's change, so the effect
            // check below lags one step behind the stored value.
            if (biomesCold.contains(p.getLocation().getBlock().getBiome())) {
                temp = coldCheck(p);
            } else {
                final UUID id = p.getUniqueId();
                temp = ptm.get(id);
                // Outside cold biomes warming is capped at maxtemp; e.g. with maxtemp 5, a stored
                // 4 becomes 5 and a stored 5 stays 5.
                if (temp < tempMaxLimit) ptm.set(id, (byte) (temp + 1));
            }
            if (temp <= tempEffectStart) {
                final Collection<PotionEffect> effects = p.getActivePotionEffects();
                boolean slow = false;
                boolean slowdig = false;
                for (PotionEffect effect : effects) {
                    // Only effects close to running out count for a refresh; a longer-running
                    // effect of either type leaves its flag false.
                    if (effect.getDuration() > 120) continue;
                    final PotionEffectType type = effect.getType();
                    if (type.equals(PotionEffectType.SLOW) && effect.getDuration() < 120) {
                        slow = true;
                    } else if (type.equals(PotionEffectType.SLOW_DIGGING) && effect.getDuration() < 120) {
                        slowdig = true;
                    }
                    if (slow && slowdig) break;
                }
                // Forcing overrides the existing effect with a fresh 220 ticks, which is longer
                // than the 80-tick interval between runs.
                if (slow) {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 220, 0, false, false), true);
                    if (debug) plugin.getLogger().info("Refreshing slowness effect on " + p.getName());
                }
                if (slowdig) {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, 220, 0, false, false), true);
                    if (debug) plugin.getLogger().info("Refreshing mining fatigue effect on " + p.getName());
                }
                // Neither effect is near expiry, so both are added for 240 ticks without forcing
                // over an effect already present.
                if (!slow && !slowdig) {
                    if (debug) plugin.getLogger().info("Applying initial potion effects on " + p.getName());
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 240, 0, false, false), false);
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, 240, 0, false, false), false);
                }
            }
        }
    }

    /**
     * Applies one cold-biome step and returns the temperature read before the step. Above mintemp,
     * darkness (block light under 7) cools by one and light warms by one up to
     * maxtempfromlightsource. At exactly mintemp, light warms by one, while darkness may deal
     * damage instead. A value below mintemp is left as is.
     */
    byte coldCheck(final Player p) {
        final UUID id = p.getUniqueId();
        byte temp = ptm.get(id);
        if (temp > tempMin) {
            if (p.getLocation().getBlock().getLightFromBlocks() < 7) {
                ptm.set(id, (byte) (temp - 1));
                // Compares the value from before the decrement, so the freezing title and weather
                // fire on the step that takes the player down from effectstarttemp.
                if (temp == tempEffectStart) {
                    TitleUtils.sendTitle(p, 40, 0, 40, "", ChatColor.GRAY + "It's freezing here...");
                    // Only players without a personal weather get the temporary rain; the task
                    // scheduled 80 ticks later puts them back on server weather.
                    if (p.getPlayerWeather() == null) {
                        p.setPlayerWeather(WeatherType.DOWNFALL);
                        p.playSound(p.getLocation(), Sound.AMBIENT_CAVE, 6.0f, 1.0f);
                        new BukkitRunnable() {
                            public void run() {
                                p.resetPlayerWeather();
                            }
                        }.runTaskLater(plugin, 80L);
                    }
                    if (debug) plugin.getLogger().info(p.getName() + " has begun to freeze at " + p.getLocation().toString());
                }
            } else {
                // Light warms only up to maxtempfromlightsource; e.g. with that limit at 0, a
                // stored 0 stays 0.
                if (temp < tempMaxFromLight)
                    ptm.set(id, (byte) (temp + 1));
            }
        } else {
            if (temp == tempMin) {
                int clothes = 0;
                if (p.getLocation().getBlock().getLightFromBlocks() < 7) {
                    if (p.getHealth() > 1.0) {
                        // Counts the armor slots that are not null; damage applies with fewer than
                        // three, and never while health is 1.0 or less.
                        for (ItemStack i : p.getInventory().getArmorContents()) {
                            if (i != null) clothes++;
                        }
                        if (clothes < 3) {
                            p.damage(1.0);
                            if (debug) plugin.getLogger().info("Damaging " + p.getName() + " (Wearing " + clothes + "/3 required armor)");
                        }
                    }
                } else {
                    ptm.set(id, (byte) (temp + 1));
                }
            }
        }
        return temp;
    }
}
