/*
 * Dependency-injection factory that produces a WaitlistRow from two Clock providers, a Customer
 * provider, a RangeListAdapter provider and a raw store provider. get resolves the first four
 * providers on each call but passes the store provider through unresolved, so WaitlistRow decides
 * when to fetch from it. newInstance accepts transport and config as Object and casts them, so
 * arguments of other types fail with ClassCastException there.
 */
package persistence;

import clock.Clock;
import di.Factory;
import provider.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EventStoreFactory implements Factory<WaitlistRow> {
    private final Provider<Clock> clockProvider;

    private final Provider<Clock> executorProvider;

    private final Provider<Customer> transportProvider;

    private final Provider<RangeListAdapter> configProvider;

    private final Provider eventStoreProvider;

    
    public EventStoreFactory(Provider<Clock> clockProvider, Provider<Clock> executorProvider, Provider<Customer> transportProvider, Provider<RangeListAdapter> configProvider, Provider eventStoreProvider) {
        this.clockProvider = clockProvider;
        this.executorProvider = executorProvider;
        this.transportProvider = transportProvider;
        this.configProvider = configProvider;
        this.eventStoreProvider = eventStoreProvider;
    }

    @Override
    public WaitlistRow get() {
        return newInstance(clockProvider.get(), executorProvider.get(), transportProvider.get(), configProvider.get(), eventStoreProvider);
    }

    public static EventStoreFactory create(Provider<Clock> clockProvider, Provider<Clock> executorProvider, Provider<Customer> transportProvider, Provider<RangeListAdapter> configProvider, Provider eventStoreProvider) {
        return new EventStoreFactory(clockProvider, executorProvider, transportProvider, configProvider, eventStoreProvider);
    }

    public static WaitlistRow newInstance(Clock clock, Clock executor, Object transport,
        Object config, Provider storeProvider) {
        // The casts turn transport into a Customer and config into a RangeListAdapter.
        return new WaitlistRow(clock, executor, (Customer) transport, (RangeListAdapter) config, storeProvider);
    }
}
