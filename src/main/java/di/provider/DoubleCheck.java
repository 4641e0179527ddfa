/*
 * Caches the first result of a wrapped provider so later get() calls return that same object,
 * using double-checked locking on the volatile value field. Once set, factory is cleared so it can
 * be collected.
 */
package di.provider;

import dagger.Lazy;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T>, Lazy<T> {
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider<T> factory;
    public volatile Object value = UNINITIALIZED;

    public DoubleCheck(Provider<T> factory) {
        this.factory = factory;
    }

    @Override
    public T get() {
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    result = factory.get();
                    Object currentValue = value;
                    // If factory.get() re-entered get() and stored a value, a different result
                    // here signals a circular dependency; an identical one is accepted.
                    if (currentValue != UNINITIALIZED && currentValue != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning"
                                + " different results: " + currentValue + " & " + result
                                + ". This is likely due to a circular dependency.");
                    }
                    value = result;
                    factory = null;
                }
            }
        }
        return (T) result;
    }
}
