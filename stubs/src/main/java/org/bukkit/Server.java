// Stand-in for the server and its plugin manager (see README). Run it in the server's root.
package org.bukkit;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents.DatapackDiscovery;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final Map<Method, Listener> handlers = new LinkedHashMap<>();

    public static void main(String[] playerNames) throws Exception {
        Map<String, String> descriptor = new Yaml().load(Server.class.getResourceAsStream("/paper-plugin.yml"));
        String name = descriptor.get("name");
        Path dataFolder = Path.of("plugins", name).toAbsolutePath();

        BootstrapContext context = new BootstrapContext(dataFolder, name);
        ((PluginBootstrap) create(descriptor.get("bootstrapper"))).bootstrap(context);
        System.out.println("Datapacks discovered: " + discoverDatapacks(context).keySet());

        Server server = new Server();
        JavaPlugin plugin = (JavaPlugin) create(descriptor.get("main"));
        plugin.enable(server, name, dataFolder);
        for (String playerName : playerNames) {
            server.join(new Player(playerName));
        }
        plugin.onDisable();
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public static Map<String, Path> discoverDatapacks(BootstrapContext context) {
        DatapackDiscovery event = new DatapackDiscovery();
        context.getLifecycleManager().fire(event);
        return event.packs;
    }

    public Server getPluginManager() { return this; }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
        }
    }

    public void join(Player player) throws ReflectiveOperationException {
        PlayerJoinEvent event = new PlayerJoinEvent(player);
        // Handlers run in registration order and the priority is ignored, unlike Bukkit, which
        // calls them from lowest to monitor priority.
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
    }
}
