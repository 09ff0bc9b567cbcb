/*
 * Settings shared by modules; moduleClass selects which Module ModuleManager instantiates,
 * defaulting to DefaultModule.
 */
package module;

public class ModuleConfig {

    public Boolean debug = false;
    public String appKey;
    public String channel;
    public Class<? extends Module> moduleClass = DefaultModule.class;
}
