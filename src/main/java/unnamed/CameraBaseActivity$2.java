package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class CameraBaseActivity$2 implements View.OnTouchListener {

    public CameraBaseActivity$2(CameraBaseActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
        return false;
    }
}
