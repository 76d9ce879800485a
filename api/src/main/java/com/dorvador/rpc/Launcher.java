package com.dorvador.rpc;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One per JVM. Pools are registered by name and class, the base folder is set and its properties
 * loaded, then launch creates each registered pool through its (Master, String) constructor and
 * starts its slave. Every step may be repeated: a pool already made is kept, and its slave is
 * started again only if its process is not running.
 */
public final class Launcher {

    private static final Launcher INSTANCE = new Launcher();

    public static Launcher instance() {
        return INSTANCE;
    }

    private final Master master = new Master();
    private final Map<String, Class<? extends SlaverPool>> customs = new LinkedHashMap<>();
    private final Map<String, SlaverPool<? extends Slaver>> pools = new LinkedHashMap<>();

    private Launcher() {
    }

    public synchronized void customPool(String name, Class<? extends SlaverPool> poolClass) {
        customs.put(name, poolClass);
    }

    public Master base(File dir) {
        master.base(dir);

        return master;
    }

    @SuppressWarnings("unchecked")
    public synchronized void launch() throws CallException {
        for (Map.Entry<String, Class<? extends SlaverPool>> e : customs.entrySet()) {
            SlaverPool<? extends Slaver> pool = pools.get(e.getKey());

            if (pool == null) {
                try {
                    Constructor<? extends SlaverPool> c = e.getValue().getConstructor(Master.class, String.class);
                    pool = c.newInstance(master, e.getKey());
                } catch (ReflectiveOperationException ex) {
                    throw new CallException("Cannot create pool " + e.getKey() + ": " + ex);
                }

                pools.put(e.getKey(), pool);
            }

            pool.take();
        }
    }

    public synchronized SlaverPool<? extends Slaver> findPool(String name) {
        return pools.get(name);
    }
}
