/*
 * Replacement of the app's own server (not to be had here): the community endpoints,
 * communityAction/*.do — groups and their members, posts, comments, praises, collections,
 * reports, follows and the blacklist — kept in memory. Group types come from data/group_types.txt.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Community {
	/** Rows per page when the caller sends no page size. */
	private static final int PAGE_SIZE = 10;
	/** Latest posts shown under each group in queryGroupUser. */
	private static final int GROUP_POSTS = 3;

	static final class Group {
		int id;
		String name;
		String content;
		int typeId;
		String photo;
		String ownerId;
		String createTime;
		/** Members by UserId, the owner included. */
		final Map<String, Member> members = new LinkedHashMap<String, Member>();
	}

	static final class Member {
		String userId;
		boolean pinned;
		/** Increases with each join: the newest join has the highest. */
		int seq;
	}

	static final class Post {
		int id;
		int groupId;
		String userId;
		String title;
		String content;
		List<String> photos;
		String createTime;
	}

	static final class Comment {
		int id;
		int postId;
		/** The author. */
		String commentUserId;
		/** The addressee: the post's author (Mark 0) or the commenter replied to (Mark 1). */
		String userId;
		int mark;
		String content;
		List<String> photos;
		String createTime;
	}

	static final class Praise {
		String userId;
		/** 1 post, 2 comment. */
		int typeId;
		int targetId;
	}

	static final class Collect {
		int seq;
		String userId;
		int postId;
		String createTime;
	}

	static final class Report {
		int id;
		String userId;
		/** 1 a post, 2 a user. */
		int kind;
		int postId;
		String reportUserId;
		String createTime;
	}

	/** A follow (userId follows otherId) or a blacklist row (userId blacklisted otherId). */
	static final class Relation {
		int id;
		String userId;
		String otherId;
		String createTime;
	}

	private final Store store;
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	private final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	private final List<Praise> praises = new ArrayList<Praise>();
	private final List<Collect> collections = new ArrayList<Collect>();
	private final List<Report> reports = new ArrayList<Report>();
	private final List<Relation> follows = new ArrayList<Relation>();
	private final List<Relation> blacklist = new ArrayList<Relation>();

	private Community(Store store) {
		this.store = store;
	}

	public static void register(StubServer server) {
		Community c = new Community(server.store);
		server.register("communityAction/queryGroupType.do", c::queryGroupType);
		server.register("communityAction/newGroup.do", c::newGroup);
		server.register("communityAction/queryGroup.do", c::queryGroup);
		server.register("communityAction/queryGroupSingle.do", c::queryGroupSingle);
		server.register("communityAction/searchGroup.do", c::searchGroup);
		server.register("communityAction/addGroup.do", c::addGroup);
		server.register("communityAction/outOrDeleteGroup.do", c::outOrDeleteGroup);
		server.register("communityAction/queryGroupUser.do", c::queryGroupUser);
		server.register("communityAction/userStick.do", c::userStick);
		server.register("communityAction/userStickEsc.do", c::userStickEsc);
		server.register("communityAction/addPost.do", c::addPost);
		server.register("communityAction/quertPost.do", c::quertPost);
		server.register("communityAction/queryCommentPost.do", c::queryCommentPost);
		server.register("communityAction/commentPost.do", c::commentPost);
		server.register("communityAction/userPraised.do", c::userPraised);
		server.register("communityAction/userCollection.do", c::userCollection);
		server.register("communityAction/userReport.do", c::userReport);
		server.register("communityAction/queryUserNewPost.do", c::queryUserNewPost);
		server.register("communityAction/queryUserCollectionPost.do", c::queryUserCollectionPost);
		server.register("communityAction/queryFollow.do", c::queryFollow);
		server.register("communityAction/addfollow.do", c::addfollow);
		server.register("communityAction/pullBlack.do", c::pullBlack);
		server.register("communityAction/queryUserRelationship.do", c::queryUserRelationship);
		server.register("communityAction/deleteUserRelationship.do", c::deleteUserRelationship);
	}

	// ---- groups

	/** No parameters: {GroupTypeId, GroupTypeName} for each type. */
	private Map<String, Object> queryGroupType(Req req) throws IOException {
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<Integer, String> e : groupTypes().entrySet()) {
			data.add(Json.obj("GroupTypeId", e.getKey(), "GroupTypeName", e.getValue()));
		}
		return Json.obj("status", 0, "data", data);
	}

	/** GroupName, GroupContent, GroupTypeId, UserId (the owner), Photo (one Base64 image). */
	private Map<String, Object> newGroup(Req req) throws IOException {
		Store.User owner = store.user(req.get("UserId"));
		if (owner == null) {
			return status(1);
		}
		int typeId = req.getInt("GroupTypeId", 0);
		if (!groupTypes().containsKey(typeId)) {
			return status(2);
		}
		List<String> photo = store.saveImages(req.raw("Photo"), req.baseUrl());
		Group g = new Group();
		g.id = store.nextId();
		g.name = req.get("GroupName");
		g.content = req.get("GroupContent");
		g.typeId = typeId;
		g.photo = photo.isEmpty() ? "" : photo.get(0);
		g.ownerId = owner.userId;
		g.createTime = Store.now();
		join(g, owner.userId);
		groups.put(g.id, g);
		return Json.obj("status", 0, "GroupId", g.id);
	}

	/**
	 * UserId (viewer): per type that has a group, its group count and first page; status 1 when
	 * no type has one (the app reads the first type of the list).
	 */
	private Map<String, Object> queryGroup(Req req) throws IOException {
		String viewer = req.get("UserId");
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<Integer, String> e : groupTypes().entrySet()) {
			List<Group> ofType = groupsOfType(e.getKey());
			if (ofType.isEmpty()) {
				continue;
			}
			data.add(Json.obj("GroupTypeId", e.getKey(), "GroupTypeName", e.getValue(),
					"CountLength", ofType.size(), "data", groupsJson(page(ofType, 1, PAGE_SIZE), viewer)));
		}
		if (data.isEmpty()) {
			return status(1);
		}
		return Json.obj("status", 0, "data", data);
	}

	/** GroupTypeId, PageNumber, UserId (viewer): a page of that type's groups, status 1 when empty. */
	private Map<String, Object> queryGroupSingle(Req req) {
		List<Group> ofType = groupsOfType(req.getInt("GroupTypeId", 0));
		List<Group> rows = page(ofType, req.getInt("PageNumber", 1), PAGE_SIZE);
		if (rows.isEmpty()) {
			return Json.obj("status", 1, "CountLength", ofType.size());
		}
		return Json.obj("status", 0, "CountLength", ofType.size(), "data", groupsJson(rows, req.get("UserId")));
	}

	/** UserId (viewer), SearchGroupName: the groups whose name holds the keyword, status 1 when none. */
	private Map<String, Object> searchGroup(Req req) {
		String key = req.get("SearchGroupName").toLowerCase();
		if (key.isEmpty()) {
			return status(1);
		}
		List<Group> found = new ArrayList<Group>();
		for (Group g : newestFirst(groups.values())) {
			if (g.name.toLowerCase().contains(key)) {
				found.add(g);
			}
		}
		if (found.isEmpty()) {
			return status(1);
		}
		return Json.obj("status", 0, "CountLength", found.size(), "data", groupsJson(found, req.get("UserId")));
	}

	/** UserId, GroupId: joins; status 1 for an unknown user or group, or one already joined. */
	private Map<String, Object> addGroup(Req req) {
		Store.User u = store.user(req.get("UserId"));
		Group g = groups.get(req.getInt("GroupId", 0));
		if (u == null || g == null || g.members.containsKey(u.userId)) {
			return status(1);
		}
		join(g, u.userId);
		return status(0);
	}

	/**
	 * UserId, GroupId, OutOrDelete: 1 the owner deletes the group (with its members, posts,
	 * comments, praises and collections), 0 or absent a member leaves it.
	 */
	private Map<String, Object> outOrDeleteGroup(Req req) {
		String userId = req.get("UserId");
		Group g = groups.get(req.getInt("GroupId", 0));
		if (g == null || !g.members.containsKey(userId)) {
			return status(1);
		}
		if (req.getInt("OutOrDelete", 0) == 1) {
			if (!g.ownerId.equals(userId)) {
				return status(1);
			}
			deleteGroup(g);
		} else {
			if (g.ownerId.equals(userId)) {
				return status(1);
			}
			g.members.remove(userId);
		}
		return status(0);
	}

	/**
	 * PageNumber, UserId, TypeId (1 the groups the user owns, 2 those joined), RowNumber (page
	 * size): pinned first, then the newest joined, each with its latest posts. An empty page is
	 * status 1 for TypeId 1 and status 0 with no rows for TypeId 2, as the two screens read them.
	 */
	private Map<String, Object> queryGroupUser(Req req) {
		final String userId = req.get("UserId");
		int typeId = req.getInt("TypeId", 0);
		if (typeId != 1 && typeId != 2) {
			return status(2);
		}
		List<Group> mine = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.members.containsKey(userId) && g.ownerId.equals(userId) == (typeId == 1)) {
				mine.add(g);
			}
		}
		Collections.sort(mine, new Comparator<Group>() {
			@Override
			public int compare(Group a, Group b) {
				Member ma = a.members.get(userId);
				Member mb = b.members.get(userId);
				if (ma.pinned != mb.pinned) {
					return ma.pinned ? -1 : 1;
				}
				return Integer.compare(mb.seq, ma.seq);
			}
		});
		int size = req.getInt("RowNumber", PAGE_SIZE);
		List<Group> rows = page(mine, req.getInt("PageNumber", 1), size > 0 ? size : PAGE_SIZE);
		List<Object> data = new ArrayList<Object>();
		for (Group g : rows) {
			List<Post> latest = postsOfGroup(g.id);
			data.add(Json.obj("GroupMessage", groupJson(g, userId),
					"data", postsJson(latest.subList(0, Math.min(GROUP_POSTS, latest.size())))));
		}
		if (data.isEmpty() && typeId == 1) {
			return Json.obj("status", 1, "CountLength", mine.size());
		}
		return Json.obj("status", 0, "CountLength", mine.size(), "data", data);
	}

	/** UserId, GroupId, TypeId: pins the group in the user's list. */
	private Map<String, Object> userStick(Req req) {
		return pin(req, true);
	}

	/** UserId, GroupId, TypeId: unpins it. */
	private Map<String, Object> userStickEsc(Req req) {
		return pin(req, false);
	}

	private Map<String, Object> pin(Req req, boolean pinned) {
		Group g = groups.get(req.getInt("GroupId", 0));
		Member m = g == null ? null : g.members.get(req.get("UserId"));
		if (m == null) {
			return status(1);
		}
		m.pinned = pinned;
		return status(0);
	}

	// ---- posts and comments

	/** PostTitle, Content, GroupId, UserId, Photo (Base64 images joined by commas): a member posts. */
	private Map<String, Object> addPost(Req req) {
		Store.User u = store.user(req.get("UserId"));
		Group g = groups.get(req.getInt("GroupId", 0));
		if (u == null || g == null || !g.members.containsKey(u.userId)) {
			return status(1);
		}
		Post p = new Post();
		p.id = store.nextId();
		p.groupId = g.id;
		p.userId = u.userId;
		p.title = req.get("PostTitle");
		p.content = req.get("Content");
		p.photos = store.saveImages(req.raw("Photo"), req.baseUrl());
		p.createTime = Store.now();
		posts.put(p.id, p);
		return Json.obj("status", 0, "PostId", p.id);
	}

	/**
	 * TypeId (1 newest, 2 those with photos, 3 most praised and commented), GroupId, PageNumber:
	 * a page of the group's posts, status 1 when empty.
	 */
	private Map<String, Object> quertPost(Req req) {
		List<Post> all = postsOfGroup(req.getInt("GroupId", 0));
		int typeId = req.getInt("TypeId", 1);
		if (typeId == 2) {
			for (Iterator<Post> it = all.iterator(); it.hasNext();) {
				if (it.next().photos.isEmpty()) {
					it.remove();
				}
			}
		} else if (typeId == 3) {
			Collections.sort(all, new Comparator<Post>() {
				@Override
				public int compare(Post a, Post b) {
					int byScore = Integer.compare(score(b), score(a));
					return byScore != 0 ? byScore : Integer.compare(b.id, a.id);
				}
			});
		}
		return postsPage(all, req.getInt("PageNumber", 1));
	}

	/** PostId, PageNumber: the post's comments, oldest first; no comments is status 0 with none. */
	private Map<String, Object> queryCommentPost(Req req) {
		Post p = posts.get(req.getInt("PostId", 0));
		if (p == null) {
			return status(1);
		}
		List<Comment> all = commentsOf(p.id);
		int pageNumber = req.getInt("PageNumber", 1);
		List<Comment> rows = page(all, pageNumber, PAGE_SIZE);
		if (rows.isEmpty() && !(all.isEmpty() && pageNumber == 1)) {
			return Json.obj("status", 1, "CountLength", all.size());
		}
		List<Object> data = new ArrayList<Object>();
		for (Comment c : rows) {
			data.add(commentJson(c));
		}
		return Json.obj("status", 0, "CountLength", all.size(), "data", data);
	}

	/** CommentUserId (author), PostId, UserId (addressee), Mark (0 comment, 1 reply), Content, Photo. */
	private Map<String, Object> commentPost(Req req) {
		Store.User author = store.user(req.get("CommentUserId"));
		Post p = posts.get(req.getInt("PostId", 0));
		int mark = req.getInt("Mark", -1);
		if (mark != 0 && mark != 1) {
			return status(2);
		}
		if (author == null || p == null) {
			return status(1);
		}
		Comment c = new Comment();
		c.id = store.nextId();
		c.postId = p.id;
		c.commentUserId = author.userId;
		c.userId = req.has("UserId") ? req.get("UserId") : p.userId;
		c.mark = mark;
		c.content = req.get("Content");
		c.photos = store.saveImages(req.raw("Photo"), req.baseUrl());
		c.createTime = Store.now();
		comments.put(c.id, c);
		return Json.obj("status", 0, "Id", c.id);
	}

	/** UserId, TypeId 1 with PostId or TypeId 2 with CommentId: one praise each; again is status 1. */
	private Map<String, Object> userPraised(Req req) {
		Store.User u = store.user(req.get("UserId"));
		int typeId = req.getInt("TypeId", 0);
		int targetId;
		if (typeId == 1) {
			targetId = req.getInt("PostId", 0);
			if (!posts.containsKey(targetId)) {
				return status(1);
			}
		} else if (typeId == 2) {
			targetId = req.getInt("CommentId", 0);
			if (!comments.containsKey(targetId)) {
				return status(1);
			}
		} else {
			return status(2);
		}
		if (u == null) {
			return status(1);
		}
		for (Praise pr : praises) {
			if (pr.userId.equals(u.userId) && pr.typeId == typeId && pr.targetId == targetId) {
				return status(1);
			}
		}
		Praise pr = new Praise();
		pr.userId = u.userId;
		pr.typeId = typeId;
		pr.targetId = targetId;
		praises.add(pr);
		return status(0);
	}

	/** UserId, PostId: collects the post; again is status 1. */
	private Map<String, Object> userCollection(Req req) {
		Store.User u = store.user(req.get("UserId"));
		Post p = posts.get(req.getInt("PostId", 0));
		if (u == null || p == null) {
			return status(1);
		}
		for (Collect c : collections) {
			if (c.userId.equals(u.userId) && c.postId == p.id) {
				return status(1);
			}
		}
		Collect c = new Collect();
		c.seq = store.nextId();
		c.userId = u.userId;
		c.postId = p.id;
		c.createTime = Store.now();
		collections.add(c);
		return status(0);
	}

	/**
	 * UserId and PostId (a post) or ReportUserId (a user); both callers send ReportType 1, so the
	 * kind is told by which id came.
	 */
	private Map<String, Object> userReport(Req req) {
		Store.User u = store.user(req.get("UserId"));
		if (u == null) {
			return status(1);
		}
		Report r = new Report();
		if (req.has("PostId")) {
			Post p = posts.get(req.getInt("PostId", 0));
			if (p == null) {
				return status(1);
			}
			r.kind = 1;
			r.postId = p.id;
		} else if (req.has("ReportUserId")) {
			Store.User reported = store.user(req.get("ReportUserId"));
			if (reported == null) {
				return status(1);
			}
			r.kind = 2;
			r.reportUserId = reported.userId;
		} else {
			return status(2);
		}
		r.id = store.nextId();
		r.userId = u.userId;
		r.createTime = Store.now();
		reports.add(r);
		return status(0);
	}

	/** FollowUserId (the author), PageNumber: the author's posts, newest first, status 1 when empty. */
	private Map<String, Object> queryUserNewPost(Req req) {
		String author = req.get("FollowUserId");
		if (store.user(author) == null) {
			return status(1);
		}
		return postsPage(postsOfUser(author), req.getInt("PageNumber", 1));
	}

	/** FollowUserId (the collector), PageNumber: the collected posts, newest collection first. */
	private Map<String, Object> queryUserCollectionPost(Req req) {
		String collector = req.get("FollowUserId");
		List<Post> all = new ArrayList<Post>();
		for (int i = collections.size() - 1; i >= 0; i--) {
			Collect c = collections.get(i);
			if (c.userId.equals(collector)) {
				all.add(posts.get(c.postId));
			}
		}
		return postsPage(all, req.getInt("PageNumber", 1));
	}

	// ---- users and relationships

	/**
	 * UserId (viewer), FollowUserId (the profile's owner): the owner, whether the viewer follows
	 * them (FollowIdent 0 no, 1 yes), whether the owner's Authority hides the posts from the
	 * viewer (UserCompetence 0 shown, 1 hidden), fan and follow counts, rank, and the first page
	 * of the posts the viewer may see.
	 */
	private Map<String, Object> queryFollow(Req req) {
		String viewer = req.get("UserId");
		Store.User owner = store.user(req.get("FollowUserId"));
		if (owner == null) {
			return status(1);
		}
		boolean visible = canSee(viewer, owner);
		List<Post> own = visible ? postsOfUser(owner.userId) : new ArrayList<Post>();
		List<Object> user = new ArrayList<Object>();
		user.add(Json.obj("UserId", owner.userId, "UserName", owner.userName, "Photo", owner.photo,
				"Grade", owner.grade));
		Map<String, Object> home = Json.obj("User", user,
				"FollowIdent", follows(viewer, owner.userId) ? 1 : 0,
				"UserCompetence", visible ? 0 : 1,
				"UserFollow", Json.obj("FansCount", fans(owner.userId), "FollowCount", following(owner.userId),
						"RowNumber", rank(owner)),
				"UserPost", postsJson(page(own, 1, PAGE_SIZE)));
		List<Object> data = new ArrayList<Object>();
		data.add(home);
		return Json.obj("status", 0, "CountLength", own.size(), "data", data);
	}

	/** UserId follows FollowUserId; oneself or again is status 1. */
	private Map<String, Object> addfollow(Req req) {
		Store.User u = store.user(req.get("UserId"));
		Store.User other = store.user(req.get("FollowUserId"));
		if (u == null || other == null || u == other || follows(u.userId, other.userId)) {
			return status(1);
		}
		follows.add(relation(u.userId, other.userId));
		return status(0);
	}

	/** UserId blacklists BlackUserId; oneself or again is status 1. */
	private Map<String, Object> pullBlack(Req req) {
		Store.User u = store.user(req.get("UserId"));
		Store.User other = store.user(req.get("BlackUserId"));
		if (u == null || other == null || u == other || find(blacklist, u.userId, other.userId) != null) {
			return status(1);
		}
		blacklist.add(relation(u.userId, other.userId));
		return status(0);
	}

	/**
	 * UserId, TypeId (1 whom I follow, 2 my fans, 3 my blacklist), PageNumber: the rows, newest
	 * first, each with its relationship Id and the other user; status 1 when empty.
	 */
	private Map<String, Object> queryUserRelationship(Req req) {
		String userId = req.get("UserId");
		int typeId = req.getInt("TypeId", 0);
		if (typeId < 1 || typeId > 3) {
			return status(2);
		}
		List<Relation> source = typeId == 3 ? blacklist : follows;
		List<Relation> all = new ArrayList<Relation>();
		for (int i = source.size() - 1; i >= 0; i--) {
			Relation r = source.get(i);
			if ((typeId == 2 ? r.otherId : r.userId).equals(userId)) {
				all.add(r);
			}
		}
		List<Relation> rows = page(all, req.getInt("PageNumber", 1), PAGE_SIZE);
		if (rows.isEmpty()) {
			return Json.obj("status", 1, "CountLength", all.size());
		}
		List<Object> data = new ArrayList<Object>();
		for (Relation r : rows) {
			Store.User other = store.user(typeId == 2 ? r.userId : r.otherId);
			data.add(Json.obj("Id", r.id, "UserId", other.userId, "UserName", other.userName,
					"Photo", other.photo, "Grade", other.grade, "FollowNumber", fans(other.userId),
					"PostNumber", postsOfUser(other.userId).size()));
		}
		return Json.obj("status", 0, "CountLength", all.size(), "data", data);
	}

	/** TypeId (1 or 2 a follow, 3 a blacklist row), Id: deletes that row; unknown is status 1. */
	private Map<String, Object> deleteUserRelationship(Req req) {
		int typeId = req.getInt("TypeId", 0);
		if (typeId < 1 || typeId > 3) {
			return status(2);
		}
		List<Relation> source = typeId == 3 ? blacklist : follows;
		int id = req.getInt("Id", 0);
		for (Iterator<Relation> it = source.iterator(); it.hasNext();) {
			if (it.next().id == id) {
				it.remove();
				return status(0);
			}
		}
		return status(1);
	}

	// ---- helpers

	private static Map<String, Object> status(int status) {
		return Json.obj("status", status);
	}

	/** GroupTypeId → GroupTypeName from data/group_types.txt, in file order. */
	private Map<Integer, String> groupTypes() throws IOException {
		Map<Integer, String> types = new LinkedHashMap<Integer, String>();
		for (String line : store.lines("group_types.txt")) {
			String[] parts = line.split("\\s+", 2);
			types.put(Integer.valueOf(parts[0]), parts.length > 1 ? parts[1] : "");
		}
		return types;
	}

	/** Rows (pageNumber-1)*size up to pageNumber*size; none for a page before 1 or past the end. */
	private static <T> List<T> page(List<T> all, int pageNumber, int size) {
		int from = (pageNumber - 1) * size;
		if (pageNumber < 1 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static List<Group> newestFirst(java.util.Collection<Group> in) {
		List<Group> out = new ArrayList<Group>(in);
		Collections.reverse(out);
		return out;
	}

	private void join(Group g, String userId) {
		Member m = new Member();
		m.userId = userId;
		m.seq = store.nextId();
		g.members.put(userId, m);
	}

	private List<Group> groupsOfType(int typeId) {
		List<Group> out = new ArrayList<Group>();
		for (Group g : newestFirst(groups.values())) {
			if (g.typeId == typeId) {
				out.add(g);
			}
		}
		return out;
	}

	private void deleteGroup(Group g) {
		groups.remove(g.id);
		for (Iterator<Post> it = posts.values().iterator(); it.hasNext();) {
			Post p = it.next();
			if (p.groupId != g.id) {
				continue;
			}
			it.remove();
			for (Iterator<Comment> ci = comments.values().iterator(); ci.hasNext();) {
				Comment c = ci.next();
				if (c.postId == p.id) {
					ci.remove();
					removePraises(2, c.id);
				}
			}
			removePraises(1, p.id);
			for (Iterator<Collect> ci = collections.iterator(); ci.hasNext();) {
				if (ci.next().postId == p.id) {
					ci.remove();
				}
			}
		}
	}

	private void removePraises(int typeId, int targetId) {
		for (Iterator<Praise> it = praises.iterator(); it.hasNext();) {
			Praise pr = it.next();
			if (pr.typeId == typeId && pr.targetId == targetId) {
				it.remove();
			}
		}
	}

	/** The group as the app reads it: owner's name, photo and grade; JoinState and Stick for viewer. */
	private Map<String, Object> groupJson(Group g, String viewer) {
		Store.User owner = store.user(g.ownerId);
		Member m = g.members.get(viewer);
		int joinState = m == null ? 0 : g.ownerId.equals(viewer) ? 1 : 2;
		return Json.obj("GroupId", g.id, "GroupName", g.name, "GroupContent", g.content,
				"GroupTypeId", g.typeId, "GroupTypeName", typeName(g.typeId),
				"Photo", g.photo, "UserId", g.ownerId,
				"UserName", owner == null ? "" : owner.userName,
				"UserPhoto", owner == null ? "" : owner.photo,
				"Grade", owner == null ? 0 : owner.grade,
				"UserNumber", g.members.size(), "CreateTime", g.createTime,
				"JoinState", joinState, "Stick", m != null && m.pinned ? 0 : 1);
	}

	private String typeName(int typeId) {
		try {
			String name = groupTypes().get(typeId);
			return name == null ? "" : name;
		} catch (IOException e) {
			return "";
		}
	}

	private List<Object> groupsJson(List<Group> list, String viewer) {
		List<Object> out = new ArrayList<Object>();
		for (Group g : list) {
			out.add(groupJson(g, viewer));
		}
		return out;
	}

	/** The group's posts, newest first. */
	private List<Post> postsOfGroup(int groupId) {
		List<Post> out = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.groupId == groupId) {
				out.add(0, p);
			}
		}
		return out;
	}

	/** The user's posts, newest first. */
	private List<Post> postsOfUser(String userId) {
		List<Post> out = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.userId.equals(userId)) {
				out.add(0, p);
			}
		}
		return out;
	}

	/** The post's comments, oldest first. */
	private List<Comment> commentsOf(int postId) {
		List<Comment> out = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			if (c.postId == postId) {
				out.add(c);
			}
		}
		return out;
	}

	private int praiseCount(int typeId, int targetId) {
		int n = 0;
		for (Praise pr : praises) {
			if (pr.typeId == typeId && pr.targetId == targetId) {
				n++;
			}
		}
		return n;
	}

	private int score(Post p) {
		return praiseCount(1, p.id) + commentsOf(p.id).size();
	}

	/** A page of posts with the total as CountLength; status 1 when the page is empty. */
	private Map<String, Object> postsPage(List<Post> all, int pageNumber) {
		List<Post> rows = page(all, pageNumber, PAGE_SIZE);
		if (rows.isEmpty()) {
			return Json.obj("status", 1, "CountLength", all.size());
		}
		return Json.obj("status", 0, "CountLength", all.size(), "data", postsJson(rows));
	}

	private List<Object> postsJson(List<Post> list) {
		List<Object> out = new ArrayList<Object>();
		for (Post p : list) {
			Store.User author = store.user(p.userId);
			out.add(Json.obj("PostId", p.id, "GroupId", p.groupId, "UserId", p.userId,
					"UserName", author == null ? "" : author.userName,
					"UserPhoto", author == null ? "" : author.photo,
					"PostTitle", p.title, "Content", p.content, "CreateTime", p.createTime,
					"PraisedNumber", praiseCount(1, p.id), "CommentNumber", commentsOf(p.id).size(),
					"Photo", new ArrayList<Object>(p.photos)));
		}
		return out;
	}

	private Map<String, Object> commentJson(Comment c) {
		Store.User author = store.user(c.commentUserId);
		Store.User addressee = store.user(c.userId);
		return Json.obj("Id", c.id, "PostId", c.postId, "CommentUserId", c.commentUserId,
				"CommentUserName", author == null ? "" : author.userName,
				"CommentPhoto", author == null ? "" : author.photo,
				"CommentGrade", author == null ? 0 : author.grade,
				"UserId", c.userId, "UserName", addressee == null ? "" : addressee.userName,
				"Mark", c.mark, "Content", c.content, "CreateTime", c.createTime,
				"Photo", new ArrayList<Object>(c.photos), "PraisedNumber", praiseCount(2, c.id));
	}

	private Relation relation(String userId, String otherId) {
		Relation r = new Relation();
		r.id = store.nextId();
		r.userId = userId;
		r.otherId = otherId;
		r.createTime = Store.now();
		return r;
	}

	private static Relation find(List<Relation> list, String userId, String otherId) {
		for (Relation r : list) {
			if (r.userId.equals(userId) && r.otherId.equals(otherId)) {
				return r;
			}
		}
		return null;
	}

	private boolean follows(String userId, String otherId) {
		return find(follows, userId, otherId) != null;
	}

	private int fans(String userId) {
		int n = 0;
		for (Relation r : follows) {
			if (r.otherId.equals(userId)) {
				n++;
			}
		}
		return n;
	}

	private int following(String userId) {
		int n = 0;
		for (Relation r : follows) {
			if (r.userId.equals(userId)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Whether the owner's Authority lets the viewer see their posts: 0 everyone, 1 only their
	 * fans, 2 only those they follow, 3 only themselves. One always sees one's own.
	 */
	private boolean canSee(String viewer, Store.User owner) {
		if (owner.userId.equals(viewer)) {
			return true;
		}
		switch (owner.authority) {
		case 1:
			return follows(viewer, owner.userId);
		case 2:
			return follows(owner.userId, viewer);
		case 3:
			return false;
		default:
			return true;
		}
	}

	/** 1-based rank among all users by Grade, then by number of posts; ties share a rank. */
	private int rank(Store.User who) {
		int mine = postsOfUser(who.userId).size();
		int rank = 1;
		for (Store.User u : store.users.values()) {
			if (u.grade > who.grade || (u.grade == who.grade && postsOfUser(u.userId).size() > mine)) {
				rank++;
			}
		}
		return rank;
	}
}
