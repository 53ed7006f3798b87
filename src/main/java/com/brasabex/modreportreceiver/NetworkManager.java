/*
 * Reassembles reports that a client sends in chunks over the "modreport:main" channel. Each
 * message carries a report UUID, a chunk index, the total chunk count and the chunk bytes. Chunks
 * are collected per report id in an expiring map. Once the number of stored chunks equals the
 * total, an async task joins them in index order and gunzips the result under a size cap. It then
 * passes the UTF-8 JSON to ReportManager.saveReport with the sender's UUID and name.
 */
package com.brasabex.modreportreceiver;

import com.google.common.cache.CacheBuilder;
import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;

public class NetworkManager implements PluginMessageListener {
    private final ModReportReceiver plugin;
    private final ReportManager reportManager;
    
    /**
     * Cap on the decompressed report: 16 * 1024 * 1024 = 16,777,216 bytes.
     */
    private static final int MAX_REPORT_BYTES = 16 * 1024 * 1024;

    // Accedido desde el hilo principal y desde tareas asíncronas; un reporte incompleto caduca a los 5 minutos
    private final Map<String, Map<Integer, byte[]>> incomingChunks = CacheBuilder.newBuilder()
            .expireAfterAccess(5, TimeUnit.MINUTES).maximumSize(1000).<String, Map<Integer, byte[]>>build().asMap();

    public NetworkManager(ModReportReceiver plugin, ReportManager reportManager) {
        this.plugin = plugin;
        this.reportManager = reportManager;
    }

    @Override
    public void onPluginMessageReceived(@NotNull String channel, @NotNull Player player, @NotNull byte[] message) {
        // The listener only handles its own channel and ignores messages on any other.
        if (!channel.equals("modreport:main")) {
            return;
        }

        try {
            // Formato: UUID del reporte, índice, total de paquetes, longitud y datos
            ByteArrayDataInput in = ByteStreams.newDataInput(message);
            
            // The header takes 28 bytes: two longs (16) and three ints (12), read big-endian. A
            // shorter message throws here and is logged by the catch below.
            long msb = in.readLong();
            long lsb = in.readLong();
            UUID reportId = new UUID(msb, lsb);
            String reportIdStr = reportId.toString();
            
            int packetIndex = in.readInt();
            int totalPackets = in.readInt();
            int dataLength = in.readInt();
            
            // Nunca más de lo que trae el mensaje: si la longitud lo supera, readFully falla
            byte[] chunkData = new byte[Math.min(dataLength, message.length)];
            in.readFully(chunkData);

            // Creates the per-report map on the first chunk. A resent index replaces its earlier
            // bytes instead of adding to the count.
            incomingChunks.putIfAbsent(reportIdStr, new HashMap<>());
            incomingChunks.get(reportIdStr).put(packetIndex, chunkData);

            // The count uses totalPackets from the message just read. For example, with a total of
            // 3 and indexes 0, 1 and 2 stored, the third arrival schedules processing.
            if (incomingChunks.get(reportIdStr).size() == totalPackets) {
                // Todos los paquetes han llegado, procedemos asíncronamente
                UUID playerUUID = player.getUniqueId();
                String playerName = player.getName();
                
                // Runs off the main thread so joining, decompressing and writing files do not
                // stall the server tick.
                plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> 
                    processFullReport(reportIdStr, totalPackets, playerUUID, playerName)
                );
            }
        } catch (Throwable t) {
            plugin.getLogger().severe("[ModReportReceiver] Error procesando paquete de red de " + player.getName() + ": " + t.getMessage());
        }
    }

    private void processFullReport(String reportId, int totalPackets, UUID playerUUID, String playerName) {
        try {
            // Removing takes the chunks out of the shared map. A null means they already expired
            // or were taken, so nothing is saved.
            Map<Integer, byte[]> chunks = incomingChunks.remove(reportId);
            if (chunks == null) {
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Joins chunks in index order 0..totalPackets-1, whatever order they arrived in. A gap
            // drops the whole report, because its chunks are already removed.
            for (int i = 0; i < totalPackets; i++) {
                byte[] chunk = chunks.get(i);
                if (chunk == null) {
                    plugin.getLogger().warning("[ModReportReceiver] Falta el fragmento " + i + " para el reporte " + reportId);
                    return;
                }
                baos.write(chunk);
            }

            byte[] compressedData = baos.toByteArray();
            
            String jsonString;
            try (GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(compressedData))) {
                // Reads one byte past the cap so oversize output is detected without inflating the
                // rest. Exactly 16,777,216 bytes passes, while 16,777,217 throws.
                byte[] jsonBytes = gzipIn.readNBytes(MAX_REPORT_BYTES + 1);
                if (jsonBytes.length > MAX_REPORT_BYTES) {
                    throw new IllegalStateException("el reporte descomprimido supera " + MAX_REPORT_BYTES + " bytes");
                }
                jsonString = new String(jsonBytes, StandardCharsets.UTF_8);
            }

            reportManager.saveReport(playerUUID, playerName, jsonString);

        } catch (Throwable t) {
            // Invalid gzip data, an oversize report and I/O errors all end here as a single log
            // line.
            plugin.getLogger().severe("[ModReportReceiver] Error al reconstruir/descomprimir reporte: " + t.getMessage());
        }
    }
}
