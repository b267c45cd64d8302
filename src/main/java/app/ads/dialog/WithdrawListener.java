/*
 * Callback that InterruptDialog's confirm button invokes to continue a withdrawal.
 */
package app.ads.dialog;

public interface WithdrawListener {
    void onWithdraw();
}
