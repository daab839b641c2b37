// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import standin.paper.StandIn;

/** A plug-in's main class; the host gives it its name, data folder and class loader as it is made. */
public abstract class JavaPlugin implements Plugin {
    private final String name;
    private final File dataFolder;
    private final ClassLoader loader;
    private final Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        StandIn.Loading loading = StandIn.loading();
        this.name = loading.name();
        this.dataFolder = loading.dataFolder();
        this.loader = loading.loader();
        // A plain named Logger, so lines carry no [name] prefix as Bukkit's PluginLogger adds.
        this.logger = Logger.getLogger(name);
    }

    @Override public String getName() { return name; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public Server getServer() { return StandIn.get(); }
    @Override public boolean isEnabled() { return enabled; }
    @Override public void onEnable() { }
    @Override public void onDisable() { }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    /** Host side: enables or disables the plug-in, calling onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = StandIn.get().commands().get(name.toLowerCase());
        // There is no fallback lookup under the plug-in's name as a prefix here, unlike Bukkit.
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override public InputStream getResource(String filename) { return loader.getResourceAsStream(filename); }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        // Returns silently before the resource is looked up; Bukkit looks the resource up first
        // and logs a warning when the file already exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + ": " + e.getMessage());
        }
    }

    @Override public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    @Override public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * The jar's own config.yml is not set as the defaults here, as Bukkit does.
     */
    @Override public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    @Override public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }
}
