// Sustituto (stand-in) de la API de Bukkit, no la real: solo lo que llama el plug-in.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
