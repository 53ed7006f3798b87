// Sustituto (stand-in) de la API de Bukkit, no la real: solo lo que llama el plug-in.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Messenger {
    private final Map<String, PluginMessageListener> listeners = new HashMap<>();

    public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
        // One listener per channel; Bukkit keeps every registration.
        listeners.put(channel, listener);
    }

    public void unregisterIncomingPluginChannel(JavaPlugin plugin, String channel) {
        listeners.remove(channel);
    }

    // Lo llama el servidor con cada mensaje que llega del cliente de un jugador
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        PluginMessageListener listener = listeners.get(channel);
        if (listener != null) {
            listener.onPluginMessageReceived(channel, source, message);
        }
    }
}
