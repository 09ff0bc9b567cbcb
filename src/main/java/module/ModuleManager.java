/*
 * Holds one static ModuleConfig and builds a fresh Module from its moduleClass on each getModule
 * call, injecting the config before returning it.
 */
package module;

import android.app.Application;

public class ModuleManager {

    private static ModuleConfig config = new ModuleConfig();
    private static boolean initialized = false;

    public static void setConfig(ModuleConfig moduleConfig) {
        config = moduleConfig;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static Module getModule() {
        Module module;
        try {
            // Needs an accessible no-argument constructor; any failure falls back to
            // DefaultModule, so the result is never null.
            module = config.moduleClass.newInstance();
        } catch (Exception e) {
            module = new DefaultModule();
        }
        module.setConfig(config);
        return module;
    }

    public static void init(Application application) {
        Module module = getModule();
        // The created module is not kept, and later getModule calls build new instances.
        module.onAppCreate(application);
        initialized = false;
    }

    public static void release(Application application) {
    }

}
