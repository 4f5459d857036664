/*
 * Stand-in for Google's Drive server (not reachable here): the files of one account, each a
 * Drive v3 file resource (<id>.json) beside its content (<id>), in a local folder. The Play
 * services stand-in and the REST transport (DriveStoreTransport) share it. The folder is the
 * system property drive.store.dir, by default drive-store under the system temp folder.
 */
package standin.drive;

import com.google.api.client.util.DateTime;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DriveStore {

	final File dir;

	public DriveStore(String account) {
		File root = new File(System.getProperty("drive.store.dir",
				new File(System.getProperty("java.io.tmpdir"), "drive-store").getPath()));
		dir = new File(root, account);
		dir.mkdirs();
	}

	/** The content file of a stored file. */
	public File content(String id) {
		return new File(dir, id);
	}

	public JsonObject get(String id) throws IOException {
		File meta = new File(dir, id + ".json");
		if (!meta.isFile())
			return null;
		return JsonParser.parseString(new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public List<JsonObject> list() throws IOException {
		List<JsonObject> files = new ArrayList<JsonObject>();
		File[] metas = dir.listFiles();
		for (File meta : metas) {
			if (meta.getName().endsWith(".json"))
				files.add(get(meta.getName().substring(0, meta.getName().length() - 5)));
		}
		return files;
	}

	public JsonObject create(JsonObject fields, byte[] data) throws IOException {
		JsonObject file = new JsonObject();
		file.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
		file.addProperty("kind", "drive#file");
		return write(file, fields, data == null ? new byte[0] : data);
	}

	/**
	 * Applies changed fields as a PATCH does: properties are merged key by key (a null value
	 * removes the key), other fields are replaced. data null leaves the content as it is.
	 */
	public JsonObject update(String id, JsonObject fields, byte[] data) throws IOException {
		JsonObject file = get(id);
		return file == null ? null : write(file, fields, data);
	}

	public boolean delete(String id) {
		return new File(dir, id + ".json").delete() & content(id).delete();
	}

	private JsonObject write(JsonObject file, JsonObject fields, byte[] data) throws IOException {
		for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
			if (field.getKey().equals("id"))
				continue;
			if (field.getKey().endsWith("roperties") && file.has(field.getKey())) {
				JsonObject merged = file.getAsJsonObject(field.getKey());
				for (Map.Entry<String, JsonElement> p : field.getValue().getAsJsonObject().entrySet()) {
					if (p.getValue().isJsonNull())
						merged.remove(p.getKey());
					else
						merged.add(p.getKey(), p.getValue());
				}
			} else {
				file.add(field.getKey(), field.getValue());
			}
		}
		file.addProperty("modifiedTime", new DateTime(System.currentTimeMillis()).toStringRfc3339());
		if (data != null) {
			Files.write(content(file.get("id").getAsString()).toPath(), data);
			file.addProperty("size", String.valueOf(data.length));
		}
		Files.write(new File(dir, file.get("id").getAsString() + ".json").toPath(),
				file.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

}
