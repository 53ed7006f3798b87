/*
 * Handles the /modreport command for holders of modreport.admin: either reloads the config, or
 * resolves a player argument to an exact name and UUID and prints a summary of that player's
 * stored report. A name is looked up among online players first, then among known offline
 * profiles, and the resolved name is the key for the ReportManager lookup. Tab completion offers
 * "reload" and online player names for the first argument, under the same permission.
 */
package com.brasabex.modreportreceiver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModReportCommand implements CommandExecutor, TabCompleter {
    private final ModReportReceiver plugin;
    private final ReportManager reportManager;

    public ModReportCommand(ModReportReceiver plugin, ReportManager reportManager) {
        this.plugin = plugin;
        this.reportManager = reportManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning true marks the command as handled, so Bukkit does not also print the usage
        // text from plugin.yml.
        if (!sender.hasPermission("modreport.admin")) {
            sender.sendMessage(ChatColor.RED + "No tienes permiso para usar este comando.");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "Uso correcto: /modreport <jugador> o /modreport reload");
            return true;
        }

        // Checked before any player lookup, so an argument of "reload" in any letter case always
        // reloads the config.
        if (args[0].equalsIgnoreCase("reload")) {
            plugin.reloadPluginConfig();
            sender.sendMessage(ChatColor.GREEN + "[ModReportReceiver] Configuración recargada con éxito.");
            return true;
        }

        String targetName = args[0];
        Player targetPlayer = Bukkit.getPlayer(targetName);
        
        // Defaults kept when the player is neither online nor a known offline profile: the typed
        // name and a placeholder UUID.
        String exactName = targetName;
        String uuidStr = "Desconocido";

        if (targetPlayer != null) {
            // The online player's own name replaces the typed one, so the report file is looked up
            // with its exact casing.
            exactName = targetPlayer.getName();
            uuidStr = targetPlayer.getUniqueId().toString();
        } else {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(targetName);
            // A null name means the server has no profile for this name, so the defaults stay.
            if (offlinePlayer.getName() != null) {
                exactName = offlinePlayer.getName();
                uuidStr = offlinePlayer.getUniqueId().toString();
            }
        }

        // Reports are stored as reports/<name>.json, so typing "steve" for an online "Steve" reads
        // Steve.json.
        JsonObject report = reportManager.getReport(exactName);
        if (report == null) {
            sender.sendMessage(ChatColor.RED + "No se encontró ningún reporte para el jugador: " + exactName);
            return true;
        }

        try {
            String username = report.has("playerUsername") ? report.get("playerUsername").getAsString() : exactName;
            // The report's UUID is used only when neither lookup produced one.
            if (uuidStr.equals("Desconocido") && report.has("playerUUID")) {
                uuidStr = report.get("playerUUID").getAsString();
            }
            // serverTimestamp is the epoch milliseconds stamped by ReportManager.saveReport. When
            // it is missing it is read as 0, and the date is then shown as "Desconocida".
            long timestamp = report.has("serverTimestamp") ? report.get("serverTimestamp").getAsLong() : 0L;
            String dateStr = timestamp != 0L ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp)) : "Desconocida";
            
            // Stays 0 when "mods" is absent or is not an array.
            int modCount = 0;
            if (report.has("mods") && report.get("mods").isJsonArray()) {
                JsonArray modsArray = report.getAsJsonArray("mods");
                modCount = modsArray.size();
            }

            sender.sendMessage(ChatColor.GOLD + "=== [Reporte de ModReporter] ===");
            sender.sendMessage(ChatColor.YELLOW + "Nombre: " + ChatColor.WHITE + username);
            sender.sendMessage(ChatColor.YELLOW + "UUID: " + ChatColor.WHITE + uuidStr);
            sender.sendMessage(ChatColor.YELLOW + "Fecha del último reporte: " + ChatColor.WHITE + dateStr);
            sender.sendMessage(ChatColor.YELLOW + "Número de mods detectados: " + ChatColor.GREEN + modCount);
            sender.sendMessage(ChatColor.GOLD + "================================");
            
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "Error al leer los datos internos del reporte.");
        }

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Same permission as the command itself, so unauthorised senders get no suggestions.
        if (!sender.hasPermission("modreport.admin")) {
            return Collections.emptyList();
        }
        
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("reload");
            for (Player player : Bukkit.getOnlinePlayers()) {
                suggestions.add(player.getName());
            }
            // Matches by case-insensitive prefix: "re" keeps "reload" and an online "Rex", while
            // "st" keeps only "Steve".
            return suggestions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .toList();
        }
        
        return Collections.emptyList();
    }
}
