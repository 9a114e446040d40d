package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class CameraBaseActivity$3 implements View.OnClickListener {

    private final CameraBaseActivity activity;

    public CameraBaseActivity$3(CameraBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:dorlavia")));
    }
}
