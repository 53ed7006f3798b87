// Sustituto (stand-in) de la API de Bukkit, no la real: solo lo que llama el plug-in.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Player extends OfflinePlayer {
    public Player(String name, UUID uniqueId) {
        super(name, uniqueId);
    }
}
