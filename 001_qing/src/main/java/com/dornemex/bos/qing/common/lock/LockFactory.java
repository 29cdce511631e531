package com.dornemex.bos.qing.common.lock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Named locks of this server: every lock created with the same name guards the same thing.
 */
public class LockFactory {

    private static final ConcurrentMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<String, ReentrantLock>();

    public static ILock createLock(String name) {
        LOCKS.putIfAbsent(name, new ReentrantLock());
        return new NamedLock(LOCKS.get(name));
    }

    /**
     * A lock for all servers of a cluster; a single server's named lock here.
     */
    public static ILock createGlobalLock(String name) {
        return createLock(name);
    }

    private static class NamedLock implements ILock {

        private final ReentrantLock lock;

        NamedLock(ReentrantLock lock) {
            this.lock = lock;
        }

        public void lock() {
            lock.lock();
        }

        public boolean tryLock() {
            return lock.tryLock();
        }

        public boolean tryLock(long waitMillis) throws InterruptedException {
            return lock.tryLock(waitMillis, TimeUnit.MILLISECONDS);
        }

        public void unlock() {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }
}
