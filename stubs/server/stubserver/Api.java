// Stand-in for the app's web API endpoints, which can't be had here: accounts, relations, classes,
// tasks, answers, uploads, feedback and mails are kept in memory and created through the API. The
// user's QR picture (TengxunImg.aspx) is a real QR code, drawn with ZXing, of a link holding the user's ID.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class Api {

	static class User {
		int id;
		String name, password, trueName = "", email = "", phone = "";
		int role;
		boolean online;
	}

	static class Relation {
		int id, selfId, otherId, classId, type;
		String message;
		boolean sure;
	}

	static class SchoolClass {
		int id, teacherId;
		String name;
	}

	static class TaskQ {
		String questionId, part;
		int unitId, count, sort;
	}

	static class Task {
		int id, teacherId, classId, unitId;
		long start, end, created;
		String title;
		final List<TaskQ> questions = new ArrayList<TaskQ>();
	}

	static class StuTask {
		int id, taskId, userId;
		boolean done, submitted;
		long doDate, submitDate;
		/** The last record sent for each question ID, as AnswerRecord JSON. */
		final Map<String, JsonObject> answers = new LinkedHashMap<String, JsonObject>();
	}

	private final Catalogue cat;
	private final List<User> users = new ArrayList<User>();
	private final List<Relation> relations = new ArrayList<Relation>();
	private final List<SchoolClass> classes = new ArrayList<SchoolClass>();
	private final List<Task> tasks = new ArrayList<Task>();
	private final List<StuTask> stuTasks = new ArrayList<StuTask>();
	private final List<JsonObject> feedback = new ArrayList<JsonObject>();
	private final List<JsonObject> uploads = new ArrayList<JsonObject>();
	private final List<JsonObject> mails = new ArrayList<JsonObject>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private final List<String> applyCodes = new ArrayList<String>();
	/** The account each used captcha was first sent for: it serves that account's resends and no other's. */
	private final Map<String, String> applyCodeAccounts = new HashMap<String, String>();
	/** The SMS code last sent to each phone number, kept until it changes that account's password. */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextId = 1;

	Api(Catalogue cat) {
		this.cat = cat;
	}

	synchronized Reply answer(Request r) throws IOException {
		String p = r.path;
		if (p.startsWith("/API/Api/")) {
			String name = p.substring(p.lastIndexOf('/') + 1);
			if (p.startsWith("/API/Api/Account/GetUserInfoByID")) {
				String id = p.length() > "/API/Api/Account/GetUserInfoByID/".length() ? name : r.get("UserID");
				return userReply(byId(id));
			}
			return api(name, r);
		}
		if (p.startsWith("/DownLoadFiles.aspx")) {
			return p.endsWith(".zip") ? unitZip(name(p)) : downloadFiles(r);
		}
		if (p.equals("/AppUploadAudio.aspx")) {
			return upload(r);
		}
		if (p.startsWith("/Files/")) {
			return file(cat.file("files/" + p.substring(7)));
		}
		if (p.startsWith("/Covers/")) {
			return file(cat.file("covers/" + p.substring(8)));
		}
		if (p.equals("/WebService/LoginHandler.ashx")) {
			return loginHandler(r);
		}
		if (p.equals("/AppLibrary/Query.ashx")) {
			return query(r);
		}
		if (p.startsWith("/AppLibrary/Update/")) {
			byte[] zip = updateZip();
			return zip == null ? Reply.notFound() : new Reply(200, "application/zip", zip);
		}
		if (p.equals("/TengxunImg.aspx")) {
			return qrImage(r.get("userid"));
		}
		return Reply.notFound();
	}

	private Reply api(String name, Request r) {
		switch (name) {
		case "AppLogin": return login(r);
		case "AppLoginOut": return logout(r);
		case "AppRegister": return register(r);
		case "GetUserInfoByName": return userReply(byName(r.get("UserName")));
		case "GetUserInfoByEmail": return userReply(byEmail(r.get("Email")));
		case "GetUserInfoByPhone": return userReply(byPhone(r.get("Phone")));
		case "UpadteUserInfo": return updateUser(r);
		case "GetTeaRelation": return teacherRelation(r);
		case "AddRelation": return addRelation(r);
		case "SureRelation": return sureRelation(r);
		case "GetRelation": return relationsOf(r);
		case "RemoveRelation": return removeRelation(r);
		case "VerifyRelationUser": return verifyRelationUser(r);
		case "GetEditionList": return Reply.ok(cat.editions);
		case "GetGradeList": return Reply.ok(cat.grades);
		case "GetUnitList": return unitList(r);
		case "GetUnitListByEdition": return Reply.ok(cat.courses(r.get("EditionID")));
		case "GetQuestionByUnit": return questionsByUnit(r);
		case "GetQuestionInfo": return questionInfo(r);
		case "FeedBack": return feedBack(r);
		case "AndroidAddTask": return addTask(r);
		case "GetStuTaskList": return stuTaskList(r);
		case "GetTeaTaskList": return teaTaskList(r);
		case "GetClassTaskDetails": return classTaskDetails(r);
		case "GetStuTaskReport": return stuTaskReport(r);
		case "GetQuestionListByTaskID": return questionsByTask(r);
		case "AndroidSaveQuestionAnswer": return saveAnswers(r);
		case "SubmitTask": return submitTask(r);
		default: return Reply.notFound();
		}
	}

	// ---- accounts ----

	private Reply login(Request r) {
		User u = byName(r.get("UserName"));
		if (u == null) {
			return Reply.fail("用户不存在");
		}
		if (!u.password.equals(r.get("Password"))) {
			return Reply.fail("密码错误");
		}
		u.online = true;
		return Reply.ok(userJson(u));
	}

	private Reply logout(Request r) {
		User u = byId(r.get("UserID"));
		if (u == null) {
			return Reply.fail("用户不存在");
		}
		u.online = false;
		return Reply.ok(null);
	}

	private Reply register(Request r) {
		String name = r.get("UserName");
		if (name == null || name.trim().isEmpty() || r.get("Password") == null || r.get("Password").isEmpty()) {
			return Reply.fail("用户名或密码为空");
		}
		if (byName(name) != null) {
			return Reply.fail("用户名已存在");
		}
		User u = new User();
		u.id = nextId++;
		u.name = name;
		u.password = r.get("Password");
		u.email = r.get("email") == null ? "" : r.get("email");
		u.phone = r.get("phone") == null ? "" : r.get("phone");
		users.add(u);
		return Reply.ok(userJson(u));
	}

	private Reply updateUser(Request r) {
		User u = byId(r.get("UserID"));
		if (u == null) {
			return Reply.fail("用户不存在");
		}
		if (r.get("Password") != null && !r.get("Password").isEmpty()) {
			if (!u.password.equals(r.get("OldPassword"))) {
				return Reply.fail("原密码错误");
			}
			u.password = r.get("Password");
		}
		if (r.get("TrueName") != null) {
			u.trueName = r.get("TrueName");
		}
		if (r.get("UserRole") != null && !r.get("UserRole").isEmpty()) {
			u.role = Integer.parseInt(r.get("UserRole").trim());
		}
		return Reply.ok(userJson(u));
	}

	private Reply userReply(User u) {
		return u == null ? Reply.fail("用户不存在") : Reply.ok(userJson(u));
	}

	private JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("UserID", u.id);
		o.addProperty("UserName", u.name);
		o.addProperty("TrueName", u.trueName);
		o.addProperty("UserRoles", u.role);
		o.addProperty("Email", u.email);
		o.addProperty("Phone", u.phone);
		int stars = 0;
		for (StuTask st : stuTasks) {
			if (st.userId == u.id) {
				for (JsonObject a : st.answers.values()) {
					stars += num(a, "Stars");
				}
			}
		}
		o.addProperty("StarNumber", stars);
		return o;
	}

	private User byId(String id) {
		for (User u : users) {
			if (String.valueOf(u.id).equals(id == null ? null : id.trim())) {
				return u;
			}
		}
		return null;
	}

	private User byName(String name) {
		for (User u : users) {
			if (u.name.equals(name == null ? null : name.trim())) {
				return u;
			}
		}
		return null;
	}

	private User byEmail(String email) {
		for (User u : users) {
			if (!u.email.isEmpty() && u.email.equals(email)) {
				return u;
			}
		}
		return null;
	}

	private User byPhone(String phone) {
		for (User u : users) {
			if (!u.phone.isEmpty() && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	// ---- relations and classes ----

	private Reply teacherRelation(Request r) {
		for (Relation rel : relations) {
			if (rel.type == 1 && String.valueOf(rel.selfId).equals(r.get("SelfID"))) {
				return Reply.ok(relationJson(rel));
			}
		}
		return Reply.fail("没有绑定老师");
	}

	private Reply addRelation(Request r) {
		User self = byId(r.get("SelfID"));
		User other = byId(r.get("OtherID"));
		if (self == null || other == null) {
			return Reply.fail("用户不存在");
		}
		int type = r.get("RelationType") == null ? 1 : Integer.parseInt(r.get("RelationType").trim());
		for (Relation rel : relations) {
			if (rel.type == type && rel.selfId == self.id && rel.otherId == other.id) {
				return Reply.fail("双方已经存在绑定关系");
			}
			if (type == 1 && rel.type == 1 && rel.selfId == self.id) {
				return Reply.fail("已经绑定了老师,请先解除绑定");
			}
		}
		Relation rel = new Relation();
		rel.id = nextId++;
		rel.selfId = self.id;
		rel.otherId = other.id;
		rel.type = type;
		rel.message = r.get("Message") == null ? "" : r.get("Message");
		rel.sure = !"on".equals(r.get("IsNeedSure"));
		if (type == 1) {
			if (other.role != 12) {
				return Reply.fail("对方不是老师");
			}
			SchoolClass c = classById(r.get("ClassID"));
			if (c == null || c.teacherId != other.id) {
				String className = r.get("ClassName") == null ? "" : r.get("ClassName").trim();
				if (className.isEmpty()) {
					return Reply.fail("请选择班级");
				}
				c = classByName(other.id, className);
				if (c == null) {
					c = new SchoolClass();
					c.id = nextId++;
					c.teacherId = other.id;
					c.name = className;
					classes.add(c);
				}
			}
			rel.classId = c.id;
		}
		relations.add(rel);
		return Reply.ok(new JsonPrimitive("绑定成功"));
	}

	private Reply sureRelation(Request r) {
		Relation rel = relation(r.get("RelationID"));
		if (rel == null) {
			return Reply.fail("绑定关系不存在");
		}
		rel.sure = true;
		return Reply.ok(relationJson(rel));
	}

	private Reply relationsOf(Request r) {
		JsonArray out = new JsonArray();
		for (Relation rel : relations) {
			if (String.valueOf(rel.otherId).equals(r.get("SelfID"))) {
				JsonObject o = relationJson(rel);
				o.add("UserInfo", userJson(byId(String.valueOf(rel.selfId))));
				out.add(o);
			}
		}
		return Reply.ok(out);
	}

	private Reply removeRelation(Request r) {
		Relation rel = relation(r.get("RelationID"));
		if (rel == null) {
			return Reply.fail("绑定关系不存在");
		}
		relations.remove(rel);
		return Reply.ok(null);
	}

	private Reply verifyRelationUser(Request r) {
		User u = byName(r.get("UserName"));
		if (u == null) {
			return Reply.fail("用户不存在");
		}
		JsonObject data = new JsonObject();
		data.add("UserInfo", userJson(u));
		JsonArray list = new JsonArray();
		JsonArray has = new JsonArray();
		for (SchoolClass c : classes) {
			if (c.teacherId == u.id) {
				JsonObject o = new JsonObject();
				o.addProperty("ID", String.valueOf(c.id));
				o.addProperty("ClassName", c.name);
				o.addProperty("SchoolID", "");
				list.add(o);
				has.add(students(c).isEmpty() ? 0 : 1);
			}
		}
		if (u.role == 12) {
			// The cell the app's GradeClassAdapter opens the grade screen from, to name a new class.
			JsonObject none = new JsonObject();
			none.addProperty("ID", "");
			none.addProperty("ClassName", "没有我的班级");
			none.addProperty("SchoolID", "");
			list.add(none);
			has.add(0);
		}
		data.add("ClassList", list.size() == 0 ? null : list);
		data.add("HasStudentList", has);
		return Reply.ok(data);
	}

	private JsonObject relationJson(Relation rel) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", rel.id);
		o.addProperty("SelfID", rel.selfId);
		o.addProperty("OtherID", rel.otherId);
		o.addProperty("Message", rel.message);
		o.addProperty("ClassID", rel.classId);
		o.addProperty("RelationType", rel.type);
		o.addProperty("IsSure", rel.sure);
		return o;
	}

	private Relation relation(String id) {
		for (Relation rel : relations) {
			if (String.valueOf(rel.id).equals(id)) {
				return rel;
			}
		}
		return null;
	}

	private SchoolClass classById(String id) {
		for (SchoolClass c : classes) {
			if (String.valueOf(c.id).equals(id == null ? null : id.trim())) {
				return c;
			}
		}
		return null;
	}

	private SchoolClass classByName(int teacherId, String name) {
		for (SchoolClass c : classes) {
			if (c.teacherId == teacherId && c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** Students bound to the class's teacher in that class. */
	private List<User> students(SchoolClass c) {
		List<User> out = new ArrayList<User>();
		for (Relation rel : relations) {
			if (rel.type == 1 && rel.classId == c.id) {
				out.add(byId(String.valueOf(rel.selfId)));
			}
		}
		return out;
	}

	// ---- catalogue ----

	private Reply unitList(Request r) {
		String grade = r.get("GradeID");
		String reel = r.get("BookReelID");
		JsonArray rows = cat.unitRows(String.valueOf(r.get("EditionID")).trim(),
				grade == null || grade.isEmpty() ? null : grade.trim(), reel == null || reel.isEmpty() ? null : reel.trim());
		return Reply.ok(rows.size() == 0 ? null : rows);
	}

	private Reply questionsByUnit(Request r) {
		List<JsonObject> list = cat.parents.get(String.valueOf(r.get("UnitID")).trim());
		if (list == null) {
			return Reply.fail("单元不存在");
		}
		JsonArray out = new JsonArray();
		for (JsonObject q : list) {
			out.add(q);
		}
		return Reply.ok(out);
	}

	private Reply questionInfo(Request r) {
		String id = String.valueOf(r.get("QuestionID")).trim();
		JsonObject q = cat.questions.get(id);
		if (q == null || !cat.subs.containsKey(id)) {
			return Reply.fail("题目不存在");
		}
		JsonArray out = new JsonArray();
		out.add(q);
		for (JsonObject s : cat.subs.get(id)) {
			out.add(s);
		}
		return Reply.ok(out);
	}

	private Reply downloadFiles(Request r) throws IOException {
		String unitId = String.valueOf(r.get("UnitID")).trim();
		JsonObject o = new JsonObject();
		byte[] zip = cat.unitZip(unitId);
		o.addProperty("Success", zip != null);
		o.addProperty("ErrorMsg", zip == null ? "单元资源不存在" : "");
		o.addProperty("Data", zip == null ? "" : Catalogue.WEB + "/DownLoadFiles.aspx/unit" + unitId + ".zip");
		o.addProperty("MD5", zip == null ? "" : Catalogue.md5(zip));
		o.addProperty("OperateDate", date(System.currentTimeMillis()));
		return Reply.json(o);
	}

	private Reply unitZip(String fileName) throws IOException {
		byte[] zip = fileName.startsWith("unit") ? cat.unitZip(fileName.substring(4, fileName.length() - 4)) : null;
		return zip == null ? Reply.notFound() : new Reply(200, "application/zip", zip);
	}

	private static Reply file(File f) throws IOException {
		if (f == null) {
			return Reply.notFound();
		}
		String n = f.getName();
		String type = n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		return new Reply(200, type, Files.readAllBytes(f.toPath()));
	}

	// ---- feedback and uploads ----

	private Reply feedBack(Request r) {
		if (r.get("Content") == null || r.get("Content").trim().isEmpty()) {
			return Reply.fail("反馈内容为空");
		}
		JsonObject o = new JsonObject();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			o.addProperty(e.getKey(), e.getValue());
		}
		o.addProperty("Date", date(System.currentTimeMillis()));
		feedback.add(o);
		return Reply.ok(null);
	}

	/**
	 * Stores one record per question ID of the "@"-joined lists and answers, as plain text, the
	 * audio address of each in the same order, joined by "@". The app sends addresses, no files.
	 */
	private Reply upload(Request r) {
		String[] ids = String.valueOf(r.get("QuestionID")).split("@", -1);
		String[] urls = String.valueOf(r.get("AudioUrl")).split("@", -1);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			String url = i < urls.length ? urls[i] : "";
			JsonObject o = new JsonObject();
			o.addProperty("UserID", r.get("UserID"));
			o.addProperty("QuestionID", ids[i]);
			o.addProperty("AudioUrl", url);
			o.addProperty("Date", date(System.currentTimeMillis()));
			uploads.add(o);
			out.append(i == 0 ? "" : "@").append(url);
		}
		return Reply.text(out.toString());
	}

	// ---- tasks ----

	private Reply addTask(Request r) {
		JsonObject form = JsonParser.parseString(r.get("FormData")).getAsJsonObject();
		User teacher = byId(form.get("UserID").getAsString());
		if (teacher == null) {
			return Reply.fail("用户不存在");
		}
		JsonArray qs = form.getAsJsonArray("Questions");
		if (qs == null || qs.size() == 0) {
			return Reply.fail("没有选择题目");
		}
		List<SchoolClass> targets = new ArrayList<SchoolClass>();
		for (String id : form.get("ClassIDs").getAsString().split(",")) {
			SchoolClass c = classById(id);
			if (c == null || c.teacherId != teacher.id || students(c).isEmpty()) {
				return Reply.fail("该班级没有学生");
			}
			targets.add(c);
		}
		for (SchoolClass c : targets) {
			Task t = new Task();
			t.id = nextId++;
			t.teacherId = teacher.id;
			t.classId = c.id;
			t.created = System.currentTimeMillis();
			t.start = parseDate(form.get("TaskStartDate").getAsString(), t.created);
			t.end = parseDate(form.get("TaskEndDate").getAsString(), t.created);
			for (JsonElement e : qs) {
				JsonObject q = e.getAsJsonObject();
				TaskQ tq = new TaskQ();
				tq.questionId = q.get("ID").getAsString();
				tq.part = q.has("Part") && !q.get("Part").isJsonNull() ? q.get("Part").getAsString() : "";
				tq.unitId = num(q, "UnitID");
				tq.count = num(q, "Count");
				tq.sort = num(q, "Sort");
				t.questions.add(tq);
			}
			t.unitId = t.questions.get(0).unitId;
			JsonObject unit = cat.unit(String.valueOf(t.unitId));
			t.title = unit == null ? "作业" : unit.get("KeyWord").getAsString() + " " + unit.get("UnitName").getAsString();
			tasks.add(t);
			for (User s : students(c)) {
				StuTask st = new StuTask();
				st.id = nextId++;
				st.taskId = t.id;
				st.userId = s.id;
				stuTasks.add(st);
			}
		}
		return Reply.ok(null);
	}

	private Reply stuTaskList(Request r) {
		User u = byId(r.get("UserID"));
		if (u == null) {
			return Reply.fail("用户不存在");
		}
		long from = parseDate(String.valueOf(r.get("TaskStartDate")), 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		c.add(Calendar.MONTH, 1);
		long to = r.get("TaskEndDate") == null || r.get("TaskEndDate").isEmpty() ? c.getTimeInMillis()
				: parseDate(r.get("TaskEndDate"), Long.MAX_VALUE);
		int size = r.get("PageSize") == null ? Integer.MAX_VALUE : Integer.parseInt(r.get("PageSize").trim());
		JsonArray rows = new JsonArray();
		for (StuTask st : stuTasks) {
			Task t = task(st.taskId);
			if (st.userId == u.id && t.start >= from && t.start < to && rows.size() < size) {
				rows.add(stuTaskRow(st, t));
			}
		}
		JsonObject data = new JsonObject();
		data.add("Rows", rows.size() == 0 ? null : rows);
		data.addProperty("datetime", date(System.currentTimeMillis()));
		data.addProperty("Total", rows.size());
		return Reply.ok(data);
	}

	private JsonObject stuTaskRow(StuTask st, Task t) {
		SchoolClass c = classById(String.valueOf(t.classId));
		JsonObject o = new JsonObject();
		o.addProperty("ID", String.valueOf(st.id));
		o.addProperty("StudentUserID", String.valueOf(st.userId));
		o.addProperty("TaskID", String.valueOf(t.id));
		o.addProperty("ClassID", String.valueOf(t.classId));
		o.addProperty("ClassName", c == null ? "" : c.name);
		o.addProperty("StartDate", date(t.start));
		o.addProperty("EndDate", date(t.end));
		o.addProperty("IsDo", st.done ? "1" : "0");
		o.addProperty("TeacherID", String.valueOf(t.teacherId));
		o.addProperty("Score", 100);
		o.addProperty("StuScore", taskScore(st, t));
		o.addProperty("IsTrial", "0");
		o.addProperty("IsSubmit", st.submitted ? "1" : "0");
		o.addProperty("SubmitDate", st.submitted ? date(st.submitDate) : null);
		o.addProperty("DoDate", st.done ? date(st.doDate) : null);
		o.addProperty("UnitID", t.unitId);
		JsonObject unit = cat.unit(String.valueOf(t.unitId));
		o.addProperty("KeyWord", unit == null ? "" : unit.get("KeyWord").getAsString());
		o.addProperty("QuestionTimes", fmt(minutes(st)));
		o.addProperty("GetStars", String.valueOf(stars(st)));
		o.addProperty("TaskTitle", t.title);
		return o;
	}

	private Reply teaTaskList(Request r) {
		JsonArray out = new JsonArray();
		for (Task t : tasks) {
			if (String.valueOf(t.teacherId).equals(r.get("UserID")) && String.valueOf(t.classId).equals(r.get("ClassID"))) {
				JsonObject o = new JsonObject();
				o.addProperty("ID", String.valueOf(t.id));
				o.addProperty("TaskStartDate", date(t.start));
				o.addProperty("TaskEndDate", date(t.end));
				o.addProperty("TaskTitle", t.title);
				int times = 0;
				for (TaskQ q : t.questions) {
					times += q.count;
				}
				o.addProperty("TaskTimes", String.valueOf(times));
				o.addProperty("TaskQuestionsCount", t.questions.size());
				o.addProperty("CreateUser", String.valueOf(t.teacherId));
				o.addProperty("TaskRemark", "");
				o.addProperty("CreateDate", date(t.created));
				o.addProperty("UnitID", t.unitId);
				out.add(o);
			}
		}
		return Reply.ok(out.size() == 0 ? null : out);
	}

	private Reply classTaskDetails(Request r) {
		Task t = task(parseInt(r.get("TaskID")));
		if (t == null || !String.valueOf(t.classId).equals(r.get("ClassID"))) {
			return Reply.fail("作业不存在");
		}
		JsonArray list = new JsonArray();
		float scoreSum = 0, timeSum = 0;
		int submitted = 0;
		for (StuTask st : stuTasks) {
			if (st.taskId == t.id) {
				User u = byId(String.valueOf(st.userId));
				JsonObject o = new JsonObject();
				o.addProperty("TrueName", u.trueName);
				o.addProperty("UserID", String.valueOf(u.id));
				o.addProperty("StuTaskID", String.valueOf(st.id));
				o.addProperty("IsSubmit", st.submitted ? "1" : "0");
				o.addProperty("StuScore", fmt(taskScore(st, t)));
				o.addProperty("QuestionTimes", fmt(minutes(st)));
				o.addProperty("SubmitDate", st.submitted ? date(st.submitDate) : null);
				list.add(o);
				if (st.submitted) {
					submitted++;
					scoreSum += taskScore(st, t);
					timeSum += minutes(st);
				}
			}
		}
		JsonObject data = new JsonObject();
		// With nobody handed in, the averages are null, as an average over no rows is.
		data.addProperty("averageScore", submitted == 0 ? null : fmt(scoreSum / submitted));
		data.addProperty("averageTime", submitted == 0 ? null : fmt(timeSum / submitted));
		data.addProperty("submitCnt", submitted);
		data.add("stuList", list.size() == 0 ? null : list);
		return Reply.ok(data);
	}

	/** One ScoreInfo row per question of the student's task. */
	private Reply stuTaskReport(Request r) {
		StuTask st = stuTask(parseInt(r.get("StuTaskID")));
		if (st == null || !String.valueOf(st.userId).equals(r.get("UserID"))) {
			return Reply.fail("作业不存在");
		}
		Task t = task(st.taskId);
		User u = byId(String.valueOf(st.userId));
		JsonArray out = new JsonArray();
		for (TaskQ tq : sorted(t)) {
			JsonObject q = cat.questions.get(tq.questionId);
			JsonObject o = new JsonObject();
			o.addProperty("Title", q == null ? "" : q.get("Title").getAsString());
			o.addProperty("Part", tq.part);
			o.addProperty("QuestionType", q == null ? "" : q.get("QuestionType").getAsString());
			float[] s = questionScore(st, tq.questionId);
			o.addProperty("QuestionRate", fmt(s[1]));
			o.addProperty("QuestionScore", "100");
			o.addProperty("QuestionStuScore", fmt(s[0]));
			o.addProperty("StuScore", fmt(taskScore(st, t)));
			o.addProperty("QuestionTimes", fmt(minutes(st)));
			o.addProperty("TrueName", u.trueName);
			o.addProperty("StuTaskID", String.valueOf(st.id));
			o.addProperty("IsSubmit", st.submitted ? "1" : "0");
			o.addProperty("UserID", String.valueOf(u.id));
			o.addProperty("SubmitDate", st.submitted ? date(st.submitDate) : null);
			o.addProperty("MinScoreType", "1");
			out.add(o);
		}
		return Reply.ok(out);
	}

	/** The task's questions, parents and their subs in one flat list, with the student's answers. */
	private Reply questionsByTask(Request r) {
		Task t = task(parseInt(r.get("TaskID")));
		if (t == null) {
			return Reply.fail("作业不存在");
		}
		StuTask st = null;
		for (StuTask s : stuTasks) {
			if (s.taskId == t.id && String.valueOf(s.userId).equals(r.get("UserID"))) {
				st = s;
			}
		}
		JsonArray out = new JsonArray();
		for (TaskQ tq : sorted(t)) {
			JsonObject q = cat.questions.get(tq.questionId);
			if (q == null || !cat.subs.containsKey(tq.questionId)) {
				continue;
			}
			JsonObject p = q.deepCopy();
			p.addProperty("TaskQuestionSort", tq.sort);
			p.addProperty("QuestionTimes", tq.count);
			withAnswer(p, st);
			out.add(p);
			for (JsonObject s : cat.subs.get(tq.questionId)) {
				JsonObject c = s.deepCopy();
				c.addProperty("QuestionTimes", tq.count);
				withAnswer(c, st);
				out.add(c);
			}
		}
		return Reply.ok(out);
	}

	private void withAnswer(JsonObject q, StuTask st) {
		if (st != null && st.answers.containsKey(q.get("QuestionID").getAsString())) {
			q.add("StuAnswer", st.answers.get(q.get("QuestionID").getAsString()));
		}
	}

	private Reply saveAnswers(Request r) {
		JsonObject form = JsonParser.parseString(r.get("FormData")).getAsJsonObject();
		StuTask st = stuTask(parseInt(form.get("StuTaskID").getAsString()));
		if (st == null || !String.valueOf(st.userId).equals(form.get("UserID").getAsString())) {
			return Reply.fail("作业不存在");
		}
		for (JsonElement e : form.getAsJsonArray("AnswerList")) {
			JsonObject a = e.getAsJsonObject();
			st.answers.put(a.get("QuestionID").getAsString(), a);
		}
		st.done = true;
		st.doDate = System.currentTimeMillis();
		return Reply.ok(null);
	}

	private Reply submitTask(Request r) {
		StuTask st = stuTask(parseInt(r.get("StuTaskID")));
		if (st == null || !String.valueOf(st.userId).equals(r.get("UserID"))) {
			return Reply.fail("作业不存在");
		}
		st.submitted = true;
		st.submitDate = System.currentTimeMillis();
		return Reply.ok(null);
	}

	/**
	 * Score of one task question out of 100, and the share of its items answered with full marks.
	 * A record for the parent counts for the whole question; otherwise each sub counts for an equal
	 * part, its StuScore taken against its Score when that is set, else against 100.
	 */
	private float[] questionScore(StuTask st, String questionId) {
		JsonObject parent = st.answers.get(questionId);
		if (parent != null) {
			float full = numf(parent, "Score");
			float s = full > 0 ? numf(parent, "StuScore") / full * 100 : numf(parent, "StuScore");
			s = Math.min(100, s);
			return new float[] { s, s >= 100 ? 1 : 0 };
		}
		List<JsonObject> subs = cat.subs.get(questionId);
		if (subs == null || subs.isEmpty()) {
			return new float[] { 0, 0 };
		}
		float total = 0;
		int right = 0;
		for (JsonObject sub : subs) {
			JsonObject a = st.answers.get(sub.get("QuestionID").getAsString());
			if (a != null) {
				float full = numf(a, "Score");
				float share = Math.min(1, full > 0 ? numf(a, "StuScore") / full : numf(a, "StuScore") / 100);
				total += share * 100 / subs.size();
				right += share >= 1 ? 1 : 0;
			}
		}
		return new float[] { total, (float) right / subs.size() };
	}

	private float taskScore(StuTask st, Task t) {
		float sum = 0;
		for (TaskQ tq : t.questions) {
			sum += questionScore(st, tq.questionId)[0];
		}
		return t.questions.isEmpty() ? 0 : sum / t.questions.size();
	}

	private static float minutes(StuTask st) {
		float m = 0;
		for (JsonObject a : st.answers.values()) {
			m += numf(a, "AnswerTimes");
		}
		return m;
	}

	private static int stars(StuTask st) {
		int n = 0;
		for (JsonObject a : st.answers.values()) {
			n += num(a, "Stars");
		}
		return n;
	}

	private static List<TaskQ> sorted(Task t) {
		List<TaskQ> list = new ArrayList<TaskQ>(t.questions);
		list.sort((a, b) -> Integer.compare(a.sort, b.sort));
		return list;
	}

	private Task task(int id) {
		for (Task t : tasks) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	private StuTask stuTask(int id) {
		for (StuTask st : stuTasks) {
			if (st.id == id) {
				return st;
			}
		}
		return null;
	}

	// ---- password reset, version query, mails, QR image ----

	/** LoginHandler.ashx: type=ChangePassword with Data {"UserName","Password","MessageCode"}. */
	private Reply loginHandler(Request r) {
		if (!"ChangePassword".equals(r.get("type")) || r.get("Data") == null) {
			return handlerReply(false, "未知操作");
		}
		JsonObject data = JsonParser.parseString(r.get("Data")).getAsJsonObject();
		User u = byName(data.get("UserName").getAsString());
		if (u == null) {
			return handlerReply(false, "用户不存在");
		}
		String sent = smsCodes.get(u.name);
		if (sent == null || !sent.equals(str(data, "MessageCode"))) {
			return handlerReply(false, "验证码错误或已过期");
		}
		smsCodes.remove(u.name);
		u.password = data.get("Password").getAsString();
		return handlerReply(true, "");
	}

	private static Reply handlerReply(boolean success, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("Success", success);
		o.addProperty("ErrorMsg", error);
		return Reply.json(o);
	}

	/** Query.ashx: Form {"Function", "Data"} for QueryApplyCode, SendMessageCode, SendEmail, GetNewAppVersion. */
	private Reply query(Request r) throws IOException {
		JsonObject form = JsonParser.parseString(String.valueOf(r.get("Form"))).getAsJsonObject();
		String function = form.get("Function").getAsString();
		JsonObject data = form.has("Data") && form.get("Data").getAsString().startsWith("{")
				? JsonParser.parseString(form.get("Data").getAsString()).getAsJsonObject() : new JsonObject();
		JsonObject reply = new JsonObject();
		switch (function) {
		case "QueryApplyCode": {
			String chars = "abcdefghjkmnpqrstuvwxyz23456789";
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append(chars.charAt(random.nextInt(chars.length())));
			}
			applyCodes.add(code.toString());
			JsonObject value = new JsonObject();
			// the picture of the code (PNG, Base64), so the code itself never reaches the client
			value.addProperty("value", Base64.getEncoder().encodeToString(captchaPng(code.toString())));
			reply.add("Data", value);
			return query(reply, true, "");
		}
		case "SendMessageCode": {
			if (!applyCodeFor(data, str(data, "phoneNumber"))) {
				return query(reply, false, "输入验证码错误");
			}
			if (byName(str(data, "phoneNumber")) == null) {
				return query(reply, false, "手机号码未注册");
			}
			StringBuilder smsCode = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				smsCode.append(random.nextInt(10));
			}
			smsCodes.put(str(data, "phoneNumber"), smsCode.toString());
			JsonObject sms = new JsonObject();
			sms.addProperty("Phone", str(data, "phoneNumber"));
			sms.addProperty("Code", smsCode.toString());
			sms.addProperty("Date", date(System.currentTimeMillis()));
			messages.add(sms);
			return query(reply, true, "");
		}
		case "SendEmail": {
			if (!applyCodeFor(data, str(data, "UserName"))) {
				return query(reply, false, "输入验证码错误");
			}
			User u = byName(str(data, "UserName"));
			if (u == null) {
				return query(reply, false, "邮箱未注册");
			}
			JsonObject mail = new JsonObject();
			mail.addProperty("To", str(data, "UserEmail"));
			mail.addProperty("UserName", u.name);
			mail.addProperty("Subject", "重置密码");
			mail.addProperty("Date", date(System.currentTimeMillis()));
			mails.add(mail);
			return query(reply, true, "");
		}
		case "GetNewAppVersion": {
			JsonObject v = cat.read("version.json").getAsJsonObject();
			byte[] zip = updateZip();
			JsonObject out = new JsonObject();
			out.add("Version", v.get("Version"));
			out.add("Description", v.get("Description"));
			out.add("IsUpdate", v.get("IsUpdate"));
			out.addProperty("UpdateURL", zip == null ? "" : "http://apps.example/AppLibrary/Update/" + v.get("Folder").getAsString() + ".zip");
			out.addProperty("UpdateMD5", zip == null ? "" : Catalogue.md5(zip));
			reply.add("Data", out);
			return query(reply, true, "");
		}
		default:
			return query(reply, false, "未知操作");
		}
	}

	/** Whether the typed captcha was drawn here and is unused or was used for this account, which it now serves. */
	private boolean applyCodeFor(JsonObject data, String account) {
		String code = str(data, "ApplyCode").toLowerCase(Locale.ROOT);
		if (!applyCodes.contains(code) || !account.equals(applyCodeAccounts.getOrDefault(code, account))) {
			return false;
		}
		applyCodeAccounts.put(code, account);
		return true;
	}

	private static Reply query(JsonObject reply, boolean success, String error) {
		reply.addProperty("Success", success);
		reply.addProperty("ErrorMsg", error);
		if (!reply.has("Data")) {
			reply.add("Data", null);
		}
		return Reply.json(reply);
	}

	private byte[] updateZip() throws IOException {
		File v = new File(cat.dir, "version.json");
		if (!v.isFile()) {
			return null;
		}
		File folder = new File(cat.dir, cat.read("version.json").getAsJsonObject().get("Folder").getAsString());
		return folder.isDirectory() ? Catalogue.zipFolder(folder) : null;
	}

	/** The user's QR code (ZXing): a link on qr.example with the user's ID, as PNG. */
	private Reply qrImage(String userId) throws IOException {
		User u = byId(userId);
		if (u == null) {
			return Reply.notFound();
		}
		BitMatrix code;
		try {
			code = new QRCodeWriter().encode("http://qr.example/TengxunImg.aspx?userid=" + u.id, BarcodeFormat.QR_CODE, 200, 200);
		} catch (WriterException e) {
			throw new IOException(e);
		}
		BufferedImage img = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < code.getWidth(); x++) {
			for (int y = 0; y < code.getHeight(); y++) {
				img.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	private static byte[] captchaPng(String code) throws IOException {
		BufferedImage img = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.fillRect(0, 0, 160, 60);
		g.setColor(java.awt.Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
		g.drawString(code, 20, 45);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The last SMS code sent to the phone number, as the phone would show it (null if none). */
	synchronized String sentSms(String phone) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (phone.equals(messages.get(i).get("Phone").getAsString())) {
				return messages.get(i).get("Code").getAsString();
			}
		}
		return null;
	}

	/** The code the last captcha picture shows. */
	synchronized String lastCaptcha() {
		return applyCodes.isEmpty() ? null : applyCodes.get(applyCodes.size() - 1);
	}

	// ---- helpers ----

	/** .NET style date text, "/Date(milliseconds)/", which the app cuts between "(" and ")". */
	static String date(long millis) {
		return "/Date(" + millis + ")/";
	}

	/** Reads dates such as "2026-8-1 9:5:3" or "2026-8-2  23:59"; the fallback when none fits. */
	static long parseDate(String text, long fallback) {
		String t = text == null ? "" : text.trim().replaceAll("\\s+", " ");
		for (String f : new String[] { "yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d" }) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(true);
				return sdf.parse(t).getTime();
			} catch (ParseException e) {
				// next form
			}
		}
		return fallback;
	}

	private static String fmt(float f) {
		return f == (int) f ? String.valueOf((int) f) : String.format(Locale.ROOT, "%.1f", f);
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static int num(JsonObject o, String key) {
		return (int) numf(o, key);
	}

	private static float numf(JsonObject o, String key) {
		try {
			return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsFloat() : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static String name(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
