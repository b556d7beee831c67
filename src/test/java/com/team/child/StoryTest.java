/*
 * Robolectric tests for the story feature: the paged story list, playback in StoryShowActivity
 * with its wake lock, seek bar and saved local copy, and a story that fails to load.
 * ShadowMediaPlayer is told beforehand what each data source holds or throws, so the player's
 * states can be asserted. Private fields such as mPlayer and status are read through
 * ReflectionHelpers. VoiceDao is the record shared by both screens: playing a story adds a row,
 * and the list greys the titles that have one.
 */
package com.team.child;

import static com.team.child.KnowledgeTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.team.child.dao.VoiceDao;
import com.team.child.ui.StoryListActivity;
import com.team.child.ui.StoryShowActivity;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class StoryTest extends AppTestBase {

	@Test
	public void storiesArePagedAndPlayedOnesMarked() {
		StoryListActivity list = start(StoryListActivity.class, null).get();
		ListView lv = (ListView) list.findViewById(R.id.storyls);
		// The first page holds 20 stories. Scrolling to the end loads 5 more for 25 in all, and
		// assertStays checks that no third page arrives.
		waitFor("page 1", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 20);
		KnowledgeTest.scrollToTheEnd(lv);
		waitFor("page 2", () -> lv.getAdapter().getCount() == 25);
		KnowledgeTest.assertStays(lv, 25);

		// Position 1 is the second story, whose id is 2. Its url is a relative path that the show
		// screen joins to the server address, as the full url in the next test shows.
		lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
		Intent show = next(list);
		assertStarted(show, StoryShowActivity.class);
		assertEquals("2", show.getStringExtra("storyid"));
		assertEquals("龟兔赛跑", show.getStringExtra("title"));
		assertEquals("/story/story2.wav", show.getStringExtra("url"));

		// Rows are built fresh after the save, so the grey colour comes from the played-record
		// lookup done when a row is bound. Voice id 2 matches storyid 2 at position 1, while
		// position 0 has no record.
		new VoiceDao(app).save(voice(2));
		TextView played = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.storytitle);
		TextView fresh = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.storytitle);
		assertEquals(Color.GRAY, played.getCurrentTextColor());
		assertTrue(fresh.getCurrentTextColor() != Color.GRAY);
	}

	@Test
	public void storyPlaysPausesSeeksStopsKeepsACopyAndDeletesIt() {
		String url = "http://www.app-host.example/children/story/story1.wav";
		String local = Utils.getSaveVoicePath() + "story1.wav";
		// MediaInfo(2000, 0) describes a 2000 ms story with no preparation delay. The local path
		// is registered as well because the second screen below plays the saved copy.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(2000, 0));
		Intent intent = new Intent().putExtra("storyid", "1").putExtra("title", "小猫钓鱼").putExtra("aim", "学会专心")
				.putExtra("content", "小猫跟着妈妈去钓鱼").putExtra("url", "/story/story1.wav");

		StoryShowActivity show = start(StoryShowActivity.class, intent).get();
		assertEquals("听一听：小猫钓鱼", ((TextView) show.findViewById(R.id.stitle)).getText());
		assertEquals(View.INVISIBLE, show.findViewById(R.id.delLocalStory).getVisibility());
		// The first click prepares and starts the remote url, takes a wake lock and records story
		// 1 as played, while the copy to the local path goes on alongside.
		show.findViewById(R.id.storyStart).performClick();
		MediaPlayer player = ReflectionHelpers.getField(show, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		assertTrue(new VoiceDao(app).ExistsByvoiceid(1));
		// The copy is complete once its length equals the fixture file's, and only then does the
		// delete control become visible.
		waitFor("the local copy", () -> new File(local).length() == new File("stubs/files/story/story1.wav").length()
				&& show.findViewById(R.id.delLocalStory).getVisibility() == View.VISIBLE);

		// The same control toggles: a click on a started player pauses it, and the next click
		// resumes it.
		show.findViewById(R.id.storyStart).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		show.findViewById(R.id.storyStart).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		SeekBar seek = (SeekBar) show.findViewById(R.id.storySeek);
		assertEquals(2000, seek.getMax());
		// SeekBar has no getter for its listener, so it is read by reflection. Calling start
		// tracking, setting the progress and calling stop tracking together imitate a drag to 1500
		// ms.
		SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(seek, "mOnSeekBarChangeListener");
		l.onStartTrackingTouch(seek);
		seek.setProgress(1500);
		l.onStopTrackingTouch(seek);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 1500);
		// played to its end and started again: the one wake lock is still what stop releases
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
		show.findViewById(R.id.storyStart).performClick();
		// Stop puts the player into END and lets go of the wake lock.
		show.findViewById(R.id.storyStop).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(lock.isHeld());

		// The saved copy now exists, so a new screen for the same story plays from the local path
		// instead of the url.
		StoryShowActivity again = start(StoryShowActivity.class, intent).get();
		again.findViewById(R.id.storyStart).performClick();
		MediaPlayer player2 = ReflectionHelpers.getField(again, "mPlayer");
		assertEquals(DataSource.toDataSource(local), shadowOf(player2).getDataSource());
		// Deleting removes the file and shows a success toast, but the control hides only after
		// the posted work runs on idle.
		again.findViewById(R.id.delLocalStory).performClick();
		assertFalse(new File(local).exists());
		assertEquals("删除成功！", toast());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.delLocalStory).getVisibility());
	}

	@Test
	public void aStoryThatCannotPlayShowsNoPauseAndAPausedOneIsFreedOnLeaving() {
		String url = "http://www.app-host.example/children/story/story2.wav";
		// Preparing story2's url throws, so the click cannot start playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("no network"));
		Intent intent = new Intent().putExtra("storyid", "2").putExtra("url", "/story/story2.wav");
		StoryShowActivity show = start(StoryShowActivity.class, intent).get();
		show.findViewById(R.id.storyStart).performClick();
		// The failed start must leave the status field at 0, which the test's name ties to no
		// pause being offered.
		assertEquals(0, (int) ReflectionHelpers.getField(show, "status"));

		// Replacing '2' with '1' turns story2.wav into story1.wav, which is given a playable 2000
		// ms entry.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.replace('2', '1')), new ShadowMediaPlayer.MediaInfo(2000, 0));
		intent.putExtra("url", "/story/story1.wav");
		org.robolectric.android.controller.ActivityController<StoryShowActivity> left = start(StoryShowActivity.class, intent);
		// Two clicks start the story and then pause it, and destroying the screen while it is
		// paused must still take the player to END.
		left.get().findViewById(R.id.storyStart).performClick();
		left.get().findViewById(R.id.storyStart).performClick();
		MediaPlayer paused = ReflectionHelpers.getField(left.get(), "mPlayer");
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(paused).getState());
		left.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
	}

	/**
	 * Builds a Voice with only its id set, which is enough for VoiceDao to make the list show that
	 * story as played.
	 */
	private static com.team.child.model.Voice voice(long id) {
		com.team.child.model.Voice v = new com.team.child.model.Voice();
		v.setId(id);
		return v;
	}
}
