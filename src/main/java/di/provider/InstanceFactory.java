/*
 * Provider and Lazy that always return one fixed instance.
 */
package di.provider;

import dagger.Lazy;

import java.util.Objects;

import javax.inject.Provider;

public final class InstanceFactory<T> implements Provider<T>, Lazy<T> {

    public final T instance;

    /**
     * create rejects null with NullPointerException; the public constructor does not check.
     */
    public static <T> Provider<T> create(T instance) {
        return new InstanceFactory<>(Objects.requireNonNull(instance, "instance cannot be null"));
    }

    public InstanceFactory(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
