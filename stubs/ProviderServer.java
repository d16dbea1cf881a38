/*
 * Stand-in for the VoIP provider's server (.../switch5/API-JSON/*.php), which cannot be had here.
 * It serves the paths the app calls on 127.0.0.1, keeps accounts, vouchers, numbers (DIDs), block
 * lists, SMS and top-ups in memory, seeded from provider-data.txt, and checks the user name,
 * password and the request "key" that utils/Encrypkey computes. Start it with
 *   java stubs/ProviderServer.java 8091 [stubs/provider-data.txt]
 * and run the app with -Dswitch.server=http://127.0.0.1:8091.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProviderServer {

	static class Account {
		String password, number, language = "en";
		BigDecimal balance;
		boolean online;
		final List<Map<String, String>> dids = new ArrayList<>(), blocked = new ArrayList<>(), sms = new ArrayList<>();
	}

	String apiKey;
	BigDecimal smsCharge = BigDecimal.ZERO;
	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, BigDecimal> vouchers = new HashMap<>();
	final List<String> usedVouchers = new ArrayList<>();
	final List<String[]> countries = new ArrayList<>(), areas = new ArrayList<>(), topups = new ArrayList<>(),
			access = new ArrayList<>();
	final List<String> invites = new ArrayList<>();
	int nextNumber = 1000, nextBlockId = 1;
	HttpServer http;

	public ProviderServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "apikey": apiKey = f[1]; break;
			case "smscharge": smsCharge = new BigDecimal(f[1]); break;
			case "voucher": vouchers.put(f[1], new BigDecimal(f[2])); break;
			case "country": countries.add(f); break;
			case "area": areas.add(f); break;
			case "topup": topups.add(f); break;
			case "access": access.add(f); break;
			case "account":
				Account a = new Account();
				a.password = f[2];
				a.balance = new BigDecimal(f[3]);
				a.number = f[4];
				a.online = "1".equals(f[5]);
				accounts.put(f[1], a);
				break;
			default: throw new IOException("unknown line " + line);
			}
		}
	}

	/** Listens on 127.0.0.1 at the port (0 picks a free one) and returns the port. */
	public synchronized int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/switch5/API-JSON/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized BigDecimal balance(String user) {
		return accounts.get(user).balance;
	}

	public static void main(String[] args) throws IOException {
		ProviderServer server = new ProviderServer(args.length > 1 ? args[1] : "stubs/provider-data.txt");
		System.out.println("provider stand-in listening on http://127.0.0.1:" + server.start(Integer.parseInt(args[0])));
	}

	void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
		String reply;
		synchronized (this) {
			reply = answer(name, p);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == NOT_FOUND ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static final String NOT_FOUND = "no such path";

	/** The fields that the path's key is computed from, after the user name and password. */
	static String keyFields(String path, Map<String, String> p) {
		switch (path) {
		case "add_fund_voucher": return p.get("voucher");
		case "manage_user": return p.get("phone") + p.get("action");
		case "did_release": return p.get("did_number");
		case "mobiler_topup_details": case "mobile_topup": return p.get("number");
		case "send_sms": return p.get("to");
		default: return "";
		}
	}

	String answer(String path, Map<String, String> p) {
		Account a = accounts.get(p.get("username"));
		if (a == null || !a.password.equals(p.get("passwd")))
			return error("Invalid username or password.", path);
		if (!validKey(p.get("key"), p.get("username") + a.password + keyFields(path, p)))
			return error("Invalid key.", path);
		switch (path) {
		case "add_fund_voucher": return voucher(a, p.get("voucher"));
		case "blocked_list": return list(a.blocked);
		case "manage_user": return manageUser(a, p);
		case "did_countries_didww": return countries();
		case "did_areas_didww": return areas(p.get("countryID"));
		case "buy_did_didww": return buyDid(a, p.get("city_id"));
		case "did_history": return list(a.dids);
		case "forwarding_number": return forward(a, p.get("did_number"), p.get("number"));
		case "did_release": return release(a, p.get("did_number"));
		case "update_profile":
			a.language = p.get("language");
			return done("Language changed to " + a.language + ".");
		case "mobiler_topup_details": return topupOffers(a, p.get("number"));
		case "mobile_topup": return topup(a, p.get("number"), p.get("price"));
		case "referral_invite":
			invites.add(p.get("contact"));
			return done("Invitation sent to " + p.get("contact").split(",").length + " contact(s).");
		case "sms_history": return list(a.sms);
		case "send_sms": return sendSms(a, p.get("to"), p.get("message"));
		case "call-through-numbers-android": return accessNumbers();
		case "contact_check": return contactCheck(p.get("contacts"));
		default: return NOT_FOUND;
		}
	}

	boolean validKey(String key, String fields) {
		if (key == null || key.length() <= 32)
			return false;
		String rand = key.substring(32);
		return key.substring(0, 32).equals(md5(md5(apiKey + rand) + md5(fields + apiKey) + rand));
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String voucher(Account a, String pin) {
		if (!vouchers.containsKey(pin))
			return error("Invalid voucher PIN.", "");
		if (usedVouchers.contains(pin))
			return error("This voucher has already been used.", "");
		usedVouchers.add(pin);
		a.balance = a.balance.add(vouchers.get(pin));
		return done("Voucher redeemed. Your balance is " + a.balance + ".");
	}

	String manageUser(Account a, Map<String, String> p) {
		String number = p.get("phone");
		if ("Block".equals(p.get("action"))) {
			Map<String, String> entry = new LinkedHashMap<>();
			entry.put("name", p.get("name"));
			entry.put("number", number);
			entry.put("contactid", String.valueOf(nextBlockId++));
			a.blocked.add(entry);
			return done(number + " is blocked.");
		}
		if (!a.blocked.removeIf(e -> e.get("number").equals(number)))
			return error(number + " is not blocked.", "");
		return done(number + " is unblocked.");
	}

	String countries() {
		List<Map<String, String>> list = new ArrayList<>();
		for (String[] c : countries)
			list.add(row("CountryID", c[1], "CountryName", c[2], "Alpha2Code", c[3]));
		return list(list);
	}

	String areas(String countryId) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String[] c : areas) {
			if (c[1].equals(countryId))
				list.add(row("CityID", c[2], "CityName", c[3], "CityPrefix", c[4], "SetupCost", c[5], "MonthlyCost",
						c[6], "TotalCost", new BigDecimal(c[5]).add(new BigDecimal(c[6])).toString()));
		}
		return list.isEmpty() ? error("No areas for this country.", "") : list(list);
	}

	String buyDid(Account a, String cityId) {
		for (String[] area : areas) {
			if (!area[2].equals(cityId))
				continue;
			BigDecimal cost = new BigDecimal(area[5]).add(new BigDecimal(area[6]));
			if (a.balance.compareTo(cost) < 0)
				return error("Your balance is too low for this number.", "");
			a.balance = a.balance.subtract(cost);
			String[] country = countries.stream().filter(c -> c[1].equals(area[1])).findFirst().get();
			String number = area[1] + area[4] + (nextNumber++);
			a.dids.add(row("flag", country[3], "country", country[2], "did_1", number, "did_2", ""));
			return "{\"status\":\"success\",\"message\":" + quote("Number " + number + " is yours.") + "}";
		}
		return error("Unknown area.", "");
	}

	Map<String, String> did(Account a, String number) {
		for (Map<String, String> d : a.dids)
			if (d.get("did_1").equals(number))
				return d;
		return null;
	}

	String forward(Account a, String number, String to) {
		Map<String, String> d = did(a, number);
		if (d == null)
			return error("Unknown number.", "");
		d.put("did_2", to);
		return done(number + " now forwards to " + to + ".");
	}

	String release(Account a, String number) {
		Map<String, String> d = did(a, number);
		if (d == null)
			return error("Unknown number.", "");
		a.dids.remove(d);
		return done(number + " is released.");
	}

	String[] offerFor(String number) {
		for (String[] t : topups)
			if (number.startsWith(t[1]))
				return t;
		return null;
	}

	/** RechargeMobile's format: "...</div>number@operator@opid@currency@balance" "rateplan=" offers. */
	String topupOffers(Account a, String number) {
		String[] t = offerFor(number);
		if (t == null)
			return "ERROR==No top-up offers for this number.";
		return "<div>Top-up</div>" + number + "@" + t[2] + "@" + t[3] + "@" + t[4] + "@" + a.balance + "rateplan=" + t[5];
	}

	String topup(Account a, String number, String price) {
		String[] t = offerFor(number);
		if (t == null || !("#" + t[5]).contains("#" + price + "@"))
			return error("No such top-up offer.", "");
		BigDecimal cost = new BigDecimal(price);
		if (a.balance.compareTo(cost) < 0)
			return error("Your balance is too low for this top-up.", "");
		a.balance = a.balance.subtract(cost);
		return done(number + " topped up. Your balance is " + a.balance + ".");
	}

	String sendSms(Account a, String to, String message) {
		if (a.balance.compareTo(smsCharge) < 0)
			return error("Your balance is too low to send an SMS.", "");
		a.balance = a.balance.subtract(smsCharge);
		a.sms.add(row("Destnumber", to, "SentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
				"Charge", smsCharge.toString(), "Message", message));
		return done("SMS sent to " + to + ".");
	}

	/** VedioCategory's format: "#"-separated "name@@@@sub-name or NO@@@@field@@@@id". */
	String accessNumbers() {
		StringBuilder out = new StringBuilder();
		for (String[] n : access)
			out.append(n[1]).append("@@@@").append(n[2]).append("@@@@").append(n[3]).append("@@@@").append(n[4]).append('#');
		return out.toString();
	}

	String contactCheck(String contacts) {
		List<Map<String, String>> users = new ArrayList<>();
		for (String number : contacts.split(","))
			for (Account u : accounts.values())
				if (u.number.equals(number))
					users.add(row("number", number, "online", u.online ? "1" : "0"));
		return list(users);
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String list(List<Map<String, String>> rows) {
		StringBuilder out = new StringBuilder("{\"status\":\"success\",\"code\":\"1\",\"list\":[");
		for (Iterator<Map<String, String>> it = rows.iterator(); it.hasNext();) {
			out.append('{');
			for (Iterator<Map.Entry<String, String>> f = it.next().entrySet().iterator(); f.hasNext();) {
				Map.Entry<String, String> e = f.next();
				out.append(quote(e.getKey())).append(':').append(quote(e.getValue())).append(f.hasNext() ? "," : "");
			}
			out.append('}').append(it.hasNext() ? "," : "");
		}
		return out.append("]}").toString();
	}

	static String done(String message) {
		return "{\"status\":\"success\",\"code\":\"1\",\"message\":" + quote(message) + "}";
	}

	/** An error in the format the path's screen reads. */
	static String error(String message, String path) {
		if (path.equals("mobiler_topup_details"))
			return "ERROR==" + message;
		if (path.equals("call-through-numbers-android"))
			return message;
		return "{\"status\":\"error\",\"code\":\"0\",\"message\":" + quote(message) + "}";
	}
}
