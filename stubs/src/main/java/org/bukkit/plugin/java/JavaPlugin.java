// Stand-in for the server API (see README).
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.apache.commons.configuration2.YAMLConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.bukkit.Server;

public abstract class JavaPlugin {

    private Server server;
    private Logger logger;
    private Path configFile;
    private YAMLConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Called by the server to enable the plugin. */
    public final void enable(Server server, String name, Path dataFolder) {
        this.server = server;
        this.logger = Logger.getLogger(name);
        this.configFile = dataFolder.resolve("config.yml");
        onEnable();
    }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public void saveDefaultConfig() {
        if (Files.exists(configFile)) return;
        try (InputStream resource = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(configFile.getParent());
            Files.copy(resource, configFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public YAMLConfiguration getConfig() {
        if (config != null) return config;
        // No defaults from the bundled config.yml are attached here, unlike Bukkit, so a key
        // missing from the file reads as absent.
        config = new YAMLConfiguration();
        try (Reader reader = Files.newBufferedReader(configFile)) {
            config.read(reader);
        } catch (IOException | ConfigurationException e) {
            logger.severe(e.toString());
        }
        return config;
    }
}
