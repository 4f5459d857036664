/*
 * Robolectric test that enters two notes, has WidgetProvider update a home-screen widget, then
 * acts as the launcher: it reads the adapter intent from the provider's RemoteViews, builds the
 * WidgetService factory from it and feeds the factory's rows into the widget's GridView. The
 * @Before fixture leaves the grid measured and laid out, so both tests read its cells directly.
 * One test checks the cells' text and the trailing add tile; the other checks that clicking a cell
 * starts MainActivity on that note or on a new one.
 */
package com.cg.stickynote;

import static com.cg.stickynote.NoteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	Application context = RuntimeEnvironment.getApplication();
	Intent serviceIntent;
	RemoteViewsService.RemoteViewsFactory factory;
	GridView grid;

	/** Two notes, then the app's provider updates a widget on the home screen. */
	@Before
	public void widgetOnTheHomeScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = start();
		newNote(activity, "Water the plants every morning");
		newNote(activity, "Pay rent");

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout);
		grid = (GridView) shadowOf(manager).getViewFor(widgetId);
		// The home screen binds the grid to the service that the RemoteViews name.
		Map<?, ?> widgets = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
		// widgetInfos and lastRemoteViews are private fields of Robolectric's widget manager
		// shadow, read by reflection because the shadow does not expose the adapter intent;
		// lastRemoteViews is the provider's latest update.
		RemoteViews views = ReflectionHelpers.getField(widgets.get(widgetId), "lastRemoteViews");
		// A setRemoteAdapter call is kept in mActions as a SetRemoteViewsAdapterIntent action; if
		// none is found, serviceIntent stays null and the assertion below throws
		// NullPointerException.
		for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
			if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent"))
				serviceIntent = ReflectionHelpers.getField(action, "mIntent");
		}
		assertEquals(WidgetService.class.getName(), serviceIntent.getComponent().getClassName());
		factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(serviceIntent);
		// Count and rows come from the factory, as a launcher would fetch them; item and id are
		// simply the position.
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return factory.getCount();
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			/** A row as the home screen shows it: a collection item of the grid. */
			public View getView(int position, View convertView, ViewGroup parent) {
				RemoteViews row = factory.getViewAt(position);
				// RemoteViews applies a row's fill-in click intent only when this flag is set, so
				// without it the click test could not open a note.
				row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				return row.apply(context, parent);
			}
		});
		// GridView creates its child views only when laid out; without this, getChildCount would
		// be 0.
		grid.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
		grid.layout(0, 0, 320, 480);
	}

	/**
	 * The child index equals the adapter position only because all three cells fit in 320 by 480
	 * and nothing has scrolled.
	 */
	View cell(int position) {
		return grid.getChildAt(position);
	}

	@Test
	public void gridShowsEveryNoteWithTheAddTileLast() {
		// Three cells: the two notes plus the add tile.
		assertEquals(3, grid.getChildCount());
		// The longer note is cut to its first 20 characters, "Water the plants eve", followed by
		// "...".
		assertEquals("Water the plants eve...", ((TextView) cell(0).findViewById(R.id.content)).getText().toString());
		assertEquals("Pay rent", ((TextView) cell(1).findViewById(R.id.content)).getText().toString());
		assertEquals("", ((TextView) cell(2).findViewById(R.id.content)).getText().toString());
		assertEquals(R.drawable.plus, shadowOf(((ImageView) cell(2).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingANoteOpensItAndTheAddTileOpensANewNote() {
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		idle();
		// getNextStartedActivity removes the intent it returns, so the read below sees only the
		// add tile's intent.
		Intent open = shadowOf(context).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		start(open);
		assertEquals("Pay rent", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextNote)).getText().toString());

		grid.performItemClick(grid.getChildAt(2), 2, 2);
		idle();
		open = shadowOf(context).getNextStartedActivity();
		// The default of -1 tells a missing extra apart from the 0 that the add tile sends.
		assertEquals(0L, open.getLongExtra("noteID", -1));
		start(open);
		assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextNote)).getText().toString());
	}
}
