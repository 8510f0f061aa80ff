package com.talronix.franksbox39.ui;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talronix.franksbox39.R;
import com.talronix.franksbox39.util.AudioBoxApplication;

import java.util.Random;

/***
 * Dashboard activity of the ghost box.
 * 
 */
public class GhostBoxDashboardActivity extends Activity {

	/** Private Static member for tagging with log statement. */
	private static String TAG = GhostBoxDashboardActivity.class.getSimpleName();

	/**
	 * Media player for tracking playing media and seek position in the position of
	 * current media
	 * */
	private MediaPlayer clipPlayer;

	/** Another Media player for playing another media clip(Background sound). */
	private MediaPlayer staticPlayer;

	/** starting time of mediaPlayer. */
	int mediaPlayerStartTime = 0;

	/** Private member to hold screen height of devices. */
	private int height;

	/** hold screen width of devices. */
	private int width;

	/** Layout of parent top, app controll and exit Layouts. */
	private LinearLayout linearLayoutTop, linearLayoutAppControl, linearLayoutExit;

	/** Toggle button for on / off the switch of app. */
	private ToggleButton toggleButton;

	/** exit displaying image view. */
	private ImageView exitImageView;

	/** Image views for the slow / fast mode switch. */
	private ImageView switchButtonSlowImageView, switchButtonFastImageView;

	/** Handler for handling the delay time between the audio clips. */
	private Handler handler;

	/** Runnable which hold the logic what to do after delay time. */
	private Runnable runnable;

	/** Delay time between the audio player clips. Default = 1500 ms */
	private int delay = 1500;

	/** Status of clipPlayer, true :playing , false : not playing. */
	private Boolean playerState = false;

