/*
 * Dependency-injection factory that builds a RangeListAdapter from a context, a name and a
 * version, each taken from its own Provider. get resolves all three providers on every call and
 * passes the values to newInstance, so each call yields a new adapter. create and newInstance are
 * static entry points that let callers build the factory or the adapter directly.
 */
package persistence;

import android.content.Context;

import di.Factory;
import provider.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConfigFactory implements Factory<RangeListAdapter> {
    private final Provider<Context> contextProvider;

    private final Provider<String> nameProvider;

    private final Provider<Integer> versionProvider;

    
    public ConfigFactory(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> versionProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.versionProvider = versionProvider;
    }

    @Override
    public RangeListAdapter get() {
        return newInstance(contextProvider.get(), nameProvider.get(), versionProvider.get());
    }

    public static ConfigFactory create(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> versionProvider) {
        return new ConfigFactory(contextProvider, nameProvider, versionProvider);
    }

    // The Integer from versionProvider is unboxed to int on the way here.
    public static RangeListAdapter newInstance(Context context, String name, int version) {
        return new RangeListAdapter(context, name, version);
    }
}
