// Sustituto (stand-in) de la API de Bukkit, no la real: solo lo que llama el plug-in.
package org.bukkit.command;

public interface CommandSender {
    boolean hasPermission(String permission);

    void sendMessage(String message);
}
