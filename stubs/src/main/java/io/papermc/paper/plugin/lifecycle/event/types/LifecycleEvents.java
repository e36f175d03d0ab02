// Stand-in for the server API (see README).
package io.papermc.paper.plugin.lifecycle.event.types;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

public final class LifecycleEvents {

    public static final Class<DatapackDiscovery> DATAPACK_DISCOVERY = DatapackDiscovery.class;

    /** Its own registrar; keeps each pack by id. */
    public static final class DatapackDiscovery {

        public final Map<String, Path> packs = new HashMap<>();

        /**
         * Returns the event object itself, whereas Paper's event returns a separate
         * DatapackRegistrar.
         */
        public DatapackDiscovery registrar() {
            return this;
        }

        public void discoverPack(Path file, String id) throws IOException {
            try (ZipFile zip = new ZipFile(file.toFile())) {
                if (zip.getEntry("pack.mcmeta") == null) throw new IOException("no pack.mcmeta in " + file);
            }
            packs.put(id, file);
        }
    }
}
