package unnamed;

import android.view.View;

public class CameraBaseActivity$1 implements View.OnClickListener {

    private final CameraBaseActivity activity;

    public CameraBaseActivity$1(CameraBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openSettings();
    }
}