	/***
	 * Lifecycle method of activity, initialize all views which is need for the
	 * activity life.
	 * 
	 * @param savedInstanceState Bundle to get saved state of application
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** Request full screen without title bar. */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request and the fullscreen flags must be set before setContentView, because
		// window features cannot be requested once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ghost_box_dashboard);
		initializeLayouts();
		performTasks();
		// The handler and runnable are only created here, after the listeners are set. This works
		// because the listeners fire only on later user input, by which time both exist.
		createHandler();
	}

	/** Method is used to perform all necessary tasks.
	 */
	public void performTasks() {
		/** Setting on checked change listener to change button state. */
		toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This call must run before playerState is changed below. Switching ON finds
				// playerState still false and starts the static track. Switching OFF finds it
				// still true and releases that track.
				playBackgroundClip();

				if (isChecked) {
					Log.d(TAG, "toggle checked - ON");
					playerState = true;
					generateRandomNumberAndPlayClip();
				} else {
					Log.d(TAG, "toggle Not checked -OFF");
					playerState = false;
					// This drops any pending clip swap so no new clip is started after the box is
					// off.
					handler.removeCallbacks(runnable);
					backToSlowMode();

					// clipPlayer may already be null, and the catch absorbs that case.
					try {
						clipPlayer.release();
						clipPlayer = null;
					} catch (Exception e) {
						Log.d(TAG, "Exception" + e);
					}
				}
			}
		});

		/** Setting on click listener for exit image view. */
		exitImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the toggle was on, this fires the listener above, which does the same
				// shutdown first. The release below then meets a null player and is caught.
				toggleButton.setChecked(false);
				playerState = false;
				backToSlowMode();

				try {
					clipPlayer.release();
					clipPlayer = null;
				} catch (Exception e) {
					Log.d(TAG, "Exception" + e);
				}
				// The exit dialog is shown only after playback has been stopped.
				createAlert();
			}
		});

		/** Setting on click listener for SwitchButton image view. */
		switchButtonSlowImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backToSlowMode();
			}

		});

		/** Setting on click listener for SwitchButton image view. */
		switchButtonFastImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fast mode can only be chosen while the box is on. Otherwise a hint toast is
				// shown instead.
				if (playerState)
					fastPlayMode();
				else
					createCustomToastToShowError();
			}
		});
	}

	/**
	 * Creating alert dialogue with common design for app, to sign out from
	 * application.
	 */
	public void createAlert() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tablets get a separate large-screen dialog layout, and both layouts are expected to hold
		// the same button and view ids.
		if (AudioBoxApplication.isTablet(getApplicationContext())) {
			dialog.setContentView(R.layout.dialog_signout_for_large_screen);
		} else {
			dialog.setContentView(R.layout.dialog_signout);
		}
		/** Initializing logout button and setting onclick listener. */
		final Button buttonExit = dialog.findViewById(R.id.btn_logout);
		buttonExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialogWithAnim(dialog);
				// This ends the whole process right after the dismiss animation has been started.
				System.exit(0);
			}
		});

		/** Initializing Discard button and setting onclick listener. */
		final Button btnDiscard = dialog.findViewById(R.id.btn_discard);
		btnDiscard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialogWithAnim(dialog);
			}
		});
		showDialogWithAnim(dialog);
	}

	/** Method to provide animation while dismiss the dialog.
	 * @param dialog 
	 */
	private void dismissDialogWithAnim(final Dialog dialog) {
		final Animation mBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_bottom);
		final Animation mTopAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_top);
		final Animation mFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_out);

		mTopAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The dialog is dismissed only when the top slide-out ends. The parent fade runs
				// alongside it, so the view stays visible until the slide finishes.
				dialog.dismiss();
			}
		});
		((View) dialog.findViewById(R.id.dialog_top_view).getParent()).startAnimation(mFadeOutAnimation);
		dialog.findViewById(R.id.dialog_top_view).startAnimation(mTopAnimation);

	}

	/** Method to provide animation while dialog shows.
	 * @param dialog 
	 */
	private void showDialogWithAnim(final Dialog dialog) {
		// The dialog is shown before its views are animated, because the animations need views
		// that are attached to a window.
		dialog.show();

		final Animation mBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom);
		final Animation mTopAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_top);
		final Animation mFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);

		((View) dialog.findViewById(R.id.dialog_top_view).getParent()).startAnimation(mFadeInAnimation);
		dialog.findViewById(R.id.dialog_top_view).startAnimation(mTopAnimation);
		dialog.findViewById(R.id.dialog_bottom_view).startAnimation(mBottomAnimation);

	}

	/** Method to change on/off mode to only slow mode when off button clicked. */
	public void backToSlowMode() {
		// Slow mode is the default state. Each clip plays for 1500 ms before it is swapped.
		delay = 1500;
		switchButtonSlowImageView.setImageResource(R.drawable.radiobox_on);
		switchButtonFastImageView.setImageResource(R.drawable.radiobox_off);
	}

	/** Method to change on/off mode to only fast mode when on button clicked. */
	public void fastPlayMode() {
		// Fast mode halves each clip slice to 750 ms, so stations change twice as often.
		delay = 750;
		switchButtonSlowImageView.setImageResource(R.drawable.radiobox_off);
		switchButtonFastImageView.setImageResource(R.drawable.radiobox_on);
	}

	/** Method to generate a random start time below one hour and calls the playClip()
	 * method to play the clip from that time.
	 */
	public void generateRandomNumberAndPlayClip() {
		Random r = new Random();
		// The offset ranges from 0 to 3,599,999 ms, always under one hour. For example, 1,234,567
		// starts playback about 20.6 minutes in.
		mediaPlayerStartTime = r.nextInt(3600000); // milliseconds
		playClip();
	}

	/** Method to play the audio file. */
	private void playClip() {
		/** Setting resource of audio file and start the playing. */
		clipPlayer = MediaPlayer.create(this, R.raw.clip);
		// A new player is created for each slice. The previous one is released by the runnable
		// before this point.
		clipPlayer.seekTo(mediaPlayerStartTime);
		clipPlayer.start();

		startHandlerToStopPlay();
	}

	/** Method to call handle for stop playing the clip after the delay time and
	 * release the clipPlayer to play another clip again.
	 */
	private void startHandlerToStopPlay() {
		System.out.println("GhostBoxDashboardActivity ,startHandlerToStopPlay wait a time to play.. release..play another");
		// The runnable fires after `delay` ms, which fixes how long each random slice plays. It
		// then starts the next slice, so the chain runs for as long as playerState stays true.
		handler.postDelayed(runnable, delay);
	}

	/** Overridden method of activities. */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** Switches the box off when the screen goes, so the clip loop stops and both players are released. */
	@Override
	protected void onDestroy() {
		toggleButton.setChecked(false);
		super.onDestroy();
	}

	/** Method to create the handler and the runnable, which releases clipPlayer
	 * and plays the another clip.
	 */
	private void createHandler() {
		handler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				// A callback that was already queued does nothing once the box is off, because
				// playerState has been cleared by then.
				if (playerState) {
					clipPlayer.release();
					clipPlayer = null;
					// This call re-posts the runnable through playClip, which keeps the loop
					// going.
					generateRandomNumberAndPlayClip();
				}
			}
		};

	}

	/** Method to play background noise during all the application.
	 */
	public void playBackgroundClip() {
		if (!playerState) {
			Log.d("playBackgroundClip", "playBackgroundClipTrue");
			staticPlayer = MediaPlayer.create(this, R.raw.statictest);
			// The static track starts at the offset of the last random clip, or at 0 if no clip
			// has played yet.
			staticPlayer.seekTo(mediaPlayerStartTime);
			staticPlayer.start();

		} else {
			try {
				Log.d("playBackgroundClip", "playBackgroundClipFalse");
				// When the box turns off, the static player is freed. The catch absorbs the case
				// where it was never created.
				staticPlayer.release();
				staticPlayer = null;
			} catch (Exception e) {
				Log.d("playBackgroundClip", "playBackgroundClipException" + e);
			}
		}
	}

	/** Method to show the Toast message to turn on the box first to activate the
	 * on Mode and click on on mode again.
	 */
	public void createCustomToastToShowError() {

		LayoutInflater inflater = getLayoutInflater();
		// The toast root is passed as the parent so the inflated layout takes its layout params.
		View layout = inflater.inflate(R.layout.custom_toast_layout, findViewById(R.id.toast_layout_root));

		TextView text = layout.findViewById(R.id.title);
		text.setText(" Please power ON first! ");

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/** Method to initialize Layouts and params of views. */
	public void initializeLayouts() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		linearLayoutTop = findViewById(R.id.top_linear);
		linearLayoutTop.getLayoutParams().width = width;
		// Sizes are scaled from a 1442 x 2208 px reference design, with integer division that
		// rounds down. For example, a height of 1104 gives 1640*1104/2208 = 820 px.
		linearLayoutTop.getLayoutParams().height = (1640 * height) / 2208;

		linearLayoutAppControl = findViewById(R.id.linear_app_controll);
		linearLayoutAppControl.getLayoutParams().width = width;
		linearLayoutAppControl.getLayoutParams().height = (396 * height) / 2208;

		toggleButton = findViewById(R.id.toggle_button);
		// For a 721 x 1104 screen, this gives a 135 x 52 px toggle with a 100 px top margin and a
		// 90 px left margin.
		LinearLayout.LayoutParams toggleButtonParams = new LinearLayout.LayoutParams((270 * width) / 1442, (105 * height) / 2208);
		toggleButtonParams.topMargin = (200 * height) / 2208;
		toggleButtonParams.leftMargin = (180 * width) / 1442;
		toggleButton.setLayoutParams(toggleButtonParams);

		switchButtonSlowImageView = findViewById(R.id.switch_button_on);
		// The slow and fast switches share the same 105-unit square size and top margin. Only
		// their left margins differ.
		LinearLayout.LayoutParams switchButtonSlowParams = new LinearLayout.LayoutParams((105 * width) / 1442, (105 * height) / 2208);
		switchButtonSlowParams.topMargin = (200 * height) / 2208;
		switchButtonSlowParams.leftMargin = (270 * width) / 1442;
		switchButtonSlowImageView.setLayoutParams(switchButtonSlowParams);

		switchButtonFastImageView = findViewById(R.id.switch_button_off);
		LinearLayout.LayoutParams switchButtonFastParams = new LinearLayout.LayoutParams((105 * width) / 1442, (105 * height) / 2208);
		switchButtonFastParams.topMargin = (200 * height) / 2208;
		switchButtonFastParams.leftMargin = (253 * width) / 1442;
		switchButtonFastImageView.setLayoutParams(switchButtonFastParams);

		linearLayoutExit = findViewById(R.id.linear_exit);
		linearLayoutExit.getLayoutParams().width = width;
		linearLayoutExit.getLayoutParams().height = (170 * height) / 2208;

		exitImageView = findViewById(R.id.exit_image_view);
		LinearLayout.LayoutParams exitImageViewParams = new LinearLayout.LayoutParams((145 * width) / 1442, (80 * height) / 2208);
		exitImageViewParams.topMargin = (64 * height) / 2208;
		// A left margin of 1275/1442 puts the exit button near the right edge. On a 1442 px wide
		// screen, it ends at 1420 px.
		exitImageViewParams.leftMargin = (1275 * width) / 1442;
		exitImageView.setLayoutParams(exitImageViewParams);
	}

}
