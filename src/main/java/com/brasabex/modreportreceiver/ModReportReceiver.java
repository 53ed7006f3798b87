/*
 * Plugin entry point. On enable it writes the default config and builds one ReportManager, which
 * it shares with the channel listener and the command. It registers that listener on the
 * "modreport:main" channel and the executor for /modreport. Reloading rereads the config and then
 * refreshes the ReportManager's cached settings.
 */
package com.brasabex.modreportreceiver;

import org.bukkit.plugin.java.JavaPlugin;

public final class ModReportReceiver extends JavaPlugin {
    private static ModReportReceiver instance;
    private NetworkManager networkManager;
    private ReportManager reportManager;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        // Built first because NetworkManager and ModReportCommand both receive this same instance.
        reportManager = new ReportManager(this);
        networkManager = new NetworkManager(this, reportManager);

        getServer().getMessenger().registerIncomingPluginChannel(this, "modreport:main", networkManager);

        ModReportCommand commandExecutor = new ModReportCommand(this, reportManager);
        // getCommand returns null when the command is not declared in plugin.yml, in which case no
        // executor is set.
        if (getCommand("modreport") != null) {
            getCommand("modreport").setExecutor(commandExecutor);
            getCommand("modreport").setTabCompleter(commandExecutor);
        }

        getLogger().info("[ModReportReceiver] Plugin activado correctamente.");
    }

    @Override
    public void onDisable() {
        getServer().getMessenger().unregisterIncomingPluginChannel(this, "modreport:main");
        getLogger().info("[ModReportReceiver] Plugin desactivado.");
    }

    public void reloadPluginConfig() {
        // Must precede updateConfig, which reads getConfig() and would otherwise keep the old
        // values.
        reloadConfig();
        reportManager.updateConfig();
        getLogger().info("[ModReportReceiver] Configuración recargada.");
    }

    public static ModReportReceiver getInstance() {
        return instance;
    }
}
