/*
 * Robolectric tests that drive the dashboard activity through clicks, key events, lifecycle steps
 * and main-looper time, then check its windows, layout sizes, dialogs, toasts and media players.
 * Each test gets a fresh activity from setUp, which also records every player shadow in creation
 * order. Helpers resolve views, advance the looper and filter the recorded players by raw
 * resource. Most tests power on and then count players or check their states at exact millisecond
 * boundaries, which shows when clip slices are swapped and when players are released.
 */
package com.talronix.franksbox39.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronix.franksbox39.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GhostBoxDashboardActivityTest {

	private static final int ONE_HOUR = 3600000;

	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<GhostBoxDashboardActivity> controller;
	private GhostBoxDashboardActivity activity;

	@Before
	public void setUp() {
		// Stands for the device's decoder: both tracks are known, an hour long.
		for (int raw : new int[] {R.raw.clip, R.raw.statictest}) {
			// Registers both raw tracks under the resource URI form used for a player built from a
			// raw id, so the shadow players can prepare them. Each is one hour long with zero
			// preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.talronix.franksbox39/" + raw),
					new MediaInfo(ONE_HOUR, 0));
		}
		// Records shadows in creation order. The recreate test depends on this order, with the two
		// old players first.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(GhostBoxDashboardActivity.class).setup();
		activity = controller.get();
	}

	@Test
	@Config(qualifiers = "w721dp-h1104dp-mdpi")
	public void launchIsFullScreenWithPartsSizedFromTheScreen() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNull(activity.getActionBar());
		// The layout is 1104 px tall at mdpi, and the expected height is 1640 * 1104 / 2208 = 820.
		assertEquals(1640 * 1104 / 2208, view(R.id.top_linear).getLayoutParams().height);
		LinearLayout.LayoutParams toggle = (LinearLayout.LayoutParams) view(R.id.toggle_button).getLayoutParams();
		assertEquals(135, toggle.width);
		assertEquals(52, toggle.height);
		assertEquals(100, toggle.topMargin);
		assertEquals(90, toggle.leftMargin);
		// 721 * 1275 / 1442 is 637.5 in exact terms, but integer division gives 637.
		assertEquals(721 * 1275 / 1442, ((LinearLayout.LayoutParams) view(R.id.exit_image_view).getLayoutParams()).leftMargin);
	}

	@Test
	public void powerOnPlaysStaticAndSwapsClipSliceEveryDelay() {
		click(R.id.toggle_button);
		assertEquals(STARTED, only(R.raw.statictest).getState());
		ShadowMediaPlayer slice = only(R.raw.clip);
		assertEquals(STARTED, slice.getState());
		// The slice starts from a position inside the hour-long track.
		assertTrue(slice.getCurrentPositionRaw() < ONE_HOUR);

		// Advancing 1499 ms and then 1 ms pins the slow swap to exactly 1500 ms. At that point the
		// old clip player ends and a second one starts.
		idleFor(1499);
		assertEquals(1, of(R.raw.clip).size());
		idleFor(1);
		assertEquals(END, slice.getState());
		assertEquals(2, of(R.raw.clip).size());
		assertEquals(STARTED, of(R.raw.clip).get(1).getState());
	}

	@Test
	public void powerOffReleasesBothPlayersRestoresSlowModeAndStartsNoSlice() {
		click(R.id.toggle_button);
		click(R.id.switch_button_off);
		click(R.id.toggle_button);

		assertAllReleased();
		assertEquals(R.drawable.radiobox_on, image(R.id.switch_button_on));
		assertEquals(R.drawable.radiobox_off, image(R.id.switch_button_off));
		// Five seconds with no new player shows that no swap is still pending after power-off.
		idleFor(5000);
		assertEquals(2, players.size());
	}

	@Test
	public void fastModeWhileOnSwapsEvery750Ms() {
		click(R.id.toggle_button);
		click(R.id.switch_button_off);
		assertEquals(R.drawable.radiobox_off, image(R.id.switch_button_on));
		assertEquals(R.drawable.radiobox_on, image(R.id.switch_button_off));

		// The pending 1500 ms swap brings the clip count to two. After that, swaps run 750 ms
		// apart, which the 749 ms and 1 ms steps pin down.
		idleFor(1500); // the swap already pending keeps its slow delay
		assertEquals(2, of(R.raw.clip).size());
		idleFor(749);
		assertEquals(2, of(R.raw.clip).size());
		idleFor(1);
		assertEquals(3, of(R.raw.clip).size());
	}

	@Test
	public void fastModeWhileOffOnlyShowsToast() {
		click(R.id.switch_button_off);

		TextView title = ShadowToast.getLatestToast().getView().findViewById(R.id.title);
		assertEquals(" Please power ON first! ", title.getText().toString());
		assertEquals(R.drawable.radiobox_on, image(R.id.switch_button_on));
		assertEquals(R.drawable.radiobox_off, image(R.id.switch_button_off));
		// An empty list means the toast path created no player at all.
		assertTrue(players.isEmpty());
	}

	@Test
	public void exitStopsPlaybackAndDiscardDismissesDialogAfterSlideOut() {
		click(R.id.toggle_button);
		click(R.id.exit_image_view);

		assertAllReleased();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The expected size comes from inflating the normal dialog layout on its own, so this
		// checks which layout the dialog used.
		assertEquals(topTextSize(R.layout.dialog_signout), ((TextView) dialog.findViewById(R.id.dialog_top_view)).getTextSize(), 0);

		dialog.findViewById(R.id.btn_discard).performClick();
		assertTrue(dialog.isShowing()); // until the slide-out has run
		// Dismissal is queued behind the slide-out, so the looper must run before the dialog
		// closes.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(2, players.size());
	}

	@Test
	@Config(qualifiers = "large")
	public void exitWhileOffShowsLargeScreenDialog() {
		click(R.id.exit_image_view);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		float large = topTextSize(R.layout.dialog_signout_for_large_screen);
		// The large layout's top text must be bigger; otherwise the equality check below could not
		// tell the two layouts apart.
		assertTrue(large > topTextSize(R.layout.dialog_signout));
		assertEquals(large, ((TextView) dialog.findViewById(R.id.dialog_top_view)).getTextSize(), 0);
	}

	@Test
	public void backWhileOnClosesDashboardAndStopsPlayback() {
		click(R.id.toggle_button);
		// A full back press is sent as a down event followed by an up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// Release is checked only after the lifecycle reaches destroy.
		controller.pause().stop().destroy();
		assertAllReleased();
		idleFor(5000);
		assertEquals(2, players.size());
	}

	@Test
	public void recreateWhileOnMovesPlaybackToTheNewScreen() {
		click(R.id.toggle_button);
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		// Four players in total, with the first two ended and the last two started, shows that the
		// new activity resumed playback in the powered-on state.
		assertEquals(4, players.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 2 ? END : STARTED, players.get(i).getState());
		}
		idleFor(1500);
		assertEquals(5, players.size());
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		// Idling after the click runs any work the click posted before assertions read state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int image(int id) {
		// Returns the resource id that the image's current drawable was created from.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private List<ShadowMediaPlayer> of(int raw) {
		List<ShadowMediaPlayer> found = new ArrayList<>();
		for (ShadowMediaPlayer player : players) {
			// Matches players by the raw resource id they were created from.
			if (player.getSourceResId() == raw) {
				found.add(player);
			}
		}
		return found;
	}

	private ShadowMediaPlayer only(int raw) {
		assertEquals(1, of(raw).size());
		return of(raw).get(0);
	}

	private void assertAllReleased() {
		// Exactly two players were ever created, one per track, and each has reached END.
		assertEquals(2, players.size());
		for (ShadowMediaPlayer player : players) {
			assertEquals(END, player.getState());
		}
	}

	private float topTextSize(int layout) {
		// Inflates with no parent just to read the layout's declared top text size.
		View root = LayoutInflater.from(activity).inflate(layout, null);
		return ((TextView) root.findViewById(R.id.dialog_top_view)).getTextSize();
	}
}
