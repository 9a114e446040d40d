/*
 * Image view showing the ic_loading drawable; playAnimation starts on it whatever animation the
 * caller passes.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageView;

public class LoadingView extends ImageView {

	public LoadingView(Context context) {
		super(context);
		setImageResource(R.drawable.ic_loading);
	}

	public void playAnimation(Animation animation) {
		startAnimation(animation);
	}
}
