/*
 * Base type for pluggable modules: setters inject the shared config and a context, the lifecycle
 * hooks do nothing by default, and every subclass must handle named events.
 */
package module;

import android.app.Application;
import android.content.Context;

public abstract class Module {

    protected ModuleConfig config;
    protected Context context;

    public void setConfig(ModuleConfig config) {
        this.config = config;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void onInit() {
    }

    public void onAppCreate(Application application) {
    }

    public void onRelease() {
    }

    public abstract void onEvent(String event);
}
