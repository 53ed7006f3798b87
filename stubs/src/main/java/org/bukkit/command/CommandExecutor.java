// Sustituto (stand-in) de la API de Bukkit, no la real: solo lo que llama el plug-in.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
