package us.dalralix.weatherfx;

import org.bukkit.entity.Player;

public final class TitleUtils {
    private TitleUtils() {
    }

    /**
     * Sends a title to a player.
     *
     * @param p            The player
     * @param fadeInTicks  Ticks to fade in
     * @param stayTicks    Ticks to stay
     * @param fadeOutTicks Ticks to fade out
     * @param title        The title
     * @param subtitle     The subtitle
     */
    public static void sendTitle(
            final Player p,
            final int fadeInTicks,
            final int stayTicks,
            final int fadeOutTicks,
            final String title,
            final String subtitle) {
        // Timings are in server ticks.
        NmsJunk.sendTitle(p, fadeInTicks, stayTicks, fadeOutTicks, title, subtitle);
    }

    /**
     * 20 ticks fade in, 20 stay and 20 fade out, about three seconds in total at 20 ticks per
     * second.
     */
    public static void sendShortTitle(final Player p, final String title, final String subtitle) {
        sendTitle(p, 20, 20, 20, title, subtitle);
    }

}
