// Stand-in for Stetho (a debug bridge to a desktop browser's developer tools; not served here).
// initialize only records the initializer; nothing is opened. Only the members the app calls.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    private static Initializer initialized;

    public interface DumperPluginsProvider {
    }

    public interface InspectorModulesProvider {
    }

    public static class Initializer {
        final Context context;
        final DumperPluginsProvider dumperPlugins;
        final InspectorModulesProvider inspectorModules;

        Initializer(InitializerBuilder builder) {
            context = builder.context;
            dumperPlugins = builder.dumperPlugins;
            inspectorModules = builder.inspectorModules;
        }
    }

    public static class InitializerBuilder {
        final Context context;
        DumperPluginsProvider dumperPlugins;
        InspectorModulesProvider inspectorModules;

        InitializerBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public InitializerBuilder enableDumpapp(DumperPluginsProvider provider) {
            dumperPlugins = provider;
            return this;
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider provider) {
            inspectorModules = provider;
            return this;
        }

        public Initializer build() {
            return new Initializer(this);
        }
    }

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder(context);
    }

    /**
     * Both default providers are empty here; Stetho's return its standard dumpapp plugins and
     * Chrome DevTools inspector modules.
     */
    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider() {
        };
    }

    public static InspectorModulesProvider defaultInspectorModulesProvider(Context context) {
        return new InspectorModulesProvider() {
        };
    }

    public static void initialize(Initializer initializer) {
        initialized = initializer;
    }
}
