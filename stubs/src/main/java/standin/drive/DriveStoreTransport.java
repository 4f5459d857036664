/*
 * Stand-in for the network path to Google's Drive server: an HttpTransport that answers the
 * Drive v3 REST requests (files list, get, get with alt=media, create, update with or without a
 * resumable media upload, delete) from the DriveStore of the account that the request's
 * bearer token names. The served Drive client builds and parses these requests itself.
 */
package standin.drive;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class DriveStoreTransport extends MockHttpTransport {

	/** Open resumable uploads: upload_id to the file id ("" for a new file) and its metadata. */
	static final Map<String, String[]> uploads = new ConcurrentHashMap<String, String[]>();

	@Override
	public LowLevelHttpRequest buildRequest(final String method, final String url) {
		return new MockLowLevelHttpRequest(url) {
			@Override
			public LowLevelHttpResponse execute() throws IOException {
				String token = getFirstHeaderValue("Authorization");
				MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
				if (token == null || !token.startsWith("Bearer ")) {
					return response.setStatusCode(401);
				}
				// The token text itself names the account folder, whereas the real Drive server
				// checks it as an OAuth access token.
				DriveStore store = new DriveStore(token.substring(7));
				GenericUrl request = new GenericUrl(url);
				List<String> path = request.getPathParts();
				String id = path.get(path.size() - 1).equals("files") ? null : path.get(path.size() - 1);
				byte[] body = body();
				JsonObject fields = body.length == 0 || getContentType() == null || !getContentType().startsWith("application/json")
						? new JsonObject() : JsonParser.parseString(new String(body, "UTF-8")).getAsJsonObject();
				Object uploadId = request.getFirst("upload_id");
				JsonObject file;
				if (uploadId != null) {
					// An unknown upload_id throws here, while the real server answers with an
					// error status.
					String[] upload = uploads.remove(uploadId);
					JsonObject meta = JsonParser.parseString(upload[1]).getAsJsonObject();
					file = upload[0].isEmpty() ? store.create(meta, body) : store.update(upload[0], meta, body);
				} else if ("resumable".equals(request.getFirst("uploadType"))) {
					String newId = Long.toString(System.nanoTime());
					uploads.put(newId, new String[] { id == null ? "" : id, fields.toString() });
					return response.addHeader("Location", url + "&upload_id=" + newId);
				} else if (method.equals("DELETE")) {
					return response.setStatusCode(store.delete(id) ? 204 : 404);
				} else if (method.equals("POST")) {
					file = store.create(fields, null);
				} else if (method.equals("PATCH")) {
					file = store.update(id, fields, null);
				} else if (id == null) {
					// Every stored file is returned at once; the q, pageSize, pageToken and fields
					// parameters that the real files.list applies are ignored.
					JsonArray files = new JsonArray();
					for (JsonObject f : store.list())
						files.add(f);
					file = new JsonObject();
					file.add("files", files);
				} else {
					file = store.get(id);
					if (file != null && "media".equals(request.getFirst("alt"))) {
						return response.setContent(Files.readAllBytes(store.content(id).toPath()));
					}
				}
				if (file == null) {
					return response.setStatusCode(404);
				}
				return response.setContentType("application/json; charset=UTF-8").setContent(file.toString());
			}

			byte[] body() throws IOException {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (getStreamingContent() != null)
					getStreamingContent().writeTo(out);
				if (!"gzip".equals(getContentEncoding()))
					return out.toByteArray();
				InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(out.toByteArray()));
				ByteArrayOutputStream plain = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					plain.write(buf, 0, n);
				return plain.toByteArray();
			}
		};
	}
}
