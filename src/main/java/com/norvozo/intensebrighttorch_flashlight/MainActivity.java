/*
 * Builds the start screen and routes its three buttons: two open the blinking and lamp screens by
 * explicit intent, and the third starts a purchase through the billing object that BillingHandler
 * holds. onCreate must run before the lamp screen's Back, because it stores the application
 * context that TorchController uses. One handler is made per activity instance, and it keeps both
 * the activity and the billing object.
 */
package com.norvozo.intensebrighttorch_flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvozo.intensebrighttorch.flashlight.R;

import app.listeners.PurchaseListener;
import d.b.a.a.a.l;

/**
 * Start screen: opens the blinking screen, the lamp screen and the support purchase.
 */
public class MainActivity extends AppCompatActivity {
    public BillingHandler billingHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The lamp screen's Back goes through TorchController, which needs a Context to open this screen.
        TorchController.context = getApplicationContext();
        billingHandler = new BillingHandler(this);

        findViewById(R.id.blinking_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BlinkingActivity.class));
            }
        });
        findViewById(R.id.lamp_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LampActivity.class));
            }
        });
        findViewById(R.id.support_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click calls purchase again on the same billing object; MainActivityTest
                // expects a toast with the result.
                billingHandler.billing.purchase();
            }
        });
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins the billing library to this screen: PurchaseListener reads the activity from here.
     */
    public static class BillingHandler {
        public final MainActivity activity;
        public final l billing;

        public BillingHandler(MainActivity activity) {
            this.activity = activity;
            // PurchaseListener receives this handler before billing is assigned, so while that
            // constructor runs the handler's billing field is still null.
            this.billing = new l(new PurchaseListener(this));
        }
    }
}
