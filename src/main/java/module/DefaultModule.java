/*
 * No-op module, used when the configured module class cannot be instantiated.
 */
package module;

public class DefaultModule extends Module {

    @Override
    public void onEvent(String event) {
        // do nothing
    }
}
