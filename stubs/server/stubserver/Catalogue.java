// Stand-in for the web API's catalogue (editions, grades, units, questions and unit files), which
// can't be had here: it is read from the one data folder stubs/server/data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Data folder layout: editions.json, grades.json, units.json, questions_unit&lt;ID&gt;.json (parent
 * questions, each with its "SubQuestions"), files/&lt;unit ID&gt;/Img/*.jpg and Mp3/*.mp3 (the unit's
 * zip), covers/ (course covers), version.json and the update folder it names.
 */
class Catalogue {

	static final String WEB = "http://homework.example";

	final File dir;
	final JsonArray editions;
	final JsonArray grades;
	final JsonArray units;
	/** Parent questions of each unit, in file order, as the API hands them out. */
	final Map<String, List<JsonObject>> parents = new LinkedHashMap<String, List<JsonObject>>();
	/** Sub-questions of each parent question ID. */
	final Map<String, List<JsonObject>> subs = new HashMap<String, List<JsonObject>>();
	final Map<String, JsonObject> questions = new HashMap<String, JsonObject>();
	private final Map<String, byte[]> zips = new HashMap<String, byte[]>();

	Catalogue(File dir) throws IOException {
		this.dir = dir;
		editions = read("editions.json").getAsJsonArray();
		grades = read("grades.json").getAsJsonArray();
		units = read("units.json").getAsJsonArray();
		for (JsonElement u : units) {
			JsonObject unit = u.getAsJsonObject();
			String id = unit.get("ID").getAsString();
			List<JsonObject> list = new ArrayList<JsonObject>();
			File f = new File(dir, "questions_unit" + id + ".json");
			if (f.isFile()) {
				for (JsonElement q : read(f.getName()).getAsJsonArray()) {
					list.add(load(q.getAsJsonObject(), unit));
				}
			}
			parents.put(id, list);
		}
	}

	/** Turns a parent from the data file into the API's flat form and files its subs by ID. */
	private JsonObject load(JsonObject q, JsonObject unit) {
		String unitId = unit.get("ID").getAsString();
		JsonArray raw = q.has("SubQuestions") ? q.remove("SubQuestions").getAsJsonArray() : new JsonArray();
		q.addProperty("UnitID", Integer.parseInt(unitId));
		q.addProperty("Edition", unit.get("Edition").getAsInt());
		links(q, unitId);
		String id = q.get("QuestionID").getAsString();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int k = 0; k < raw.size(); k++) {
			JsonObject s = raw.get(k).getAsJsonObject();
			s.addProperty("QuestionID", id + String.format("%02d", k + 1));
			s.addProperty("ParentID", id);
			for (String key : Arrays.asList("Title", "TitleDescription", "QuestionType", "Part", "KeyWord", "Type",
					"QuestionTimes", "UnitID", "Edition")) {
				if (!s.has(key) && q.has(key)) {
					s.add(key, q.get(key));
				}
			}
			if (!s.has("Sort")) {
				s.addProperty("Sort", k + 1);
			}
			links(s, unitId);
			list.add(s);
			questions.put(s.get("QuestionID").getAsString(), s);
		}
		subs.put(id, list);
		questions.put(id, q);
		return q;
	}

	/** Makes the data file's relative media paths full URLs under /Files/&lt;unit&gt;/. */
	private static void links(JsonObject q, String unitId) {
		for (String key : new String[] { "Mp3Url", "ImgUrl" }) {
			if (q.has(key)) {
				q.addProperty(key, WEB + "/Files/" + unitId + "/" + q.get(key).getAsString());
			}
		}
		if (q.has("SelectList")) {
			for (JsonElement s : q.getAsJsonArray("SelectList")) {
				JsonObject o = s.getAsJsonObject();
				if (o.has("ImgUrl")) {
					o.addProperty("ImgUrl", WEB + "/Files/" + unitId + "/" + o.get("ImgUrl").getAsString());
				}
			}
		}
	}

	JsonObject unit(String id) {
		for (JsonElement u : units) {
			if (u.getAsJsonObject().get("ID").getAsString().equals(id)) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	/** Units of an edition, as UnitInfo rows (the cover name is kept out). */
	JsonArray unitRows(String edition, String grade, String bookReel) {
		JsonArray out = new JsonArray();
		for (JsonElement u : units) {
			JsonObject o = u.getAsJsonObject();
			if (o.get("Edition").getAsString().equals(edition)
					&& (grade == null || o.get("Grade").getAsString().equals(grade))
					&& (bookReel == null || o.get("BookReel").getAsString().equals(bookReel))) {
				JsonObject row = o.deepCopy();
				row.remove("Cover");
				out.add(row);
			}
		}
		return out;
	}

	/** One course (CourseInfo) per grade and volume found among an edition's units. */
	JsonArray courses(String edition) {
		Map<String, JsonObject> byKey = new LinkedHashMap<String, JsonObject>();
		for (JsonElement u : units) {
			JsonObject o = u.getAsJsonObject();
			String key = o.get("Grade").getAsString() + o.get("BookReel").getAsString();
			if (o.get("Edition").getAsString().equals(edition) && !byKey.containsKey(key)) {
				JsonObject c = new JsonObject();
				c.addProperty("ID", key);
				c.addProperty("Edition", o.get("Edition").getAsInt());
				c.addProperty("BookReel", o.get("BookReel").getAsString());
				c.addProperty("Grade", o.get("Grade").getAsString());
				c.addProperty("KeyWord", o.get("KeyWord").getAsString());
				c.addProperty("CourseCover", WEB + "/Covers/" + o.get("Cover").getAsString());
				byKey.put(key, c);
			}
		}
		JsonArray out = new JsonArray();
		for (JsonObject c : byKey.values()) {
			out.add(c);
		}
		return out;
	}

	/** The zip of a unit's files folder, with the Img/ and Mp3/ folders at its root. */
	synchronized byte[] unitZip(String unitId) throws IOException {
		byte[] zip = zips.get(unitId);
		if (zip == null) {
			File folder = new File(dir, "files/" + unitId);
			if (unit(unitId) == null || !folder.isDirectory()) {
				return null;
			}
			zip = zipFolder(folder);
			zips.put(unitId, zip);
		}
		return zip;
	}

	static byte[] zipFolder(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			add(zip, folder, "");
		}
		return bytes.toByteArray();
	}

	private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				add(zip, f, prefix + f.getName() + "/");
			} else {
				ZipEntry e = new ZipEntry(prefix + f.getName());
				e.setTime(0);
				zip.putNextEntry(e);
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A file under the data folder, or null when the path leaves it or names no file. */
	File file(String relative) throws IOException {
		File f = new File(dir, relative);
		if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
			return null;
		}
		return f;
	}

	JsonElement read(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
	}
}
