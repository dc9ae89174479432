/*
 * Shows a screen saver: a full-window popup over a parent view, with the configured image running
 * a repeating animation and the background cycling between yellow and red. The popup, image and
 * animator live in static fields shared by the single instance, and a non-null popUp means the
 * saver is showing, so startScreenSaver does nothing then. stopScreenSaver ends the animations,
 * dismisses the popup and clears the references so the next start builds everything anew. A touch
 * on the saver or a dismiss of the popup calls stopScreenSaver.
 */
package com.fenletor.goqueue_usherpanel.helper;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;

public class ScreenSaverFacade {
	private static ScreenSaverFacade instance;
	static String TAG = "ScreenSaverFacade :: ";

	public synchronized static ScreenSaverFacade getInstance() {
		if (instance == null)
			instance = new ScreenSaverFacade();

		return instance;
	}

	private static PopupWindow popUp;
	private static ImageView logo;

	private static ObjectAnimator anim;

	/**
	 * Every step checks for null, so repeated calls are harmless; dismiss() runs the dismiss
	 * listener, which re-enters this method on the same thread, and Java monitors are reentrant,
	 * so it does not block.
	 */
	public synchronized void stopScreenSaver() {

		if (anim != null) {
			// The animator reference is cleared only when it is running, and the logo reference
			// only when it has an animation.
			if (anim.isRunning()) {
				anim.end();
				anim = null;
			}
		}

		if (logo != null) {
			if (logo.getAnimation() != null) {
				logo.clearAnimation();
				logo = null;
			}
		}

		if (popUp != null) {
			popUp.dismiss();
			popUp = null;
		}

	}

	public synchronized void startScreenSaver(Activity activity, View parentLayout) {
		Log.d(TAG, "startScreenSaver...");

		// A second start while the saver is shown does nothing.
		if (popUp == null) {

				LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.activity_screen_saver, null);

				// MATCH_PARENT in both directions makes the popup cover the whole window.
				popUp = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

				popUp.setOutsideTouchable(false);
				popUp.setTouchable(true);
				// The back key dismisses a focusable popup by itself: the screen saver ends as on a touch.
				popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						stopScreenSaver();
					}
				});

				LinearLayout screenSaverRoot = ((LinearLayout) popupView.findViewById(R.id.screenSaverRoot));

				screenSaverRoot.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (popUp != null) {

							stopScreenSaver();
						}

						// Returning true consumes every touch, so none reaches the views
						// underneath.
						return true;
					}

				});

				logo = (ImageView) popupView.findViewById(R.id.screenSaverImageField);
				// IMAGE_MAIN_DIR is read as an image file path; decodeFile returns null when it
				// cannot decode the file, and the image stays empty.
				Bitmap bm = BitmapFactory.decodeFile(ConfigManager.getInstance(activity).IMAGE_MAIN_DIR);
				logo.setImageBitmap(bm);

				Animation jumping = AnimationUtils.loadAnimation(activity, R.anim.jumping_repeat);
				logo.startAnimation(jumping);

				// The animator drives the root's setBackgroundColor; ArgbEvaluator blends each
				// color channel separately, which plain integer interpolation between the two
				// packed colors would not do.
				anim = ObjectAnimator.ofInt(screenSaverRoot, "backgroundColor", Color.YELLOW, Color.RED);
				// Each pass lasts one second and reverse repeat goes yellow to red to yellow, so a
				// full cycle takes two seconds and never stops until ended.
				anim.setDuration(1000);
				anim.setEvaluator(new ArgbEvaluator());
				anim.setRepeatCount(ValueAnimator.INFINITE);
				anim.setRepeatMode(ValueAnimator.REVERSE); // smooth color transitions backwards too
				anim.setInterpolator(new AccelerateInterpolator());
				anim.start();

				popUp.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);

		}

	}
}
