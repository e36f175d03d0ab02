// Stand-in for the server API (see README), also the lifecycle manager.
package io.papermc.paper.plugin.bootstrap;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootstrapContext {

    private final Path dataDirectory;
    private final Logger logger;
    private final Map<Class<?>, Consumer<?>> handlers = new HashMap<>();

    public BootstrapContext(Path dataDirectory, String pluginName) {
        this.dataDirectory = dataDirectory;
        this.logger = LoggerFactory.getLogger(pluginName);
    }

    public Logger getLogger() { return logger; }

    public Path getDataDirectory() { return dataDirectory; }

    public BootstrapContext getLifecycleManager() { return this; }

    public <E> void registerEventHandler(Class<E> type, Consumer<E> handler) {
        // A second handler for the same event class replaces the first here, whereas Paper keeps
        // every registered handler.
        handlers.put(type, handler);
    }

    @SuppressWarnings("unchecked")
    public <E> void fire(E event) {
        Consumer<E> handler = (Consumer<E>) handlers.get(event.getClass());
        if (handler != null) handler.accept(event);
    }
}
