// Sustituto (stand-in) de la API de Bukkit, no la real: solo lo que llama el plug-in.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final ExecutorService async = Executors.newCachedThreadPool();

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        async.execute(task);
    }

    // Al parar el servidor deja terminar las tareas asíncronas
    public void shutdown() throws InterruptedException {
        async.shutdown();
        async.awaitTermination(1, TimeUnit.MINUTES);
    }
}
