// Sustituto (stand-in) de la API de Bukkit, no la real: solo lo que llama el plug-in.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    public static Player getPlayer(String name) {
        return server.online.get(name.toLowerCase());
    }

    // Un jugador que no ha entrado desde el arranque no tiene nombre
    public static OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer player = server.known.get(name.toLowerCase());
        // Null UUID here, unlike real Bukkit.
        return player != null ? player : new OfflinePlayer(null, null);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.online.values();
    }
}
