// Stand-in for Bukkit's WeatherType, not the real API.
package org.bukkit;

public enum WeatherType {
	DOWNFALL
}
