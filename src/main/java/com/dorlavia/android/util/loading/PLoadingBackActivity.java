/*
 * Shows a hidden loading view, then plays a shrink animation whose end finishes the activity. When
 * the back-placement ad is shown, the animation starts from the ad's close callback. Otherwise
 * onInit only sets animationPending, and onReady starts the animation. The call order therefore
 * matters: onInit must set the flag before onReady reads it.
 */
package com.dorlavia.android.util.loading;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.dorlavia.android.util.gps.AdPlacement;

import unnamed.AdCallback;
import unnamed.CameraBaseActivity;
import unnamed.LoadingView;

public class PLoadingBackActivity extends CameraBaseActivity{
	
	private LoadingView loadingView;
	private boolean animationPending;
	
	private void animateOutAndFinish(){
		// Shrinks from full size to zero around the view's centre.
		Animation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		// fillAfter keeps the view at zero scale until finish runs, so it does not snap back to
		// full size.
		animation.setFillAfter(true);
		// A 500 ms delay plus a 500 ms duration means finish comes about one second after
		// playAnimation.
		animation.setStartOffset(500);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation anim) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		loadingView.setVisibility(View.VISIBLE);
		loadingView.playAnimation(animation);
	}

	@Override
	public final void onInit() {
		super.onInit();
		
		
		loadingView = new LoadingView(this);
		loadingView.setVisibility(View.GONE);
		setContentView(loadingView);
		
		// the closing animation runs once the back ad is closed, or right away when no ad is shown
		if (isAdEnabled()){
			setInterstitialAllowed(false);
			if (adManager != null){
				if (!adManager.showAd(this, AdPlacement.APP_BACK, new AdCallback() {
					@Override public void onAdClosed() {
						animateOutAndFinish();
					}
				})){
					// showAd returned false, so no close callback will arrive, and the animation
					// is left to onReady.
					animationPending = true;
				}
			}else{
				animationPending = true;
			}
		}else{
			animationPending = true;
		}
		
	}

	@Override
	public final boolean isBackAdAllowed() {
		return true;
	}
	
	@Override
	public final void onReady() {
		super.onReady();
		// The flag is cleared first, so a repeated onReady does not start a second animation.
		if (animationPending){
			animationPending = false;
			animateOutAndFinish();
		}
	}
}
