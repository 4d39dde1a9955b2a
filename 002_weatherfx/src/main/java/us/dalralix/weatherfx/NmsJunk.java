package us.dalralix.weatherfx;

import org.bukkit.entity.Player;

final class NmsJunk {
    private NmsJunk() {
    }

    /**
     * Shows the title and subtitle to the player, with the timings in ticks.
     */
    static void sendTitle(
            final Player p,
            final int fadeInTicks,
            final int stayTicks,
            final int fadeOutTicks,
            final String title,
            final String subtitle) {
        p.sendTitle(title, subtitle, fadeInTicks, stayTicks, fadeOutTicks);
    }
}
