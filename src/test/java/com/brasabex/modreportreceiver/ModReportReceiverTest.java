/*
 * Drives the ModReportReceiver plug-in end to end through the stub Server. Each test writes an
 * optional config.yml into a temporary plugins folder and starts the server. It then feeds console
 * lines through run and checks the captured console text or the files under the plug-in's data
 * folder. Reports arrive as the gzip chunks that Server.clientMessages builds, either from a file
 * through the send console line or handed straight to the Messenger. Tests that read files the
 * plug-in saved call server.stop first, which runs onDisable and waits up to a minute for tasks
 * started through the scheduler.
 */
package com.brasabex.modreportreceiver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// El plug-in tal como lo carga el servidor sustituto de stubs/, desde su consola
class ModReportReceiverTest {
    /**
     * A fresh directory for each test, used as the server's plugins folder.
     */
    @TempDir
    Path plugins;
    /**
     * Receives everything the server prints, including replies to the console sender with their §
     * colour codes already stripped.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final List<String> playerMessages = new ArrayList<>();
    /**
     * Refuses every permission and keeps messages unstripped, which is why the expected denial
     * text still starts with §c.
     */
    private final CommandSender playerWithoutPermission = new CommandSender() {
        public boolean hasPermission(String permission) {
            return false;
        }

        public void sendMessage(String message) {
            playerMessages.add(message);
        }
    };
    private Server server;

    /**
     * Assumes plugin.yml names the plug-in ModReportReceiver, since the stub server makes its data
     * folder plugins/<name>; data("") is that folder itself.
     */
    private Path data(String path) {
        return plugins.resolve("ModReportReceiver").resolve(path);
    }

