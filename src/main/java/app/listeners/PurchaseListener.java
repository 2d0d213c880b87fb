/*
 * Relays both callbacks of l.h to the MainActivity held by a BillingHandler: a() shows a thank-you
 * toast and b() shows a purchase error toast.
 */
package app.listeners;

import com.norvozo.intensebrighttorch_flashlight.MainActivity;

import d.b.a.a.a.l;

public class PurchaseListener implements l.h {
    public final MainActivity.BillingHandler host;
    public PurchaseListener(MainActivity.BillingHandler host){
        this.host = host;
    }

    @Override
    public void a() {
        MainActivity activity = this.host.activity;
        activity.showToast("Thank you for your support");
    }

    @Override
    public void b() {
        MainActivity activity = this.host.activity;
        activity.showToast("Purchase error");
    }
}
