// Replacement for the app's server, used by the tests and the start command: its in-memory state.
package com.dorlador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Store {

    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    static final long DAY = 24L * 60 * 60 * 1000;

    static class Account {
        String uid, secretKey;
        String email = "", mobile = "", password = "";
        String firstName = "", lastName = "", imagePath = "", gender = "", dob = "";
        boolean emailVerified, mobileVerified;
        double balance;
        final Map<String, String> social = new HashMap<>();
        final Set<String> likes = new LinkedHashSet<>();
        final List<Entry> entries = new ArrayList<>();
        final List<Note> notes = new ArrayList<>();

        String social(String field) {
            return social.getOrDefault(field, "");
        }

        String fullName() {
            return (firstName + " " + lastName).trim();
        }
    }

    static class Order {
        int id, flag, amount, color, msgType, status;
        String orderId, fromUid, purpose;
        String comments = "", toName = "", toEmail = "", toMobile = "", code = "";
        boolean added;
        long created, paidAt;
    }

    /** A brand voucher bought with the balance. */
    static class Voucher {
        String orderUid, uid, brandUid, number, pin;
        int amount;
        long created, expiry;
    }

    /** A transaction row. */
    static class Entry {
        String reference, title, status;
        double amount;
        long time;
    }

    static class Note {
        String message;
        long time;
    }

    final JsonObject data;
    final long started = System.currentTimeMillis();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Voucher> vouchers = new ArrayList<>();
    final Map<String, String> pendingCodes = new HashMap<>();
    final Map<String, String> messages = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 10001, nextOrder = 1001, nextRedeem = 1, nextEntry = 1;

    Store(JsonObject data) {
        this.data = data;
        JsonObject demo = data.getAsJsonObject("demo_user");
        if (demo != null) {
            addUser(text(demo, "email"), text(demo, "mobile"), text(demo, "password"),
                    text(demo, "first_name"), text(demo, "last_name"), demo.get("balance").getAsDouble());
        }
    }

    Account addUser(String email, String mobile, String password, String firstName, String lastName, double balance) {
        Account a = newAccount();
        a.email = email(email);
        a.mobile = mobile(mobile);
        a.emailVerified = !a.email.isEmpty();
        a.mobileVerified = !a.mobile.isEmpty();
        a.password = password;
        a.firstName = firstName;
        a.lastName = lastName;
        a.balance = balance;
        return a;
    }

    Account newAccount() {
        Account a = new Account();
        a.uid = "U" + nextUser++;
        a.secretKey = hex(16);
        accounts.put(a.uid, a);
        return a;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (!email.isEmpty() && a.email.equals(email)) {
                return a;
            }
        }
        return null;
    }

    Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (!mobile.isEmpty() && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    Account bySocial(String field, String id) {
        for (Account a : accounts.values()) {
            if (!id.isEmpty() && a.social(field).equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** A new 4-digit code for an e-mail or mobile, "sent" by recording the message. */
    String sendCode(String address) {
        String code = digits(4);
        pendingCodes.put(address, code);
        if (address.contains("@")) {
            messages.put(address, "Your Dorlador verification code is " + code + ". It is valid for 15 minutes.");
        } else {
            messages.put(address, "Your verification code: " + code);
        }
        return code;
    }

    boolean takeCode(String address, String code) {
        String expected = pendingCodes.get(address);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        pendingCodes.remove(address);
        return true;
    }

    Order order(int id) {
        for (Order o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    Order newOrder(Account from) {
        Order o = new Order();
        o.id = nextOrder++;
        o.orderId = "ORD" + o.id + digits(4);
        o.fromUid = from.uid;
        o.created = System.currentTimeMillis();
        orders.add(o);
        return o;
    }

    boolean isRecipient(Account a, Order o) {
        return (!o.toEmail.isEmpty() && o.toEmail.equals(a.email))
                || (!o.toMobile.isEmpty() && o.toMobile.equals(a.mobile));
    }

    /** Marks an order paid and applies it: a purchase for oneself credits the buyer, a sent one becomes the recipient's voucher. */
    void pay(Order o, String via) {
        Account buyer = accounts.get(o.fromUid);
        o.status = 1;
        o.paidAt = System.currentTimeMillis();
        o.code = voucherCode();
        record(buyer, "Payment for order " + o.orderId + " by " + via, o.amount, "Successful");
        if (o.flag == 1) {
            o.added = true;
            buyer.balance += o.amount;
            record(buyer, rupees(o.amount) + " added to your wallet", o.amount, "Credited");
            note(buyer, rupees(o.amount) + " has been added to your wallet");
        }
    }

    List<Voucher> redeem(Account a, JsonObject brand, int amount, int quantity) {
        String orderUid = "RDM" + (100000 + nextRedeem++);
        long now = System.currentTimeMillis();
        List<Voucher> made = new ArrayList<>();
        for (int i = 0; i < quantity; i++) {
            Voucher v = new Voucher();
            v.orderUid = orderUid;
            v.uid = a.uid;
            v.brandUid = text(brand, "uid");
            v.amount = amount;
            v.number = (1 + random.nextInt(9)) + digits(15);
            v.pin = digits(6);
            v.created = now;
            v.expiry = now + validityDays() * DAY;
            vouchers.add(v);
            made.add(v);
        }
        return made;
    }

    void record(Account a, String title, double amount, String status) {
        Entry e = new Entry();
        e.reference = "TXN" + (50000000 + nextEntry++);
        e.title = title;
        e.amount = amount;
        e.status = status;
        e.time = System.currentTimeMillis();
        a.entries.add(0, e);
    }

    void note(Account a, String message) {
        Note n = new Note();
        n.message = message;
        n.time = System.currentTimeMillis();
        a.notes.add(0, n);
    }

    // Seed data lookups

    List<JsonObject> brands() {
        return list(data.getAsJsonArray("brands"));
    }

    JsonObject brand(String field, String value) {
        for (JsonObject b : brands()) {
            if (text(b, field).equals(value)) {
                return b;
            }
        }
        return null;
    }

    List<JsonObject> providers(String category) {
        return list(data.getAsJsonObject("service_providers").getAsJsonArray(category));
    }

    /** The service provider with this hash, with its category added as "category". */
    JsonObject provider(String hash) {
        for (String category : data.getAsJsonObject("service_providers").keySet()) {
            for (JsonObject p : providers(category)) {
                if (text(p, "hash").equals(hash)) {
                    JsonObject copy = p.deepCopy();
                    copy.addProperty("category", category);
                    return copy;
                }
            }
        }
        return null;
    }

    JsonObject region(String code) {
        for (JsonObject r : list(data.getAsJsonArray("regions"))) {
            if (text(r, "code").equals(code)) {
                return r;
            }
        }
        return null;
    }

    long validityDays() {
        return data.get("voucher_validity_days").getAsLong();
    }

    // Small helpers

    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> result = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    /** A member as text: "" when absent or null. */
    static String text(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String email(String raw) {
        return raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
    }

    /** The last ten digits of a phone number, or all of them when there are fewer. */
    static String mobile(String raw) {
        String d = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static String address(String raw) {
        return raw != null && raw.contains("@") ? email(raw) : mobile(raw);
    }

    static String rupees(double amount) {
        return "\u20b9" + (amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount));
    }

    static String date(long millis) {
        return DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    static String ago(long millis) {
        long minutes = Math.max(0, (System.currentTimeMillis() - millis) / 60000);
        if (minutes < 1) {
            return "Just now";
        } else if (minutes < 60) {
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        } else if (minutes < 24 * 60) {
            long hours = minutes / 60;
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        long days = minutes / (24 * 60);
        return days + (days == 1 ? " day ago" : " days ago");
    }

    String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    String hex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            s.append(String.format("%02x", random.nextInt(256)));
        }
        return s.toString();
    }

    private String voucherCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder s = new StringBuilder("DLR");
        for (int i = 0; i < 9; i++) {
            s.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return s.toString();
    }
}