    /**
     * With a non-null config the file exists before onEnable runs; with null nothing is written,
     * so config.yml is whatever the plug-in copies as its default.
     */
    private void start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(data(""));
            Files.writeString(data("config.yml"), config);
        }
        // Autoflush and UTF-8 ensure that accented replies are already in the buffer and decode
        // intact when run reads it.
        server = new Server(new PrintStream(console, true, UTF_8));
        server.start(plugins.toFile());
    }

    private String run(String... lines) throws Exception {
        // Resetting limits the result to output from these lines, and trim drops the final newline
        // so one-line replies compare directly.
        console.reset();
        for (String line : lines) {
            server.dispatch(line);
        }
        return console.toString(UTF_8).trim();
    }

    /**
     * Files.writeString returns the path it wrote, giving a line such as "send Steve
     * /tmp/.../enviado"; Steve must have joined first, or the stub only prints that the player is
     * not connected.
     */
    private String send(String content) throws Exception {
        return "send Steve " + Files.writeString(plugins.resolve("enviado"), content);
    }

    /**
     * Random mod names keep the gzip output large, so a report with 300 mods needs more than one
     * 1024-byte chunk.
     */
    private static JsonObject report(int mods) {
        JsonObject report = new JsonObject();
        report.addProperty("playerUUID", "uuid-del-reporte");
        report.add("mods", new JsonArray());
        for (int i = 0; i < mods; i++) {
            report.getAsJsonArray("mods").add("mod-" + UUID.randomUUID());
        }
        return report;
    }

    @Test
    void startLoadsPluginFromPluginYmlAndSavesDefaultConfig() throws Exception {
        start(null);
        assertTrue(Files.readString(data("config.yml")).contains("saveHistory: false"));
        assertEquals("Uso correcto: /modreport <jugador> o /modreport reload", run("/modreport"));
    }

    @Test
    void chunksOutOfOrderAreJoinedAndSavedWithHistory() throws Exception {
        start("saveHistory: true");
        run("join Steve");
        JsonObject sent = report(300);
        // Reversing the chunk list checks that the plug-in reassembles by chunk index rather than
        // by arrival order.
        List<byte[]> messages = Server.clientMessages(sent.toString().getBytes(UTF_8));
        assertTrue(messages.size() > 1);
        Collections.reverse(messages);
        for (byte[] message : messages) {
            server.getMessenger().dispatchIncomingMessage(Bukkit.getPlayer("Steve"), "modreport:main", message);
        }
        server.stop();

        String saved = Files.readString(data("reports/Steve.json"));
        JsonObject savedReport = JsonParser.parseString(saved).getAsJsonObject();
        // serverTimestamp is added on the server side, so it is removed before the rest is
        // compared with the sent JSON.
        assertTrue(savedReport.remove("serverTimestamp").getAsLong() > 0);
        assertEquals(sent, savedReport);
        assertEquals(saved, Files.readString(data("reports/latest.json")));
        var history = data("history").toFile().listFiles();
        assertEquals(1, history.length);
        assertEquals(saved, Files.readString(history[0].toPath()));
    }

    @Test
    void textThatIsNotJsonSavesNothing() throws Exception {
        start(null);
        run("join Steve", send("esto no es json"));
        server.stop();
        assertFalse(Files.exists(data("reports")));
    }

    @Test
    void reloadAppliesChangedConfigToNextReport() throws Exception {
        start(null);
        // The file is rewritten after startup, so the new setting reaches the next report only
        // through the reload command; a compact save has no newline.
        Files.writeString(data("config.yml"), "savePrettyJson: false");
        assertEquals("[ModReportReceiver] Configuración recargada con éxito.", run("modreport reload"));
        run("join Steve", send(report(2).toString()));
        server.stop();
        assertFalse(Files.readString(data("reports/Steve.json")).contains("\n"));
    }

    @Test
    void reportCommandShowsNameUuidDateAndModCount() throws Exception {
        // One hand-written report with a fixed timestamp is stored under three names, so only the
        // player lookup differs between them.
        JsonObject report = report(3);
        report.addProperty("serverTimestamp", 1_700_000_000_000L);
        start(null);
        Files.createDirectories(data("reports"));
        for (String name : List.of("Steve", "Alex", "Notch")) {
            Files.writeString(data("reports/" + name + ".json"), report.toString());
        }
        // Steve is online, Alex is known but offline, and Notch never joined. The lowercase
        // "steve" still finds him because the stub keys players in lowercase.
        String steve = run("join Steve", "join Alex", "quit Alex", "modreport steve");
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1_700_000_000_000L);
        assertEquals(List.of("=== [Reporte de ModReporter] ===", "Nombre: Steve",
                "UUID: " + Bukkit.getPlayer("Steve").getUniqueId(), "Fecha del último reporte: " + date,
                "Número de mods detectados: 3", "================================"),
                steve.lines().toList());
        assertTrue(run("modreport Alex").contains("UUID: " + Bukkit.getOfflinePlayer("Alex").getUniqueId()));
        // Notch has no UUID in the stub, so the UUID shown comes from the report's playerUUID.
        assertTrue(run("modreport Notch").contains("UUID: uuid-del-reporte"));
        assertEquals("No se encontró ningún reporte para el jugador: Nadie", run("modreport Nadie"));
        server.getPluginCommand("modreport").execute(playerWithoutPermission, "modreport", new String[] {"Steve"});
        assertEquals(List.of("§cNo tienes permiso para usar este comando."), playerMessages);
    }

    @Test
    void tabCompletesReloadAndOnlinePlayersForAdminsOnly() throws Exception {
        start(null);
        // The stub splits "tab modreport " into one empty argument, so every completion appears:
        // reload, then online players in join order.
        assertEquals("reload, Steve, Alex", run("join Steve", "join Alex", "tab modreport "));
        assertEquals("Steve", run("tab modreport st"));
        // Without permission, even an empty prefix completes to nothing.
        assertEquals(List.of(), server.getPluginCommand("modreport").tabComplete(playerWithoutPermission, "modreport", new String[] {""}));
    }
}
