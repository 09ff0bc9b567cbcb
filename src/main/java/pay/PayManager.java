/*
 * Process-wide registry of payment provider classes, plus a local record of purchased positions.
 * Providers are kept as classes, and createProviders instantiates them afresh for each operation;
 * each new instance gets the activity before use and onDestroy afterwards. Purchases are stored as
 * boolean flags keyed by position in a private preferences file, written by setPaid and read by
 * isPaid.
 */
package pay;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class PayManager {

    private final ArrayList<Class<? extends PayProvider>> providers;
    private boolean initialized;
    private String channel;
    private static PayManager instance;

    private PayManager() {
        initialized = false;
        providers = new ArrayList<>();
        channel = "default";
    }

    public static PayManager getInstance() {
        // Created lazily on the first call and shared from then on.
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void registerProvider(Class<? extends PayProvider> provider) {
        // Duplicates are not filtered, so a class registered twice yields two instances each time.
        providers.add(provider);
    }

    public ArrayList<PayProvider> createProviders() {
        ArrayList<PayProvider> providerList = new ArrayList<>();
        for (Class<? extends PayProvider> cls : providers) {
            try {
                // Needs an accessible no-argument constructor; classes that fail to instantiate
                // are skipped silently, so the list can be shorter than the registrations.
                PayProvider provider = cls.newInstance();
                providerList.add(provider);
            } catch (Exception e) {
            }
        }
        return providerList;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void clearProviders() {
        providers.clear();
    }

    public void markInitialized() {
        initialized = true;
    }

    public void initProviders(FragmentActivity activity) {
        ArrayList<PayProvider> providers = createProviders();
        for (PayProvider provider : providers) {
            provider.setActivity(activity);
            provider.onCreate();
            provider.onDestroy();
        }
    }

    public boolean checkPaid(FragmentActivity activity, String position) {
        boolean isPaid = false;
        ArrayList<PayProvider> providers = createProviders();
        for (PayProvider provider : providers) {
            provider.setActivity(activity);
            // Stops at the first provider whose isPaid returns true, after that provider's
            // onDestroy has run. Returns false if no provider does, or if none could be created.
            if (provider.isPaid(position)) {
                isPaid = true;
            }
            provider.onDestroy();
            if (isPaid) {
                break;
            }
        }
        return isPaid;
    }

    public boolean isPaid(Context context, String position) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("pay_manager_pref", Context.MODE_PRIVATE);
        return preferences.getBoolean(position, false);
    }

    public boolean setPaid(Context context, String position) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("pay_manager_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(position, true);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
