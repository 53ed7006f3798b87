/*
 * Persists received reports and reads them back by player name. Saving parses the JSON as an
 * object and stamps serverTimestamp. It then writes reports/<name>.json and reports/latest.json,
 * plus a timestamped copy in the history folder when enabled. Config values are cached in fields
 * and refreshed by updateConfig.
 */
package com.brasabex.modreportreceiver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ReportManager {
    private final ModReportReceiver plugin;
    /**
     * Pretty-printing or compact, depending on savePrettyJson. It is replaced on every
     * updateConfig.
     */
    private Gson gson;
    
    private boolean savePrettyJson;
    private boolean saveHistory;
    private String historyFolderName;

    public ReportManager(ModReportReceiver plugin) {
        this.plugin = plugin;
        // Loads settings here so the fields and gson are set before the first save.
        updateConfig();
    }

    public void updateConfig() {
        // Defaults apply when a key is missing: pretty JSON on, history off, folder "history/".
        savePrettyJson = plugin.getConfig().getBoolean("savePrettyJson", true);
        saveHistory = plugin.getConfig().getBoolean("saveHistory", false);
        historyFolderName = plugin.getConfig().getString("historyFolder", "history/");
        
        if (savePrettyJson) {
            gson = new GsonBuilder().setPrettyPrinting().create();
        } else {
            gson = new Gson();
        }
    }

    /**
     * Called from NetworkManager's async tasks. synchronized keeps two saves from interleaving
     * their file writes.
     */
    public synchronized void saveReport(UUID playerUUID, String playerName, String jsonContent) {
        try {
            // Analizamos el JSON para verificar su validez y agregarle el timestamp del servidor
            JsonObject jsonObject = JsonParser.parseString(jsonContent).getAsJsonObject();
            // Overwrites any serverTimestamp the client sent. It is the value ModReportCommand
            // shows as the report date.
            jsonObject.addProperty("serverTimestamp", System.currentTimeMillis());
            
            String finalJson = gson.toJson(jsonObject);

            File reportsDir = new File(plugin.getDataFolder(), "reports");
            if (!reportsDir.exists()) {
                reportsDir.mkdirs();
            }

            // Guardar reporte del jugador
            File playerFile = new File(reportsDir, playerName + ".json");
            writeFile(playerFile, finalJson);

            // Guardar último reporte general
            File latestFile = new File(reportsDir, "latest.json");
            writeFile(latestFile, finalJson);

            // Guardar en el historial de forma opcional
            if (saveHistory) {
                // historyFolder is resolved relative to the plugin data folder.
                File historyDir = new File(plugin.getDataFolder(), historyFolderName);
                if (!historyDir.exists()) {
                    historyDir.mkdirs();
                }
                
                // Second precision: two saves for the same player within one second get the same
                // name, and the later one overwrites the first.
                String dateStr = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                File historyFile = new File(historyDir, playerName + "-" + dateStr + ".json");
                writeFile(historyFile, finalJson);
            }

            plugin.getLogger().info("[ModReportReceiver] Reporte guardado con éxito para el jugador: " + playerName);

        } catch (JsonSyntaxException e) {
            // Text that is not well-formed JSON is reported here, separately from disk errors.
            plugin.getLogger().severe("[ModReportReceiver] JSON recibido inválido o corrupto: " + e.getMessage());
        } catch (Throwable t) {
            plugin.getLogger().severe("[ModReportReceiver] Error guardando reporte en disco: " + t.getMessage());
        }
    }

    /**
     * Returns null both for a missing file and for unreadable or unparsable content, and the
     * command shows either case as "no report found".
     */
    public JsonObject getReport(String playerName) {
        File playerFile = new File(new File(plugin.getDataFolder(), "reports"), playerName + ".json");
        if (!playerFile.exists()) {
            return null;
        }
        try {
            String content = Files.readString(playerFile.toPath());
            return JsonParser.parseString(content).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private void writeFile(File file, String content) throws IOException {
        // FileWriter truncates an existing file. try-with-resources closes it even when the write
        // fails.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
    }
}
