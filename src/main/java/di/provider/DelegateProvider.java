/*
 * Provider whose target is assigned later through delegate; get() throws IllegalStateException
 * until then, then forwards.
 */
package di.provider;

import javax.inject.Provider;

public final class DelegateProvider<T> implements Provider<T> {
    public Provider<T> delegate;

    public DelegateProvider() {
    }

    @Override
    public T get() {
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }
}
