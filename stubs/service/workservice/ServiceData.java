// State of the work-report stand-in (see WorkReportServer): the seed data read from seed.txt plus
// what the app adds while the server runs (reports, photos, location records, clock-ins, passwords).
package workservice;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

final class ServiceData {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	record Company(String id, String name, String workTimeAm, String workTimePm, String uploadLocation,
			String uploadLocationTime, String update) {}

	record Department(String id, Company company, String name) {}

	static final class Person {
		final String account, employeeId, name, phone, level, active;
		final Department dept;
		String password;

		Person(String[] f, Department dept) {
			account = f[1];
			password = f[2];
			employeeId = f[3];
			name = f[4];
			phone = f[5];
			this.dept = dept;
			level = f[7];
			active = f[8];
		}

		boolean sameCompany(Person o) {
			return o != null && dept.company() == o.dept.company();
		}
	}

	record Notice(int id, String type, String companyId, String createTime, String title, String content,
			List<String> images) {}

	/** A work report (text set) or a location record (text null); image is a served path or null. */
	record Entry(long seq, Person who, String time, String lon, String lat, String address, String text, String image) {}

	final Map<String, Company> companies = new HashMap<>();
	final Map<String, Department> departments = new LinkedHashMap<>();
	final List<Person> people = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Entry> reports = new ArrayList<>();
	final List<Entry> places = new ArrayList<>();
	final Set<String> clockIns = new HashSet<>();
	/** Served bytes by path below /cgi-service/: "file/<name>" from the seed folder, "photo/<n>.jpg" uploaded. */
	final Map<String, byte[]> files = new HashMap<>();
	/** updateVersion, forceUpdate, served path of the package, updateContent. */
	String[] version;
	private final LocalDateTime started = LocalDateTime.now().withNano(0);
	private long seq;

	static ServiceData load(Path seed) throws IOException {
		ServiceData d = new ServiceData();
		Path dir = seed.toAbsolutePath().getParent();
		for (String line : Files.readAllLines(seed, UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			try {
				d.add(line.split("\\|", -1), dir);
			} catch (RuntimeException e) {
				throw new IOException(seed + ": bad record: " + line, e);
			}
		}
		return d;
	}

	private void add(String[] f, Path dir) throws IOException {
		switch (f[0]) {
		case "company" -> companies.put(f[1], new Company(f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
		case "department" -> departments.put(f[1], new Department(f[1], companies.get(f[2]), f[3]));
		case "person" -> people.add(new Person(f, Objects.requireNonNull(departments.get(f[6]), "department")));
		case "notice" -> notices.add(new Notice(Integer.parseInt(f[1]), f[2], f[3], time(f[4]), f[5],
				f[6].replace("\\n", "\n"), files(dir, f[7])));
		case "version" -> version = new String[] { f[1], f[2], files(dir, f[3]).get(0), f[4].replace("\\n", "\n") };
		case "report" -> reports.add(new Entry(seq++, known(f[1]), time(f[2]), f[3], f[4], f[5], f[6],
				f.length > 7 && !f[7].isBlank() ? files(dir, f[7]).get(0) : null));
		case "location" -> places.add(new Entry(seq++, known(f[1]), time(f[2]), f[3], f[4], f[5], null, null));
		default -> throw new IllegalArgumentException("unknown kind " + f[0]);
		}
	}

	private Person known(String employeeId) {
		return Objects.requireNonNull(person(employeeId), "person " + employeeId);
	}

	/** Reads the named files beside the seed file into the served files; answers their served paths. */
	private List<String> files(Path dir, String names) throws IOException {
		List<String> paths = new ArrayList<>();
		for (String name : names.trim().split("\\s+")) {
			if (name.isEmpty())
				continue;
			files.put("file/" + name, Files.readAllBytes(dir.resolve(name)));
			paths.add("file/" + name);
		}
		return paths;
	}

	/** "yyyy-MM-dd HH:mm:ss" as is, or "-N HH:mm:ss" on the day N days before the start. */
	private String time(String s) {
		if (!s.startsWith("-"))
			return LocalDateTime.parse(s, TIME).format(TIME);
		String[] dt = s.substring(1).trim().split("\\s+");
		LocalDateTime t = started.toLocalDate().minusDays(Long.parseLong(dt[0])).atTime(LocalTime.parse(dt[1]));
		if (t.isAfter(started)) {
			// still ahead today: moved into the minutes just before the start, later ones later
			t = started.minusSeconds(1 + (86400 - t.toLocalTime().toSecondOfDay()) / 60);
			if (t.isBefore(started.toLocalDate().atStartOfDay()))
				t = started.toLocalDate().atStartOfDay();
		}
		return t.format(TIME);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String today() {
		return LocalDate.now().toString();
	}

	Person person(String employeeId) {
		return people.stream().filter(p -> p.employeeId.equals(employeeId)).findFirst().orElse(null);
	}

	Person byAccount(String account) {
		return people.stream().filter(p -> p.account.equals(account)).findFirst().orElse(null);
	}

	/** People of u's company whose name holds the text (blank = everyone), by department then id. */
	List<Person> colleagues(Person u, String nameHas, boolean withSelf) {
		return people.stream().filter(p -> p.sameCompany(u) && (withSelf || p != u))
				.filter(p -> nameHas == null || nameHas.isBlank() || p.name.contains(nameHas.trim()))
				.sorted(Comparator.comparing((Person p) -> Integer.parseInt(p.dept.id()))
						.thenComparing(p -> Integer.parseInt(p.employeeId)))
				.toList();
	}

	/** Entries that pass the test, newest first (by time, then the later added). */
	static List<Entry> newest(List<Entry> entries, Predicate<Entry> test) {
		return entries.stream().filter(test)
				.sorted(Comparator.comparing(Entry::time).thenComparing(Entry::seq).reversed()).toList();
	}

	void addReport(Person who, String lon, String lat, String address, String text, byte[] photo) {
		String image = null;
		if (photo != null && photo.length > 0) {
			image = "photo/" + (files.keySet().stream().filter(k -> k.startsWith("photo/")).count() + 1) + ".jpg";
			files.put(image, photo);
		}
		reports.add(new Entry(seq++, who, now(), lon, lat, address, text, image));
	}

	void addPlace(Person who, String lon, String lat, String address) {
		places.add(new Entry(seq++, who, now(), lon, lat, address, null, null));
	}
}
