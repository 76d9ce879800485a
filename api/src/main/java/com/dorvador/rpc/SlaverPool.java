package com.dorvador.rpc;

/**
 * Keeps one slave, that is one running process, shared by every taker; its calls take turns.
 * Slaves are created through their (SlaverPool) constructor.
 */
public abstract class SlaverPool<T extends Slaver> {

    private final Master master;
    private final String name;

    private T slaver;

    public SlaverPool(Master master, String name) {
        this.master = master;
        this.name   = name;
    }

    protected abstract Class<T> slaverClass();

    /**
     * Longest wait in milliseconds for one reply before the slave's process is stopped; 0 or
     * below waits without limit.
     */
    protected abstract long slaverMaxHoldupTime();

    Master master() {
        return master;
    }

    /**
     * Starts a new slave when there is none or its process has ended.
     */
    public synchronized T take() throws CallException {
        if (slaver == null || !slaver.alive()) {
            T s;

            try {
                s = slaverClass().getConstructor(SlaverPool.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new CallException("Cannot create slave of pool " + name + ": " + e);
            }

            s.start();
            slaver = s;
        }

        return slaver;
    }
}
