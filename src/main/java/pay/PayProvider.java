/*
 * Base for payment back ends keyed by position strings; the activity must be set before other
 * calls, and the lifecycle hooks do nothing by default.
 */
package pay;

import androidx.fragment.app.FragmentActivity;

public abstract class PayProvider {

    protected FragmentActivity activity;

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public abstract boolean pay(String position, PayCallback callback);

    public abstract boolean isPaid(String position);

    public abstract double getPrice(String position);
}
