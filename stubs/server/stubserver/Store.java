/*
 * Replacement of the app's own server (not to be had here): the state every endpoint shares —
 * users, uploaded images, id counters — kept in memory, and the plain data files in stubs/server/data.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

	/** One account. */
	public static final class User {
		public String userId;
		public String loginName;
		public String password;
		public String userName;
		public String photo = "";
		public int grade = 1;
		public int experience;
		public int authority;
		public String driveTime = "";
		public String travelTime = "";
		public String createTime;
		public String lastTime = "";

		/** The user record as login.do and updateUser.do answer it. */
		public Map<String, Object> toJson() {
			return Json.obj("UserId", userId, "LoginName", loginName, "Password", password, "UserName", userName,
					"Photo", photo, "Grade", grade, "Authority", authority, "DriveTime", driveTime,
					"TravelTime", travelTime, "CreateTime", createTime, "LastTime", lastTime);
		}
	}

	/** Users by UserId, in the order they registered. */
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, String> pictures = new HashMap<String, String>();
	private final File dataDir;
	private int lastId;

	public Store(File dataDir) {
		this.dataDir = dataDir;
	}

	public int nextId() {
		return ++lastId;
	}

	public User userByLogin(String loginName) {
		for (User u : users.values()) {
			if (u.loginName.equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	/** The user with that id, or null (the app sends "" when nobody is logged in). */
	public User user(String userId) {
		return users.get(userId);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Stores the images of a Photo field: Base64 text, several joined by commas, with line breaks
	 * inside, and answers their absolute URLs.
	 */
	public List<String> saveImages(String photo, String baseUrl) {
		List<String> urls = new ArrayList<String>();
		if (photo == null) {
			return urls;
		}
		for (String piece : photo.split(",")) {
			String text = piece.replaceAll("\\s", "");
			if (text.isEmpty()) {
				continue;
			}
			byte[] bytes = Base64.getMimeDecoder().decode(text);
			boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
			String name = "i" + nextId() + (png ? ".png" : ".jpg");
			images.put(name, bytes);
			urls.add(baseUrl + "img/" + name);
		}
		return urls;
	}

	/** The bytes of a stored image, or null. */
	public byte[] image(String name) {
		return images.get(name);
	}

	/**
	 * The absolute URL of a picture of the data file pictures.txt (name|Base64 lines); the file's
	 * pictures are stored like uploads when one is first asked for. "" for an empty or unknown name.
	 */
	public String picture(String name, String baseUrl) throws IOException {
		if (pictures.isEmpty()) {
			for (String line : lines("pictures.txt")) {
				String[] f = line.split("\\|", 2);
				pictures.put(f[0], saveImages(f[1], baseUrl).get(0));
			}
		}
		String url = pictures.get(name);
		return url == null ? "" : url;
	}

	/** The lines of a data file, blank lines and lines starting with # left out. */
	public List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<String>();
		for (String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				out.add(line.trim());
			}
		}
		return out;
	}

	public String text(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8).trim();
	}

	public File file(String name) {
		return new File(dataDir, name);
	}
}
