/*
 * Tests syncing notes with a file store kept in a temporary directory and read through DriveStore.
 * A sync starts from the Sync button, with an account picked on first use, and its background work
 * runs inline so each test can check the result at once. The tests cover the first upload,
 * restoring a wiped install, deletes passed between installs, a failed download that is fetched
 * again later, re-uploading an edit, and an authorization request answered under request code 302.
 * Each stored file is named by its note's id plus ".xml", carries an action of alive or delete and
 * a modifiedTime among its properties, and holds the note as XML.
 */
package com.cg.stickynote;

import static com.cg.stickynote.NoteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.drive.DriveStore;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	static final String ACCOUNT = "ann@example.com";

	Application context = RuntimeEnvironment.getApplication();
	File notesFolder = new File(Environment.getExternalStorageDirectory(), "StickyNote/sync/notes");

	@Before
	public void deviceAndDrive() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test gets its own store directory through the drive.store.dir system property, so
		// no files carry over between tests.
		System.setProperty("drive.store.dir", Files.createTempDirectory("drive").toString());
		// A Google-type account on the device lets the picker's answer name an account that
		// exists.
		shadowOf(AccountManager.get(context)).addAccount(new Account(ACCOUNT, "com.google"));
		// The sync's background work runs at once, so that the test can read what it did.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Taps Sync, picking the account when the app asks for one. */
	static void sync(MainActivity activity, String account) {
		activity.findViewById(R.id.buttonSync).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// The picker appears only when the app asks for an account. Later syncs go straight on, so
		// the check guards against a null or different request.
		if (picker != null && picker.requestCode == MainActivity.REQUEST_ACCOUNT_PICKER)
			shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
		idle();
	}

	/** The store's files by name, with their content. */
	static List<String> store() throws Exception {
		List<String> files = new ArrayList<String>();
		DriveStore store = new DriveStore(ACCOUNT);
		// Each entry reads "name properties content". Sorting the strings orders note files by id,
		// which is their creation time, so index 0 is the oldest note.
		for (JsonObject file : store.list()) {
			files.add(file.get("name").getAsString() + " " + file.get("properties") + " "
					+ new String(Files.readAllBytes(store.content(file.get("id").getAsString()).toPath()), StandardCharsets.UTF_8));
		}
		java.util.Collections.sort(files);
		return files;
	}

	/** A new install on this device: no database, notes files or settings. */
	MainActivity wipedInstall() {
		// Removing the database, the local XML copies and the preferences leaves only the store,
		// so the next start sees an empty app.
		context.deleteDatabase("StickyNote");
		for (File file : notesFolder.listFiles())
			file.delete();
		context.getSharedPreferences("Settings", 0).edit().clear().commit();
		return start();
	}

	@Test
	public void firstSyncUploadsEveryNoteAndMarksThemSynced() throws Exception {
		MainActivity activity = start();
		newNote(activity, "Alpha");
		newNote(activity, "Beta");
		// The last-updated label stays hidden until the first sync.
		assertEquals(View.GONE, activity.findViewById(R.id.last_updated).getVisibility());

		sync(activity, ACCOUNT);

		List<String> store = store();
		assertEquals(2, store.size());
		long updated = activity.list.get(0).getDateModification();
		// The properties must begin with action alive followed by modifiedTime equal to the note's
		// modification time.
		assertTrue(store.get(0), store.get(0).startsWith(activity.list.get(0).getId() + ".xml {\"action\":\"alive\",\"modifiedTime\":\"" + updated + "\""));
		assertTrue(store.get(0).contains("<content>Alpha</content>"));
		assertTrue(store.get(1).startsWith(activity.list.get(1).getId() + ".xml") && store.get(1).contains("<content>Beta</content>"));
		// After the sync every note is marked synced, the cell's sync marker hides and the label
		// shows the sync time.
		for (Note note : activity.list)
			assertEquals(1, note.getSync());
		assertEquals(View.GONE, grid(activity).getAdapter().getView(0, null, grid(activity)).findViewById(R.id.sync).getVisibility());
		TextView lastUpdated = (TextView) activity.findViewById(R.id.last_updated);
		assertEquals(View.VISIBLE, lastUpdated.getVisibility());
		assertTrue(lastUpdated.getText().toString().startsWith("Last Updated at:\n"));

		Dialog editor = openCell(activity, 0);
		// Saving even unchanged content marks the note unsynced again.
		editor.findViewById(R.id.buttonSaveNote).performClick();
		assertEquals(0, activity.list.get(0).getSync());
	}

	@Test
	public void emptyInstallGetsEveryNoteBack() {
		MainActivity first = start();
		newNote(first, "Alpha");
		newNote(first, "Beta");
		sync(first, ACCOUNT);

		MainActivity fresh = wipedInstall();
		assertEquals(0, grid(fresh).getCount());
		sync(fresh, ACCOUNT);

		// The notes come back in their original order, Alpha then Beta.
		assertEquals(2, grid(fresh).getCount());
		assertEquals("Alpha", title(fresh, 0));
		assertEquals("Beta", title(fresh, 1));
	}

	@Test
	public void noteDeletedOnOneInstallGoesFromTheOther() throws Exception {
		MainActivity first = start();
		newNote(first, "Keep");
		newNote(first, "Drop");
		sync(first, ACCOUNT);
		// This install's data is set aside while a second install uses the device.
		File database = context.getDatabasePath("StickyNote");
		byte[] firstDatabase = Files.readAllBytes(database.toPath());
		File aside = Files.createTempDirectory("first").toFile();
		for (File file : notesFolder.listFiles())
			Files.copy(file.toPath(), new File(aside, file.getName()).toPath());

		MainActivity second = wipedInstall();
		sync(second, ACCOUNT);
		// The second install deletes "Drop", and the next sync rewrites its store file with action
		// delete rather than removing it.
		assertEquals("Drop", title(second, 0));
		String drop = second.list.get(0).getId() + ".xml";
		openCell(second, 0).findViewById(R.id.buttonDeleteNote).performClick();
		sync(second, ACCOUNT);
		// Index 1 is Drop's file, because Drop was created after Keep.
		assertTrue(store().get(1), store().get(1).startsWith(drop + " {\"action\":\"delete\""));

		// Putting back the bytes and files restores the first install exactly as it was before the
		// delete.
		Files.write(database.toPath(), firstDatabase);
		for (File file : notesFolder.listFiles())
			file.delete();
		for (File file : aside.listFiles())
			Files.copy(file.toPath(), new File(notesFolder, file.getName()).toPath());
		MainActivity firstAgain = start();
		// Before syncing, the first install still shows both notes. The sync then removes Drop's
		// row and its local XML copy.
		assertEquals(2, grid(firstAgain).getCount());
		sync(firstAgain, ACCOUNT);

		assertEquals(1, grid(firstAgain).getCount());
		assertEquals("Keep", title(firstAgain, 0));
		assertFalse(new File(notesFolder, drop).exists());
	}

	@Test
	public void noteTypedAfterASentDeleteSyncsEverywhereAndTheDeleteIsSentOnce() throws Exception {
		MainActivity activity = start();
		newNote(activity, "Alpha");
		newNote(activity, "Beta");
		newNote(activity, "Gamma");
		sync(activity, ACCOUNT);
		String gamma = String.valueOf(activity.list.get(2).getId());
		openCell(activity, 2).findViewById(R.id.buttonDeleteNote).performClick();
		sync(activity, ACCOUNT);
		String settingsFile = new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/Settings.xml").toPath()), StandardCharsets.UTF_8);
		// After the delete has been sent, Gamma's id must no longer appear in the saved
		// preferences, so the delete goes out only once.
		assertFalse(settingsFile, settingsFile.contains("<string>" + gamma + "</string>"));

		newNote(activity, "Delta");
		// With Gamma gone, Delta is the third note, at list index 2.
		String delta = activity.list.get(2).getId() + ".xml";
		sync(activity, ACCOUNT);

		assertEquals("Delta", title(activity, 2));
		assertEquals(3, rows(activity).getCount());
		assertTrue(new File(notesFolder, delta).exists());
		// The sorted store holds Alpha, Beta, Gamma (marked delete) and Delta, so index 3 is
		// Delta, marked alive.
		String stored = store().get(3);
		assertTrue(stored, stored.startsWith(delta + " {\"action\":\"alive\"") && stored.contains("<content>Delta</content>"));
		// A wiped install brings back three notes, with Delta last and Gamma absent.
		MainActivity second = wipedInstall();
		sync(second, ACCOUNT);
		assertEquals(3, grid(second).getCount());
		assertEquals("Delta", title(second, 2));
	}

	@Test
	public void noteWhoseDownloadFailsComesWholeAtTheNextSync() throws Exception {
		MainActivity first = start();
		newNote(first, "Alpha");
		newNote(first, "Beta");
		sync(first, ACCOUNT);
		String beta = first.list.get(1).getId() + ".xml";
		DriveStore drive = new DriveStore(ACCOUNT);
		File content = null;
		for (JsonObject file : drive.list()) {
			if (file.get("name").getAsString().equals(beta))
				content = drive.content(file.get("id").getAsString());
		}
		// The server fails to hand out Beta's content at the next sync.
		File aside = new File(content.getPath() + ".aside");
		// With the content file renamed away, the wiped install's sync must leave no Beta copy
		// locally. Once the file is back, the next sync brings Beta whole without adding store
		// files.
		assertTrue(content.renameTo(aside));

		MainActivity fresh = wipedInstall();
		sync(fresh, ACCOUNT);
		assertFalse(new File(notesFolder, beta).exists());

		assertTrue(aside.renameTo(content));
		sync(fresh, ACCOUNT);
		assertEquals(2, grid(fresh).getCount());
		assertEquals("Beta", title(fresh, 1));
		assertEquals(2, store().size());
	}

	@Test
	public void noteEditedAfterASyncReachesTheStoreAtTheNextSync() throws Exception {
		MainActivity activity = start();
		newNote(activity, "Draft");
		sync(activity, ACCOUNT);

		Dialog editor = openCell(activity, 0);
		((EditText) editor.findViewById(R.id.editTextNote)).setText("Final");
		editor.findViewById(R.id.buttonSaveNote).performClick();
		// The edit's time is taken before the sync, so the store's modifiedTime must match the
		// edit. The file must be updated in place, with nothing trashed.
		long edited = activity.list.get(0).getDateModification();
		String name = activity.list.get(0).getId() + ".xml";
		sync(activity, ACCOUNT);

		String stored = null;
		for (String file : store()) {
			if (file.startsWith(name))
				stored = file;
		}
		assertTrue(stored, stored.contains("\"modifiedTime\":\"" + edited + "\""));
		assertTrue(stored.contains("<content>Final</content>"));
		for (JsonObject file : new DriveStore(ACCOUNT).list())
			assertFalse(file.toString(), file.has("trashed") && file.get("trashed").getAsBoolean());
	}

	@Test
	public void authorizationAskedForComesBackUnder302AndSyncsAgain() throws Exception {
		MainActivity activity = start();
		newNote(activity, "Alpha");
		// The device lacks this account, so nothing is uploaded and the app asks for authorization
		// through Settings.ACTION_ADD_ACCOUNT under request code 302.
		sync(activity, "bob@example.com");
		assertTrue(store().isEmpty());

		ShadowActivity.IntentForResult authorization = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(302, authorization.requestCode);
		assertEquals(Settings.ACTION_ADD_ACCOUNT, authorization.intent.getAction());
		// Once the account exists, RESULT_OK for request 302 runs the sync again, which uploads
		// the single note and marks it synced.
		shadowOf(AccountManager.get(context)).addAccount(new Account("bob@example.com", "com.google"));
		shadowOf(activity).receiveResult(authorization.intent, Activity.RESULT_OK, null);
		idle();

		assertEquals(1, new DriveStore("bob@example.com").list().size());
		assertEquals(1, activity.list.get(0).getSync());
	}
}
