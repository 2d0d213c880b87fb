/*
 * Opens BlinkingActivity when a row of the media list is tapped, passing the tapped row index as
 * the "position1" extra.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norvozo.intensebrighttorch_flashlight.BlinkingActivity;
import com.norvozo.intensebrighttorch_flashlight.ListMediaActivity;

public class TrackClickListener implements AdapterView.OnItemClickListener {
    public final ListMediaActivity activity;
    public TrackClickListener(ListMediaActivity activity){
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this.activity, BlinkingActivity.class);
        intent.putExtra("position1", i);
        // NEW_TASK combined with CLEAR_TASK clears the existing task before BlinkingActivity
        // starts, so the list activity does not stay on the back stack beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(intent);
    }
}
