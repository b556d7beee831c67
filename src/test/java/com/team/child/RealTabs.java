/*
 * Lets tab screens built on TabHost and LocalActivityManager run in Robolectric tests. The
 * ChildActivities shadow keeps one ActivityController per tab id in start order, tracks which
 * child is current and answers the manager's lookups from that map. The parent's resume, pause and
 * stop reach only the current child, while destroy reaches every child. A child exists only after
 * startActivity has run for its id, so dispatch calls made before that do nothing.
 */
package com.team.child;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric replaces TabHost, its TabSpec, ActivityGroup and TabActivity with stand-ins that only record tabs,
 * and its ActivityThread can't start the activities of a LocalActivityManager. The empty shadows
 * here let the real ones run; the LocalActivityManager shadow starts
 * each tab's activity with Robolectric's ActivityController, as a child of the tab activity, and
 * moves it through the parent's life cycle.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class ChildActivities {
		@RealObject
		private LocalActivityManager real;
		/**
		 * Controllers are keyed by tab id, and the LinkedHashMap keeps start order, so destroy
		 * walks the children in the order they were started.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> current;
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = started.get(id);
			// A tab's child is rebuilt only when its id is new or its intent differs under
			// filterEquals, which compares action, data, type, class and categories but not
			// extras. The old child is paused, stopped and destroyed first.
			if (c == null || !intent.filterEquals(c.get().getIntent())) {
				if (c != null) {
					c.pause().stop().destroy();
				}
				try {
					Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					c = Robolectric.buildActivity(cls, intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				// Both the activity's mParent field and the shadow's parent are set, so
				// getParent() and Robolectric's parent lookups both see the tab activity.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				ReflectionHelpers.setField(c.get(), "mParent", parent);
				Shadows.shadowOf(c.get()).setParent(parent);
				// The child is created and started but not resumed here; resuming is left to the
				// switch below so that only the shown child is resumed.
				c.create().start().postCreate(null);
				started.put(id, c);
			}
			// Switching tabs pauses the previous child, while selecting the current one again
			// neither pauses nor resumes it.
			if (current != null && current != c) {
				current.pause();
			}
			if (current != c) {
				c.resume();
			}
			current = c;
			currentId = id;
			// The child's window is returned for TabHost to use as the tab's content.
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected void dispatchResume() {
			if (current != null) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null) {
				current.pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
			if (current != null) {
				current.stop();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Every started child is destroyed, not only the current one, and the map is cleared
			// so that a later start builds each child afresh.
			for (ActivityController<? extends Activity> c : started.values()) {
				c.destroy();
			}
			started.clear();
			current = null;
		}
	}
}
