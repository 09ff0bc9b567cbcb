/*
 * Receives the outcome of a payment attempt: true on success, false otherwise.
 */
package pay;

public interface PayCallback {

    void onResult(boolean succ);
}
