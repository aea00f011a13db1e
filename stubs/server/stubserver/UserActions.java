/*
 * Replacement of the app's own server (not to be had here): userAction/*.do — accounts and
 * the profile, the update check, the agreement, the home notice, the tips and the experience a
 * share earns. Users live in Store; the texts come from the data files versions.txt,
 * agreement.txt, notices.txt and knowledge.txt (pictures from pictures.txt).
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserActions {
	/** Experience one finished share earns (collectionGrade.do). */
	private static final int SHARE_EXPERIENCE = 10;
	/** The highest level the app has a badge for (Constant.getGridImg: 1 to 30). */
	private static final int MAX_GRADE = 30;

	private final Store store;

	private UserActions(Store store) {
		this.store = store;
	}

	public static void register(StubServer server) {
		UserActions a = new UserActions(server.store);
		server.register("userAction/login.do", a::login);
		server.register("userAction/registered.do", a::registered);
		server.register("userAction/userModify.do", a::userModify);
		server.register("userAction/updateUser.do", a::updateUser);
		server.register("userAction/versions.do", a::versions);
		server.register("userAction/Agreement.do", a::agreement);
		server.register("userAction/queryIndex.do", a::queryIndex);
		server.register("userAction/knowledge.do", a::knowledge);
		server.register("userAction/collectionGrade.do", a::collectionGrade);
	}

	private static Map<String, Object> status(int status) {
		return Json.obj("status", status);
	}

	/** status 0 with the user record as the one element of data. */
	private static Map<String, Object> userAnswer(Store.User u) {
		return Json.obj("status", 0, "data", Collections.singletonList(u.toJson()));
	}

	/** LoginName + Password; answers the record with the previous LastTime, then stamps it. */
	private Map<String, Object> login(Req req) {
		Store.User u = store.userByLogin(req.get("LoginName"));
		if (u == null || !u.password.equals(req.get("Password"))) {
			return status(1);
		}
		Map<String, Object> answer = userAnswer(u);
		u.lastTime = Store.now();
		return answer;
	}

	/** A new account: the phone number is the login name and the first nickname. */
	private Map<String, Object> registered(Req req) {
		String loginName = req.get("LoginName");
		String password = req.get("Password");
		if (loginName.isEmpty() || password.isEmpty()) {
			return status(2);
		}
		if (store.userByLogin(loginName) != null) {
			return status(1);
		}
		Store.User u = new Store.User();
		u.userId = String.valueOf(store.nextId());
		u.loginName = loginName;
		u.password = password;
		u.userName = loginName;
		u.createTime = Store.now();
		store.users.put(u.userId, u);
		return status(0);
	}

	/** Sets a new password for the account of LoginName (after the app's SMS check). */
	private Map<String, Object> userModify(Req req) {
		String password = req.get("Password");
		if (password.isEmpty()) {
			return status(2);
		}
		Store.User u = store.userByLogin(req.get("LoginName"));
		if (u == null) {
			return status(1);
		}
		u.password = password;
		return status(0);
	}

	/**
	 * Edits the profile of UserId: UserName, Authority (0 to 3), DriveTime, TravelTime and, when
	 * sent, the avatar as Base64 in Photo. Answers the full record.
	 */
	private Map<String, Object> updateUser(Req req) {
		Store.User u = store.user(req.get("UserId"));
		if (u == null) {
			return status(1);
		}
		if (req.has("UserName") && req.get("UserName").isEmpty()) {
			return status(2);
		}
		int authority = u.authority;
		if (req.has("Authority")) {
			authority = req.getInt("Authority", -1);
			if (authority < 0 || authority > 3) {
				return status(2);
			}
		}
		String photo = req.raw("Photo");
		if (photo != null && !photo.trim().isEmpty()) {
			List<String> urls = store.saveImages(photo, req.baseUrl());
			if (!urls.isEmpty()) {
				u.photo = urls.get(0);
			}
		}
		if (req.has("UserName")) {
			u.userName = req.get("UserName");
		}
		u.authority = authority;
		if (req.has("DriveTime")) {
			u.driveTime = req.get("DriveTime");
		}
		if (req.has("TravelTime")) {
			u.travelTime = req.get("TravelTime");
		}
		return userAnswer(u);
	}

	/**
	 * Compares the app's Versions with versions.txt: below "forced" → Status 2, below "latest" →
	 * Status 1, both with the update text; otherwise Status 0.
	 */
	private Map<String, Object> versions(Req req) throws IOException {
		Map<String, String> conf = new HashMap<String, String>();
		for (String line : store.lines("versions.txt")) {
			String[] f = line.split("\\|", 2);
			conf.put(f[0], f.length > 1 ? f[1] : "");
		}
		String have = req.get("Versions");
		String latest = conf.get("latest");
		int update = 0;
		if (!have.isEmpty()) {
			if (conf.containsKey("forced") && compareVersions(have, conf.get("forced")) < 0) {
				update = 2;
			} else if (latest != null && compareVersions(have, latest) < 0) {
				update = 1;
			}
		}
		String text = update == 0 ? "" : "新版本" + latest + "：" + conf.get("notes");
		return Json.obj("status", 0, "data",
				Collections.singletonList(Json.obj("Status", update, "VersionsName", text)));
	}

	/** Compares dotted version names number by number ("1.10" is after "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? leadingNumber(x[i]) : 0, i < y.length ? leadingNumber(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int leadingNumber(String s) {
		int n = 0;
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)) && n < 100000; i++) {
			n = n * 10 + (s.charAt(i) - '0');
		}
		return n;
	}

	/** The agreement text of agreement.txt, one paragraph a line. */
	private Map<String, Object> agreement(Req req) throws IOException {
		List<String> lines = store.lines("agreement.txt");
		if (lines.isEmpty()) {
			return status(1);
		}
		return Json.obj("status", 0, "data",
				Collections.singletonList(Json.obj("Agreement", String.join("\n", lines))));
	}

	/** The notices of notices.txt already published (date up to today), newest first. */
	private Map<String, Object> queryIndex(Req req) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		String today = Store.today();
		for (String line : store.lines("notices.txt")) {
			String[] f = line.split("\\|", 2);
			if (f[0].compareTo(today) <= 0) {
				rows.add(f);
			}
		}
		if (rows.isEmpty()) {
			return status(1);
		}
		rows.sort(Comparator.comparing((String[] f) -> f[0]).reversed());
		List<Object> data = new ArrayList<Object>();
		for (String[] f : rows) {
			data.add(Json.obj("Content", f[1]));
		}
		return Json.obj("status", 0, "data", data);
	}

	/** The tips of knowledge.txt, newest first; Id is the tip's place in the file. */
	private Map<String, Object> knowledge(Req req) throws IOException {
		List<String> lines = store.lines("knowledge.txt");
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lines.size(); i++) {
			String[] f = lines.get(i).split("\\|", 5);
			data.add(Json.obj("Id", String.valueOf(i + 1), "Title", f[3], "Content", f[4],
					"Images", store.picture(f[2], req.baseUrl()), "ReleaseTime", f[0], "Adress", f[1]));
		}
		data.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("ReleaseTime")).reversed());
		return Json.obj("status", 0, "data", data);
	}

	/**
	 * A finished share: adds SHARE_EXPERIENCE to the user. Level n takes 10·(n-1)² experience, so
	 * the first share reaches level 2, the fourth level 3; at most MAX_GRADE.
	 */
	private Map<String, Object> collectionGrade(Req req) {
		Store.User u = store.user(req.get("UserId"));
		if (u == null) {
			return status(1);
		}
		u.experience += SHARE_EXPERIENCE;
		u.grade = Math.min(MAX_GRADE, 1 + (int) Math.sqrt(u.experience / 10.0));
		return status(0);
	}
}
