// Sustituto (stand-in) de un servidor Minecraft con su consola, no Paper ni Bukkit reales: carga el
// plug-in desde plugin.yml como lo haría un servidor y hace la parte del anfitrión y de los clientes.
package org.bukkit;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where Server is an interface implemented by the server software, this stub is a
 * concrete class that also loads the plug-in and acts as console and clients.
 */
public class Server {
    final Map<String, Player> online = new LinkedHashMap<>();
    final Map<String, Player> known = new HashMap<>();
    /**
     * Only the keys under commands in plugin.yml become entries; unlike Bukkit, aliases declared
     * there are not registered.
     */
    private final Map<String, Command> commands = new HashMap<>();
    private final Messenger messenger = new Messenger();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PrintStream out;
    private JavaPlugin plugin;

    // La consola tiene todos los permisos; sus mensajes se imprimen sin códigos de color
    private final CommandSender console = new CommandSender() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            out.println(message.replaceAll("\u00a7.", ""));
        }
    };

    public Server(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server(System.out);
        server.start(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                server.dispatch(line);
            } catch (IOException | RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    // plugin.yml, clase principal, carpeta de datos plugins/<nombre>/, comandos declarados y onEnable
    public void start(File pluginsFolder) throws Exception {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, new Command());
        }
        plugin.init(this, new File(pluginsFolder, name), name);
        Bukkit.server = this;
        plugin.onEnable();
    }

    // Una línea de la consola: join, quit, send, tab o un comando registrado, con o sin "/"
    public void dispatch(String line) throws IOException {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "join" -> {
                String key = args[0].toLowerCase();
                known.putIfAbsent(key, new Player(args[0], UUID.nameUUIDFromBytes(("OfflinePlayer:" + args[0]).getBytes(UTF_8))));
                online.put(key, known.get(key));
            }
            case "quit" -> online.remove(args[0].toLowerCase());
            case "send" -> {
                Player player = online.get(args[0].toLowerCase());
                if (player == null) {
                    out.println("El jugador no está conectado: " + args[0]);
                    return;
                }
                for (byte[] message : clientMessages(Files.readAllBytes(Path.of(args[1])))) {
                    messenger.dispatchIncomingMessage(player, "modreport:main", message);
                }
            }
            case "tab" -> out.println(String.join(", ",
                    commands.get(args[0]).tabComplete(console, args[0], Arrays.copyOfRange(args, 1, args.length))));
            default -> {
                Command command = commands.get(words[0]);
                if (command == null) {
                    out.println("Comando desconocido: " + words[0]);
                } else {
                    command.execute(console, words[0], args);
                }
            }
        }
    }

    // Lo que hace el mod del cliente: el reporte comprimido con gzip, en fragmentos de 1024 bytes como máximo
    public static List<byte[]> clientMessages(byte[] report) throws IOException {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
            gzip.write(report);
        }
        byte[] data = compressed.toByteArray();
        UUID reportId = UUID.randomUUID();
        int total = (data.length + 1023) / 1024;
        List<byte[]> messages = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            int length = Math.min(1024, data.length - i * 1024);
            ByteArrayDataOutput message = ByteStreams.newDataOutput();
            message.writeLong(reportId.getMostSignificantBits());
            message.writeLong(reportId.getLeastSignificantBits());
            message.writeInt(i);
            message.writeInt(total);
            message.writeInt(length);
            message.write(data, i * 1024, length);
            messages.add(message.toByteArray());
        }
        return messages;
    }

    // Al parar: onDisable y se deja terminar lo asíncrono
    public void stop() throws InterruptedException {
        plugin.onDisable();
        scheduler.shutdown();
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
