// Replacement for the support library's Pools (not served here), which Fresco 0.9.0 needs: a
// fixed-size, synchronized pool of reusable objects.
package android.support.v4.util;

public final class Pools {

    private Pools() {
    }

    public static class SynchronizedPool<T> {

        private final Object[] mPool;
        private int mPoolSize;

        public SynchronizedPool(int maxPoolSize) {
            mPool = new Object[maxPoolSize];
        }

        @SuppressWarnings("unchecked")
        public synchronized T acquire() {
            if (mPoolSize == 0) {
                return null;
            }
            mPoolSize--;
            T instance = (T) mPool[mPoolSize];
            mPool[mPoolSize] = null;
            return instance;
        }

        /**
         * An instance already pooled is stored again; the support library throws.
         */
        public synchronized boolean release(T instance) {
            if (mPoolSize == mPool.length) {
                return false;
            }
            mPool[mPoolSize++] = instance;
            return true;
        }
    }
}
