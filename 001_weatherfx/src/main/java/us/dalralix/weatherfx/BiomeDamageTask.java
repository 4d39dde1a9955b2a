package us.dalralix.weatherfx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs every 80 ticks from Main. It tracks a per-player temperature in bytes and applies slowness,
 * mining fatigue and damage in cold biomes.
 */
class BiomeDamageTask extends BukkitRunnable {

	private final JavaPlugin plugin;
	private static List<Biome> biomesCold;// Cold biomes list.
	/**
	 * Shared with Main's listeners and commands. Each new task replaces this map, so a reload
	 * resets every temperature.
	 */
	static Map<Player, Byte> playerTemps;
	static boolean debug;
	// Temperature settings.
	private static int tempMin;// Lowest temperature a player can reach.
	private static int tempEffectStart;// Temperature at which cold effects begin.
	/**
	 * These static initializers read Main.config when the class loads, so Main must assign config
	 * before this class is first used.
	 */
	private static int tempMaxFromLight = Main.config.getInt("maxtempfromlightsource");// Max temperature reachable from light sources in cold biomes.
	private static int tempMaxLimit = Main.config.getInt("maxtemp");// Ceiling for all temps.
	private static boolean dayEffects = Main.config.getBoolean("effectsduringday");

	BiomeDamageTask(JavaPlugin plugin) {
		this.plugin = plugin;
		playerTemps = new HashMap<>();
		biomesCold = new ArrayList<>();
		biomesCold.add(Biome.TAIGA_COLD);
		biomesCold.add(Biome.TAIGA_COLD_HILLS);
		biomesCold.add(Biome.MUTATED_TAIGA_COLD);
		biomesCold.add(Biome.FROZEN_OCEAN);
		biomesCold.add(Biome.FROZEN_RIVER);
		biomesCold.add(Biome.ICE_FLATS);
		biomesCold.add(Biome.MUTATED_ICE_FLATS);
		biomesCold.add(Biome.ICE_MOUNTAINS);
		biomesCold.add(Biome.COLD_BEACH);
		tempMin = Main.config.getInt("mintemp");
		tempEffectStart = Main.config.getInt("effectstarttemp");
		tempMaxFromLight = Main.config.getInt("maxtempfromlightsource");
		tempMaxLimit = Main.config.getInt("maxtemp");
		dayEffects = Main.config.getBoolean("effectsduringday");
	}

	/**
	 * Loops players, applies effects and damage.
	 */
	@Override
	public void run() {
		long currentTime = plugin.getServer().getWorlds().get(0).getTime();
		// When effectsduringday is false, only world ticks 13500 to 23500 run the loop. At any
		// other time all temperatures are dropped.
		if (!dayEffects && (currentTime < 13500 || currentTime > 23500)) {
			if (!playerTemps.isEmpty()) {
				playerTemps.clear();
				if (debug) plugin.getLogger().info("It is no longer night, clearing player temperatures.");
			}
			return;
		}

		playerTemps.keySet().removeIf(p -> !p.isOnline());
		for (Player p : plugin.getServer().getOnlinePlayers()) {
			// Only living players in the overworld are affected.
			if (p.getWorld().getEnvironment().equals(World.Environment.NORMAL) && !p.isDead()) {
				// Outside cold biomes this holds the value from before the increment. For example,
				// a stored 4 becomes 5, but 4 is compared below.
				byte temp = 0;
				if (biomesCold.contains(p.getLocation().getBlock().getBiome())) {
					// Player is in a cold biome.
					temp = coldCheck(p);
				} else {
					if (playerTemps.containsKey(p)) {
						// Player is not in a cold region, raise temp by 1 until the max temp.
						temp = playerTemps.get(p);
						// Values are cast to byte, so the configured limits must fit within -128
						// to 127.
						if (temp < tempMaxLimit) playerTemps.put(p, (byte) (temp + 1));
					} else {
						// Add to list if not already present.
						playerTemps.put(p, (byte) 0);
					}
				}

				if (temp <= tempEffectStart) {
					// The player has dropped a certain number of degrees and loses a certain
					// amount of mobility.
					Collection<PotionEffect> effects = p.getActivePotionEffects();
					boolean slow = false;
					boolean slowdig = false;
					for (PotionEffect effect : effects) {
						// Durations are in ticks. 120 ticks outlasts the 80-tick task period, so
						// only effects due to expire before the next run are refreshed.
						if (effect.getDuration() >= 120) continue;
						if (effect.getType().equals(PotionEffectType.SLOW) && effect.getDuration() < 120) {
							slow = true;
						} else if (effect.getType().equals(PotionEffectType.SLOW_DIGGING)
								&& effect.getDuration() < 120) {
							slowdig = true;
						}
						if (slow && slowdig) break;
					}

					// Refreshing the right effects if they need it.
					if (slow) {
						// Force true replaces the running effect. The ambient and particle flags
						// are both false.
						p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 120, 0, false, false), true);
						if (debug) plugin.getLogger().info("Refreshing slowness effect on " + p.getName());
					}
					if (slowdig) {
						p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, 120, 0, false, false), true);
						if (debug) plugin.getLogger().info("Refreshing mining fatigue effect on " + p.getName());
					}

