/*
 * Keeps a folder of note XML files on external storage in step with the files in the app's Drive
 * data space, and through MainActivity with the notes database. getFieList builds a REST Drive
 * client and starts FileListTask, which lists the remote files, applies pending deletions in both
 * directions and fills treeMap (name to id) and modifiedMap (name to modifiedTime property). It
 * then downloads, merges or uploads each note through getFilesData, updateFile, updatetoDrive and
 * saveFileToDrive. onPostExecute imports the changed files into the database and reports the
 * outcome from the shared synced flag, which these steps and the Drive callbacks overwrite along
 * the way. A second path, onSyncClick, uses the Play services Drive API either to read one stored
 * file into a local backup or to write to it; the context must be a MainActivity, since the steps
 * cast it to reach the client, the database export and the UI.
 */
package com.cg.stickynote.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cg.stickynote.CustomToast;
import com.cg.stickynote.MainActivity;
import com.cg.stickynote.MyDatabase;
import com.cg.stickynote.R;
import com.cg.stickynote.backup.XMLParser;
import com.cg.stickynote.backup.XMLParserObject;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SyncFile {

    /**
     * Request code sent with the consent intent carried by UserRecoverableAuthIOException, so
     * MainActivity can recognize the result of the authorization screen.
     */
    public static final int COMPLETE_AUTHORIZATION_REQUEST_CODE = 302;
    /**
     * Static, set by metadataRetrievedCallback to the encoded form of the fetched file's DriveId;
     * driveID below holds the same id as an object.
     */
    public static String drive_id;
    public static DriveId driveID;
    /**
     * The notes directory that syncFolder names; the constructor creates it if absent, and
     * folderCreatedCallback and syncContents read from it.
     */
    File file;
    /**
     * Outcome flag shared by the background task and the Drive callbacks; each download, upload or
     * update step sets it, and onPostExecute reads whatever value was left last to choose between
     * success and failure reporting.
     */
    Boolean synced = false;
    /**
     * Timestamp written by updateData when it restamps a note row; updateFile then sends it as the
     * remote modifiedTime.
     */
    long updatedDate;
    FileList fileList;
    /**
     * Absolute path of the notes directory, ending in "/" so a file name can be appended directly,
     * as in syncFolder + fileName.
     */
    String syncFolder;
    /**
     * Names, without extension, of notes deleted on this device; read from the DELETELIST
     * preference in FileListTask and cleared once the listing has been processed.
     */
    Set<String> deleteList;
    String appName;
    /**
     * Set as a side effect of isSync to the dateUpdated of the last note entry it parsed;
     * updateFile compares it with the remote modifiedTime right after calling isSync.
     */
    long dateUpdated;
    DriveId folderID = null;
    Context context;
    /**
     * Resource id read from the FILEID preference in onSyncClick and resolved through
     * fetchDriveId.
     */
    String fileID;
    SharedPreferences mSharedPrefs;
    SharedPreferences.Editor editor;
    String TAG = "Sync.MainFile";
    /**
     * Remote file name to Drive file id, rebuilt on every FileListTask run; download and update
     * calls look up ids by local file name, so local and remote notes must share names.
     */
    TreeMap<String, String> treeMap;
    /**
     * Names of files in syncFolder written during this sync; onPostExecute imports each into the
     * database and then clears the list.
     */
    List<String> updateFileList;
    /**
     * Remote file name to the string value of its modifiedTime property; names whose remote file
     * has no properties get no entry, so lookups can return null.
     */
    TreeMap<String, String> modifiedMap;
    /**
     * REST client built in getFieList; every blocking call in the listing, download and update
     * methods goes through it, so getFieList must run before them.
     */
    Drive service;
    /**
     * Callback invoked with the result of a request to create a file.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> fileCallback =
            new ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    // A failed create marks the sync as failed and starts fixAppDataFolder in the
                    // background; nothing is retried here, the user is asked to sync again.
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Error while trying to create the file " + result.getStatus());

                        synced = false;
                        Log.e(TAG, "result " + result.getDriveFile() + " " + result.toString());
                        showMessage(
                                "Error while trying to create the file.Try to Sync again");

                        new fixAppDataFolder().execute();
                        return;
                    }
                    Log.e("check", "onResult " + result.getDriveFile().getDriveId());
                    synced = true;
                    // On success the new file subscribes to change events through the client
                    // currently held by MainActivity.
                    DriveFile file = result.getDriveFile().getDriveId().asDriveFile();
                    file.addChangeSubscription(getGoogleApiClient());
                    Log.e("check", "file: " + file);
                }
            };
    /**
     * Stores the fetched file's DriveId in both static fields, as an encoded string in drive_id
     * and as the object in driveID; the remaining lines only log the metadata.
     */
    private final ResultCallback<DriveResource.MetadataResult> metadataRetrievedCallback = new ResultCallback<DriveResource.MetadataResult>() {
        @Override
        public void onResult(DriveResource.MetadataResult result) {

            Log.d(TAG, "metadataRetrievedCallback ");
            // A failed fetch returns early and leaves both static ids as they were.
            if (!result.getStatus().isSuccess()) {
                Log.v(TAG, "Problem while trying to fetch metadata.");
                return;
            }

            Log.e(TAG, "metadata " + result.getMetadata());

            Metadata metadata = result.getMetadata();
            Log.i(TAG, "Title: " + metadata.getTitle());
            drive_id = metadata.getDriveId().encodeToString();
            Log.i(TAG, "DrivId: " + drive_id);
            driveID = metadata.getDriveId();

            Log.i(TAG, "Description: " + metadata.getDescription());
            Log.i(TAG, "MimeType: " + metadata.getMimeType());
            Log.i(TAG, "File size: " + String.valueOf(metadata.getFileSize()));
            Log.i(TAG, "InAppFolder: " + metadata.isInAppFolder());
        }

    };
    /**
     * Records the new folder's id and uploads the files in the notes directory through
     * saveFileToDrive; on failure only a message is shown and nothing is uploaded.
     */
    public ResultCallback<DriveFolder.DriveFolderResult> folderCreatedCallback = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
                @Override
                public void onResult(DriveFolder.DriveFolderResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Error while trying to create the folder");

                    } else {

                        folderID = result.getDriveFolder().getDriveId();

                        // the notes go up once their folder is there
                        for (File note : file.listFiles())
                            saveFileToDrive(note);
                    }
                }
            };
    /**
     * Receives contents opened read-only by open and copies them to drive/drive_backup.xml under
     * external storage, replacing any earlier copy.
     */
    private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            if (!result.getStatus().isSuccess()) {
                showMessage("Error while opening the file contents");

                return;
            }

            DriveContents contents = result.getDriveContents();
            String path = Environment.getExternalStorageDirectory().toString();

            File dfile = new File(path + "/drive/drive_backup.xml");
            // Only the parent directories are made here; FileOutputStream creates or truncates the
            // file itself.
            if (!dfile.exists()) {
                dfile.getParentFile().mkdirs();
            }

            InputStream fis = contents.getInputStream();
            try (FileOutputStream fos = new FileOutputStream(dfile)) {
                // The whole remote file is collected in memory in 1024-byte reads, then written to
                // disk in one call.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while (-1 != (n = fis.read(buf)))
                    baos.write(buf, 0, n);
                byte[] fileBytes = baos.toByteArray();

                fos.write(fileBytes);
                fis.close();
            } catch (FileNotFoundException e) {
                Log.w("SyncFile", "FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                Log.w("SyncFile", "Unable to write file contents." +
                        e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Discarding in finally releases the contents whether or not the copy succeeded;
                // they were opened read-only, so nothing is committed back.
                contents.discard(getGoogleApiClient());
            }
        }


    };

    /**
     * Builds syncFolder as external storage + app_name + "/sync/notes/" and creates the directory
     * if needed; a failed mkdirs is only logged, so later code that lists the folder can still
     * find it missing.
     */
    public SyncFile(Context context, SharedPreferences mSharedPrefs) {
        this.context = context;
        this.mSharedPrefs = mSharedPrefs;
        // The editor is kept so FileListTask can remove DELETELIST after applying the deletions.
        editor = mSharedPrefs.edit();
        treeMap = new TreeMap<>();
        modifiedMap = new TreeMap<>();
        updateFileList = new ArrayList<>();
        syncFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        appName = context.getResources().getString(R.string.app_name);
        syncFolder = syncFolder + appName + "/sync/notes/";
        file = new File(syncFolder);
        if (!file.exists()) {
            if (file.mkdirs()) {
                Log.d(TAG, "folder created");
            } else {
                Log.d(TAG, "folder not created");
            }
        }

    }


    public void showMessage(String msg) {
        CustomToast.showToast(context, msg,-1);

    }

    /**
     * Entry point for the REST sync. Without an account it calls
     * MainActivity.connectToDrive(false) and does nothing else; with one it builds a client scoped
     * to full Drive access and starts FileListTask, which runs the listing and the merge on a
     * background thread.
     */
    public void getFieList(String currentAccountName) {

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singleton("https://www.googleapis.com/auth/drive"));

        Log.d(TAG, "currentAccountName " + currentAccountName);
        if (currentAccountName == null) {
            ((MainActivity) context).connectToDrive(false);
        } else {
            credential.setSelectedAccountName(currentAccountName);
            // The client has to exist before FileListTask starts, because doInBackground and the
            // methods it calls use service without a null check.
            service = new Drive.Builder(
                    AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                    .build();
            new FileListTask().execute();
        }

    }

    /**
     * Resolves folder + name on the file system and accepts it only if the canonical path starts
     * with the folder's canonical path plus a separator. With folder ".../sync/notes/", "a.xml"
     * gives ".../sync/notes/a.xml" and passes, "../x.xml" resolves to ".../sync/x.xml" and fails,
     * and the trailing separator stops "../notes2/b.xml" from matching on the shared prefix. Any
     * I/O error while resolving counts as outside.
     */
    private boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return new File(folder + name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            checkDB.close();
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }

        return checkDB != null;
    }

    /**
     * Parses the note XML and returns true at the first entry whose synced value is 1. It copies
     * each entry's dateUpdated into the field as it goes, so afterwards the field holds the
     * matching entry's value or, if none matched, the last entry's. A missing file, a null parse
     * result or an I/O error returns false and leaves the field as an earlier call set it.
     */
    Boolean isSync(File file) {
        XMLParser parser = new XMLParser();
        try {
            if (file.exists()) {
                Log.d(TAG, "file exist ");
                InputStream filePath = new FileInputStream(file.getPath());
                List<XMLParserObject> posts = parser.parse(filePath);
                if (posts != null) {
                    for (XMLParserObject post : posts) {
                        int synced = post.getSynced();
                        dateUpdated = post.getDateUpdated();

                        Log.d(TAG, "synced " + synced);
                        Log.d(TAG, "dateUpdated " + dateUpdated);
                        if (synced == 1) {
                            Log.d(TAG, "return true");
                            return true;
                        }
                    }
                } else {
                    Log.d(TAG, "Corrupted ");

                }
            } else {
                Log.d(TAG, "XML file not found ");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "File not found " + e);

        }
        return false;
    }

    /**
     * Handles every remote name, skipping names that would resolve outside internalFiles. Names
     * missing locally are downloaded and created. Names that already exist go through updateFile.
     * synced is rewritten for each file, so the last file processed decides its final value.
     */
    public void getFilesData(final String internalFiles) {
        for (String s : treeMap.keySet()) {
            if (!isInsideFolder(internalFiles, s)) {
                Log.d(TAG, "skipped file outside folder: " + s);
                continue;
            }
            try {
                File newFile = new File(internalFiles + s);

                if (!newFile.exists()) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    // downloaded first, so a failed download leaves no empty note to import
                    service.files().get(treeMap.get(s))
                            .executeMediaAndDownloadTo(outputStream);

                    Log.d(TAG, "new internal file created");
                    // The file is created only after the download into memory has finished.
                    newFile.createNewFile();
                    // Queued so onPostExecute imports the new note into the database.
                    updateFileList.add(s);
                    FileOutputStream fos = new FileOutputStream(newFile);
                    outputStream.writeTo(fos);
                    fos.close();
                } else {
                    updateFile(newFile);
                }
                synced = true;
            } catch (UserRecoverableAuthIOException e) {
                // Authorization errors hand MainActivity the consent intent under
                // COMPLETE_AUTHORIZATION_REQUEST_CODE; the loop then goes on with the next name.
                Log.d(TAG, "UserRecoverableAuthIOException ");

                synced = false;
                ((MainActivity) context).startActivityForResult(e.getIntent(), COMPLETE_AUTHORIZATION_REQUEST_CODE);
            } catch (IOException e) {
                synced = false;
                Log.d(TAG, "IOException " + e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Downloads into memory the remote file whose name matches updatefile, finding its id in
     * treeMap. After an authorization or I/O failure it sets synced false and returns null;
     * callers check for null before writing anything.
     */
    public ByteArrayOutputStream getOutputSteam(File updatefile) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            service.files().get(treeMap.get(updatefile.getName()))
                    .executeMediaAndDownloadTo(outputStream);
            return outputStream;
        } catch (UserRecoverableAuthIOException e) {
            Log.d(TAG, "UserRecoverableAuthIOException ");
            synced = false;
            ((MainActivity) context).startActivityForResult(e.getIntent(), COMPLETE_AUTHORIZATION_REQUEST_CODE);
        } catch (IOException e) {
            synced = false;
            Log.d(TAG, "IOException " + e);
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Merges one local note with its remote copy by comparing the local dateUpdated, left by
     * isSync, with the remote modifiedTime string. Synced and equal: nothing happens. Synced and
     * different: the remote copy replaces the local file. Unsynced and different: a conflict,
     * where the remote copy is kept as a new note and the local file is pushed. Unsynced and
     * equal: the row is restamped and the local file pushed. A missing remote modifiedTime is
     * null, so it always counts as different.
     */
    public void updateFile(File updatefile) {
        Log.d(TAG, "updateFile: " + updatefile.getName());
        String update_time = modifiedMap.get(updatefile.getName());
        Log.d(TAG, "modified " + update_time);
        if (isSync(updatefile)) {
            // Example: local dateUpdated 500 against remote "500" only logs "token equal"; against
            // "900" the remote bytes overwrite the local file and its name is queued for import.
            if (!String.valueOf(dateUpdated).equals(update_time)) {
                try {
                    ByteArrayOutputStream outputData = getOutputSteam(updatefile);
                    Log.d(TAG, "outputData " + outputData);
                    if (outputData != null) {
                        FileOutputStream fos = new FileOutputStream(updatefile.getPath());
                        outputData.writeTo(fos);
                        fos.close();
                        // Queued so onPostExecute re-imports the overwritten note into the
                        // database.
                        updateFileList.add(updatefile.getName());
                    }
                } catch (IOException e) {
                    Log.d(TAG, "IOException: " + e);
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "token equal");
            }
        } else {
            Log.d(TAG, "not synced " + dateUpdated);
            Log.d(TAG, "modified " + update_time);
            // Example: an unsynced note with dateUpdated 500 against remote "900" takes the
            // conflict branch; against "500" the remote copy has not moved on, so only the local
            // edits need pushing.
            if (!String.valueOf(dateUpdated).equals(update_time)) {
                Log.d(TAG, "Conflict");
                try {
                    // The remote content lands in a new file named by the current time in
                    // milliseconds, such as "1234.xml", so both versions survive; the copy is
                    // queued for import and uploaded as its own Drive file, and the local file
                    // then overwrites the remote original.
                    File newFile = new File(syncFolder + System.currentTimeMillis() + ".xml");
                    if (!newFile.exists()) {
                        Log.d(TAG, "create new file ");
                        newFile.createNewFile();

                        ByteArrayOutputStream outputData = getOutputSteam(updatefile);
                        if (outputData != null) {
                            FileOutputStream fos = new FileOutputStream(newFile);
                            outputData.writeTo(fos);
                            fos.close();
                            updateFileList.add(newFile.getName());
                            // The copy's upload only starts here and finishes later in
                            // fileCallback; updatetoDrive below blocks on this thread until its
                            // request returns.
                            saveFileToDrive(newFile);
                            updatetoDrive(updatefile, dateUpdated);

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            } else {
                // updateData restamps the row with the current time and re-exports; the file is
                // pushed only if a row actually changed, carrying that new stamp as modifiedTime.
                if (updateData(updatefile.getName())) {
                    updatetoDrive(updatefile, updatedDate);
                }
            }

        }

    }

    /**
     * Uses the file name without its last extension as the note's _id, so "42.xml" updates row 42,
     * setting dateUpdated to the current time. When at least one row changes it calls
     * MainActivity.exportDB(null, false) and returns true; otherwise false. The name must contain
     * a dot, or substring(0, -1) throws.
     */
    public boolean updateData(String fromFile) {
        Log.d(TAG, "updateData: " + fromFile);
        int updateRec = 0;
        boolean update = false;
        String newString = fromFile.substring(0, fromFile.lastIndexOf("."));
        MyDatabase mHelper = new MyDatabase(context);
        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // Stored in the field before the update runs, so updatedDate holds the new stamp even
            // when no row matches.
            updatedDate = System.currentTimeMillis();

            values.put("dateUpdated", updatedDate);
            updateRec = sqlDB.update(MyDatabase.TABLE_NOTES,
                    values,
                    "_id = ?", new String[]{newString});

        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
        }
        // The database is closed before exportDB is called, so the export does not run against
        // this handle.
        sqlDB.close();
        if (updateRec > 0) {
            update = true;

            ((MainActivity) context).exportDB(null, false);
        }
        return update;
    }

    /**
     * Blocking REST update of the remote file found by name in treeMap: uploads the local bytes as
     * text/xml, clears the trashed flag and sets the modifiedTime property to update_time as a
     * decimal string, which the next listing reads back into modifiedMap. synced reflects whether
     * the request succeeded.
     */
    public void updatetoDrive(File updatefile, long update_time) {

        Log.d(TAG, "updatetoDrive: " + updatefile.getName());
        Log.d(TAG, "updateTime: " + update_time);
        try {
            File path2Upload = new File(updatefile.getPath());

            FileContent mediaContent = new FileContent("text/xml", path2Upload);
            com.google.api.services.drive.model.File gFile = new com.google.api.services.drive.model.File();
            gFile.setTrashed(false);

            Map<String, String> map = new HashMap<>();
            // Example: update_time 900 is stored as the string "900", the same form updateFile
            // compares against String.valueOf(dateUpdated).
            map.put("modifiedTime", String.valueOf(update_time));
            gFile.setProperties(map);
            com.google.api.services.drive.model.File updatedFile = service.files().update(treeMap.get(updatefile.getName()),
                    gFile, mediaContent).execute();
            Log.d(TAG, "updatedFile " + updatedFile);
            synced = true;
        } catch (IOException e) {
            Log.d(TAG, "error1 " + e);
            synced = false;
        }

    }

    /**
     * Play services path working on the one file whose id is stored under FILEID. The id is
     * resolved asynchronously; a failed lookup reports not synced to MainActivity, and a success
     * either writes local content into the file (sync true) or reads it into the local backup
     * (sync false).
     */
    public void onSyncClick(final boolean sync) {
        fileID = mSharedPrefs.getString("FILEID", null);
        Log.d(TAG, "FILEID " + fileID);
        ResultCallback<DriveApi.DriveIdResult> idsCallback = new ResultCallback<DriveApi.DriveIdResult>() {
            @Override
            public void onResult(DriveApi.DriveIdResult result) {
                if (!result.getStatus().isSuccess()) {
                    ((MainActivity) context).setAlreadySynced(false);
                    return;
                }

                DriveId driveId = result.getDriveId();
                DriveFile file = driveId.asDriveFile();

                if (sync) {
                    syncContents(file);
                } else {
                    open(file);
                }

            }
        };
        // Without a stored id nothing is requested, no callback runs and MainActivity is not told
        // anything.
        if (fileID != null)
            com.google.android.gms.drive.Drive.DriveApi.fetchDriveId(getGoogleApiClient(), fileID)
                    .setResultCallback(idsCallback);
    }

    /**
     * Opens the resolved file read-only and hands the contents to driveContentsCallback, which
     * saves them under external storage as drive/drive_backup.xml.
     */
    private void open(DriveFile file) {

        DriveFile.DownloadProgressListener listener = new DriveFile.DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
                int progress = (int) (bytesDownloaded * 100 / bytesExpected);

            }
        };


        file.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, listener)
                .setResultCallback(driveContentsCallback);
    }

    /**
     * Opens the remote file write-only, copies in the bytes read from the path of the file field,
     * and commits with that field's name as title and text/xml as type. A read or write error
     * discards the contents and reports not synced; the commit status then chooses between
     * setAlreadySynced(true) with a toast and setAlreadySynced(false).
     */
    public void syncContents(DriveFile file) {
        file.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {
                        if (!result.getStatus().isSuccess()) {
                            Log.d("SyncFile", "onResult :fail ");
                            ((MainActivity) context).setAlreadySynced(false);
                            return;
                        } else {
                            Log.d("SyncFile", "onResult :success ");
                        }
                        // DriveContents object contains pointers
                        // to the actual byte stream
                        DriveContents contents = result.getDriveContents();
                        try {
                            OutputStream outputStream = contents.getOutputStream();
                            try {
                                FileInputStream fis = new FileInputStream(SyncFile.this.file.getPath());
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buf = new byte[1024];
                                int n;
                                while (-1 != (n = fis.read(buf)))
                                    baos.write(buf, 0, n);
                                byte[] fileBytes = baos.toByteArray();

                                outputStream.write(fileBytes);
                                // The output stream is closed before commit below, which publishes
                                // the written bytes together with the metadata change.
                                outputStream.close();
                                fis.close();
                            } catch (FileNotFoundException e) {
                                Log.w(TAG, "FileNotFoundException: " + e.getMessage());
                                ((MainActivity) context).setAlreadySynced(false);
                                contents.discard(getGoogleApiClient());
                                return;
                            } catch (IOException e) {
                                Log.w(TAG, "Unable to write file contents." +
                                        e.getMessage());
                                ((MainActivity) context).setAlreadySynced(false);
                                contents.discard(getGoogleApiClient());
                                return;
                            }

                            String title = SyncFile.this.file.getName();
                            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                    .setMimeType("text/xml")
                                    .setTitle(title).
                                            build();

                            contents.commit(getGoogleApiClient(), changeSet)
                                    .setResultCallback(new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(Status status) {
                                            if (!status.isSuccess()) {
                                                Log.d("SyncFile", "onResult====> : fail");
                                                ((MainActivity) context).setAlreadySynced(false);

                                                return;
                                            } else {
                                                Log.d("SyncFile", "onResult : ======>success");
                                                ((MainActivity) context).setAlreadySynced(true);
                                                CustomToast.showToast(context, "Notes successfully synced ",4);
                                            }
                                        }
                                    });


                        } catch (Exception e) {
                            // Any other failure before the commit callback is registered discards
                            // the contents without reporting anything to MainActivity.
                            contents.discard(getGoogleApiClient());
                        }
                    }
                });
    }

    /**
     * Returns the dateUpdated of the first parsed entry, or 0 when the file is missing, the parse
     * result is null or empty, or reading fails; saveFileToDrive uses it for both time properties.
     */
    public long getUpdatedDate(File file) {
        XMLParser parser = new XMLParser();
        try {
            if (file.exists()) {
                Log.d(TAG, "file exist ");
                InputStream filePath = new FileInputStream(file.getPath());
                List<XMLParserObject> posts = parser.parse(filePath);
                if (posts != null) {
                    for (XMLParserObject post : posts) {
                        return post.getDateUpdated();
                    }
                } else {
                    Log.d(TAG, "Corrupted ");

                }
            } else {
                Log.d(TAG, "XML file not found ");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "File not found " + e);

        }
        return 0;
    }

    /**
     * Uploads one local note as a new Drive file without blocking: asks for empty contents, copies
     * the file's bytes in, tags the file with public custom properties action=alive, modifiedTime
     * and createTime both set to the note's dateUpdated, and synced=1, then creates it with
     * fileCallback reporting the result. The method returns at once; synced changes only when the
     * callbacks run.
     */
    public void saveFileToDrive(final File mediaFile) {

        Log.d(TAG, "saveFileToDrive " + mediaFile.getName());
        com.google.android.gms.drive.Drive.DriveApi.newDriveContents(getGoogleApiClient())
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {

                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {
                        // If operation was not successful, we cannot do anything
                        // and must
                        // fail.
                        if (result == null ||
                                result.getDriveContents() == null) {
                            synced = false;
                            return;
                        }

                        // A non-success status marks failure and creates no file.
                        if (!result.getStatus().isSuccess()) {
                            synced = false;

                        } else {

                            // Otherwise, we can write our data to the new contents.
                            // Get an output stream for the contents.

                            OutputStream outputStream = result.
                                    getDriveContents().getOutputStream();
                            try {
                                FileInputStream fis = new FileInputStream(mediaFile.getPath());
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buf = new byte[1024];
                                int n;
                                while (-1 != (n = fis.read(buf)))
                                    baos.write(buf, 0, n);
                                byte[] fileBytes = baos.toByteArray();

                                outputStream.write(fileBytes);
                                outputStream.close();
                                fis.close();
                            } catch (FileNotFoundException e) {
                                // A read failure sets synced false, but building the metadata and
                                // creating the file below still run.
                                synced = false;

                            } catch (IOException e) {
                                synced = false;

                            }

                            CustomPropertyKey actionPropertyKey = new CustomPropertyKey("action",
                                    CustomPropertyKey.PUBLIC);
                            CustomPropertyKey modifyPropertyKey = new CustomPropertyKey("modifiedTime",
                                    CustomPropertyKey.PUBLIC);
                            CustomPropertyKey createPropertyKey = new CustomPropertyKey("createTime",
                                    CustomPropertyKey.PUBLIC);
                            CustomPropertyKey syncedPropertyKey = new CustomPropertyKey("synced",
                                    CustomPropertyKey.PUBLIC);

                            // Example: a note whose first entry has dateUpdated 900 gets
                            // modifiedTime and createTime "900"; a note that cannot be parsed gets
                            // "0".
                            String updatedDate = String.valueOf(getUpdatedDate(mediaFile));
                            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                    .setCustomProperty(actionPropertyKey, "alive")
                                    .setCustomProperty(modifyPropertyKey, updatedDate)
                                    .setCustomProperty(createPropertyKey, updatedDate)
                                    .setCustomProperty(syncedPropertyKey, "1")
                                    .setTitle(mediaFile.getName())
                                    .setMimeType("text/xml")
                                    .build();

                            Log.d(TAG, "result: " + result);
                            Log.d(TAG, "result.getDriveContents(): " + result.getDriveContents());
                            Log.d(TAG, "result.getDriveContents().getDriveId(): " + result.getDriveContents().getDriveId());

                            // When the new contents carry a DriveId it is used as the parent
                            // folder; otherwise the file goes into the app folder.
                            if (result.getDriveContents().getDriveId() != null) {

                                DriveFolder folder = result.getDriveContents()
                                        .getDriveId()
                                        .asDriveFolder();

                                folder.createFile(
                                        getGoogleApiClient(), changeSet,
                                        result.getDriveContents()).setResultCallback(fileCallback);

                            } else {
                                DriveFolder folder1 = com.google.android.gms.drive.Drive.DriveApi.
                                        getAppFolder(getGoogleApiClient());
                                folder1.createFile(getGoogleApiClient(), changeSet,
                                        result.getDriveContents()).setResultCallback(fileCallback);
                            }

                        }
                    }
                });
    }

    /**
     * Fetches the Play services client from MainActivity on every call, so each request uses
     * whatever connection that activity holds at that moment.
     */
    private GoogleApiClient getGoogleApiClient() {
        Log.d(TAG, "getGoogleApiClient ");
        return ((MainActivity) context).getGoogleApiClient();
    }

    /**
     * Started by fileCallback after a failed create. In the background it builds its own REST
     * client with only the appdata scope, exponential back-off and the account in
     * MainActivity.currentAccountName, creates a text/xml file named sticky_note.xml in
     * appDataFolder asking only for its id, then deletes it by that id. Errors are printed and the
     * task returns null.
     */
    class fixAppDataFolder extends AsyncTask<Void, Void, FileList> {


        @Override
        protected FileList doInBackground(Void... params) {
            String SCOPES[] = {"https://www.googleapis.com/auth/drive.appdata"};
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                    context, Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            credential.setSelectedAccountName(MainActivity.currentAccountName);

            Drive driveService = new Drive.Builder(transport, jsonFactory, credential)
                    .setApplicationName(context.getResources().getString(R.string.app_name))
                    .build();

            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setName("sticky_note.xml");
            fileMetadata.setMimeType("text/xml");
            fileMetadata.setParents(Collections.singletonList("appDataFolder"));


            com.google.api.services.drive.model.File file;
            try {
                file = driveService.files().create(fileMetadata)
                        .setFields("id")
                        .execute();

                // Create and delete share one try block, so a failed create skips the delete.
                driveService.files().delete(file.getId()).execute();


            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * doInBackground performs the listing and the merge on a worker thread; onPostExecute then
     * imports the results and updates the UI.
     */
    class FileListTask extends AsyncTask<Void, Void, FileList> {


        @Override
        protected FileList doInBackground(Void... params) {

            Log.d(TAG, "doInBackground ");

            // Both maps are cleared first so names from an earlier run do not carry over into this
            // one.
            if (treeMap != null) {
                if (!treeMap.isEmpty())
                    treeMap.clear();
            }

            if (modifiedMap != null) {
                if (!modifiedMap.isEmpty())
                    modifiedMap.clear();
            }

            try {
                // One request for at most 20 entries from the appDataFolder space, asking only for
                // id, name, properties and modifiedTime; the properties carry the action and
                // modifiedTime values that updatetoDrive and saveFileToDrive write.
                fileList = service.files().list()
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name,properties,modifiedTime)")
                        .setPageSize(20)
                        .execute();

                for (com.google.api.services.drive.model.File file : fileList.getFiles()) {

                    Log.d(TAG, "fileList.getFiles(): " + fileList.getFiles().size());
                    // The preference set is read again for each remote file, so deleteList is only
                    // assigned when the listing has at least one file.
                    deleteList = mSharedPrefs.getStringSet("DELETELIST", new HashSet<String>());
                    Log.d(TAG, "deleteList: " + deleteList.size());
                    String deleteFile = file.getName();
                    Log.d(TAG, "file: " + file.getName());
                    // Drops the last extension so "42.xml" becomes "42", the form used both in the
                    // deletion list and as the notes table _id; a name without a dot is used
                    // whole.
                    if (deleteFile.length() > 0 && deleteFile.contains(".")) {
                        deleteFile = file.getName().substring(0, file.getName().lastIndexOf("."));
                    }
                    Log.d(TAG, "deleteFile: " + deleteFile);

                    // A note deleted on this device is not removed remotely; its file gets
                    // action=delete instead, so later listings take the delete branch below.
                    if (deleteList.contains(deleteFile)) {
                        Log.d(TAG, "file deleted");
                        com.google.api.services.drive.model.File gFile = new com.google.api.services.drive.model.File();

                        Map<String, String> map = new HashMap<>();
                        map.put("action", "delete");
                        gFile.setProperties(map);
                        service.files().update(file.getId(), gFile).execute();
                    } else {
                        Map<String, String> map = file.getProperties();
                        Log.d(TAG, "map " + map);
                        if (map != null && !map.isEmpty()) {
                            // A remote delete mark removes the row with that _id and, through
                            // MainActivity, the local file; the name is kept out of treeMap, so it
                            // is neither downloaded nor merged.
                            if (map.get("action") != null && map.get("action").equals("delete")) {
                                Log.d(TAG, "action delete");
                                MyDatabase mHelper = new MyDatabase(context);
                                SQLiteDatabase sqlDb = mHelper.getWritableDatabase();
                                try {
                                    int noofrec = sqlDb.delete(MyDatabase.TABLE_NOTES,
                                            "_id = ?", new String[]{deleteFile});

                                    if (noofrec > 0) {
                                        Log.d(TAG, "file deleted from database");
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "Exception: " + e);
                                }
                                ((MainActivity) context).deleteInternalFile(deleteFile);

                                sqlDb.close();
                            } else {
                                // Only names that resolve inside syncFolder are recorded, so
                                // getFilesData and updateFile never write outside it.
                                if (isInsideFolder(syncFolder, file.getName())) {
                                    treeMap.put(file.getName(), file.getId());
                                    modifiedMap.put(file.getName(), map.get("modifiedTime"));
                                    Log.d(TAG, "modifiedMap: " + file.getName() + " " + map.get("modifiedTime"));
                                }
                            }
                        } else {
                            // Files without properties go into treeMap with no modifiedMap entry,
                            // so updateFile later reads a null modifiedTime and treats the file as
                            // changed.
                            if (isInsideFolder(syncFolder, file.getName())) {
                                Log.d(TAG, "file added");
                                treeMap.put(file.getName(), file.getId());
                            }
                        }
                    }


                }

                // Once every remote file is handled, pending deletions are dropped from the local
                // set, MainActivity's copy and the preference, so each is applied in one run.
                if (deleteList != null) {

                    if (!deleteList.isEmpty()) {
                        Log.d(TAG, "deleteList cleared ");
                        deleteList.clear();
                        ((MainActivity) context).deleteList.clear();
                        editor.remove("DELETELIST").commit();
                    }
                }
                File notesFolder = new File(syncFolder);


                if (!treeMap.isEmpty()) {

                    if (!notesFolder.exists()) {
                        Log.d(TAG, "internalFiles created");
                        if (notesFolder.mkdirs()) {
                            Log.d(TAG, "directory created");
                        }
                    }
                    if (notesFolder.list() != null)
                        Log.d(TAG, "internalFiles " + notesFolder.list().length);
                    Log.d(TAG, "treeMap.size() " + treeMap.size());
                    // Chosen by counts: with no more local files than remote ones, say 3 against
                    // 5, each remote name goes through getFilesData; with more local files, say 6
                    // against 5, each local file is matched by name, merged through updateFile
                    // when known remotely and uploaded otherwise.
                    if (notesFolder.list() != null && notesFolder.list().length <= treeMap.size()) {
                        getFilesData(syncFolder);

                    } else {
                        // For each pathname in the list of pathnames
                        for (File path : notesFolder.listFiles()) {
                            if (treeMap.containsKey(path.getName())) {

                                updateFile(path);

                            } else {
                                Log.d(TAG, "saveFileToDrive");
                                saveFileToDrive(path);
                                // Set to true as soon as the upload starts; fileCallback may set
                                // it again later when the create finishes.
                                synced = true;

                            }
                        }

                    }

                } else {
                    // Nothing was recorded remotely: each local file is uploaded, or, if the
                    // folder is empty, the notes database is exported through
                    // MainActivity.exportDB(null, false).
                    if (notesFolder.list() != null && notesFolder.list().length > 0) {
                        // For each pathname in the list of pathnames
                        for (File path : notesFolder.listFiles()) {
                            saveFileToDrive(path);
                            synced = true;
                        }
                    } else {

                        MyDatabase mDbHelper = new MyDatabase(context);
                        SQLiteDatabase db = mDbHelper.getReadableDatabase();
                        if (db != null) {

                            ((MainActivity) context).exportDB(null, false);
                            db.close();
                        }
                    }

                }

            } catch (UserRecoverableAuthIOException e) {
                // An authorization failure on any blocking call opens the consent screen and the
                // sync is reported as failed.
                Log.d(TAG, "UserRecoverableAuthIOException ");
                synced = false;
                ((MainActivity) context).startActivityForResult(e.getIntent(), COMPLETE_AUTHORIZATION_REQUEST_CODE);
            } catch (IOException e) {
                Log.d(TAG, "IOException " + e);
                synced = false;
                e.printStackTrace();
            }
            return fileList;
        }

        /**
         * Runs on the UI thread after doInBackground. If MainActivity's list is empty, every name
         * in treeMap is imported from syncFolder; otherwise only the names in updateFileList are,
         * and the list is cleared. The synced flag then decides between showing this sync's time
         * with a completion message and marking the notes as not synced.
         */
        @Override
        protected void onPostExecute(FileList result) {
            // Formatted with the device's default date and time style at the moment the task
            // finishes.
            String date = DateFormat.getDateTimeInstance().format(new Date());

            TextView textView = (TextView) ((MainActivity) context).findViewById(R.id.last_updated);
            MyDatabase mDbHelper = new MyDatabase(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            if (db != null) {

                // An empty note list imports every recorded remote file, including ones that were
                // already present locally and not rewritten.
                if (((MainActivity) context).list.isEmpty())
                    for (String fileName : treeMap.keySet()) {

                        ((MainActivity) context).importDB(db, null, syncFolder + fileName);
                    }
                else {
                    if (!updateFileList.isEmpty()) {
                        for (String s : updateFileList) {
                            ((MainActivity) context).importDB(db, null, syncFolder + s);
                        }
                        updateFileList.clear();
                    }
                }

            }
            db.close();

            if (synced) {

                ((MainActivity) context).setAlreadySynced(true);
                textView.setText("Last Updated at:\n" + date);
                textView.setVisibility(View.VISIBLE);
                showMessage("Syncing of Notes Complete");

            } else
                ((MainActivity) context).setAlreadySynced(false);
        }


    }

}
