/*
 * Dialog button handler that only dismisses its dialog; the BlinkingActivity given to the
 * constructor is not kept.
 */
package app.listeners;

import android.content.DialogInterface;

import com.norvozo.intensebrighttorch_flashlight.BlinkingActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener  {
    public DismissDialogListener(BlinkingActivity activity){
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