					// If effects were not found add them one by one.
					if (!slow && !slowdig) {
						if (debug) plugin.getLogger().info("Applying initial potion effects on " + p.getName());
						p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 120, 0, false, false), false);
						p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, 120, 0, false, false), false);
					}
				}
			}
		}
	}

	/**
	 * Processes the player temperature for cold biomes and applies damage or
	 * warnings.
	 * 
	 * @param p
	 *            The player to check.
	 * @return The player's temperature before this check.
	 */
	byte coldCheck(Player p) {
		byte temp = 0;
		// Start tracking the player if not tracked yet.
		if (!playerTemps.containsKey(p)) {
			playerTemps.put(p, (byte) 0);
		} else {
			temp = playerTemps.get(p);
		}

		// A temperature below tempMin matches neither branch and stays unchanged.
		if (temp > tempMin) {
			// Player is above the minimum temperature.
			if (p.getLocation().getBlock().getLightFromBlocks() < 7) {
				// Light source too low, adjust temp downwards.
				playerTemps.put(p, (byte) (temp - 1));
				// This fires once per downward crossing, when the stored value drops from
				// tempEffectStart to one below it.
				if (temp == tempEffectStart) {
					// Player has reached the temperature where effects start.
					p.sendMessage("§7It's freezing here...");
					// Only players without their own weather get the snow effect, which is reset
					// 50 ticks later.
					if (p.getPlayerWeather() == null) {
						p.setPlayerWeather(WeatherType.DOWNFALL);
						p.getWorld().playSound(p.getLocation(), Sound.AMBIENT_CAVE, 6, 1);
						new BukkitRunnable() {
							@Override
							public void run() {
								p.resetPlayerWeather();// Remove the snow after a while.
							}
						}.runTaskLater(plugin, 50);
					}
					if (debug) plugin.getLogger().info(p.getName() + " has begun to freeze at " + p.getLocation().toString());
				}
			} else if (temp < tempMaxFromLight) playerTemps.put(p, (byte) (temp + 1));
		} else if (temp == tempMin) {
			// Player is at the minimum temperature, apply damage.
			int clothes = 0;
			if (p.getLocation().getBlock().getLightFromBlocks() < 7) {
				// Damage is only applied while health is above 1.
				if (p.getHealth() > 1) {
					for (ItemStack i : p.getInventory().getArmorContents()) {
						if (i != null) clothes++;
					}
					// Every non-null armor slot counts. Three of the four pieces stop the damage.
					if (clothes < 3) {
						p.damage(1.0);
						if (debug) plugin.getLogger().info("Damaging " + p.getName() + " (Wearing " + clothes + "/3 required armor)");
					}
				}
			} else {
				// Raise temp, player is near a light source.
				playerTemps.put(p, (byte) (temp + 1));
			}
		}
		// The caller applies effects based on this pre-update value.
		return temp;
	}
}
