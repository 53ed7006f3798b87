// Sustituto (stand-in) de la API de Bukkit, no la real: solo lo que llama el plug-in.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    private final String name;
    private final UUID uniqueId;

    public OfflinePlayer(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
