/*
 * Factory that supplies a String name derived from a Context through CustomerDao.getName,
 * resolving the context provider on each get. provideName throws with its message through
 * Preconditions.checkNotNull instead of returning a null name.
 */
package persistence;

import android.content.Context;

import di.Factory;
import di.Preconditions;
import provider.Provider;

public final class ContextNameFactory implements Factory<String> {
    private final Provider<Context> contextProvider;

    
    public ContextNameFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        return provideName(contextProvider.get());
    }

    public static ContextNameFactory create(Provider<Context> contextProvider) {
        return new ContextNameFactory(contextProvider);
    }

    public static String provideName(Context context) {
        return Preconditions.checkNotNull(CustomerDao.getName(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
