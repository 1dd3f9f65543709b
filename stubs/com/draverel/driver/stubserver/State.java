// Stand-in for the driver API server's data: the in-memory state kept by StubServer (the real
// server is not reachable here). Classes whose fields carry the JSON names are sent with Gson as
// they are; transient fields are the server's own bookkeeping.
package com.draverel.driver.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class State {
    /** A driver whose wallet balance falls below this is suspended (code 117) until topped up. */
    public static long suspendBelow = -500;
    public static final String SUPPORT = "+924211112222";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final Random RND = new Random();

    public final Map<String, Driver> drivers = new LinkedHashMap<>();   // by phone key "92-3001234567"
    public final Map<String, Pin> pins = new HashMap<>();               // by phone key, "email:<id>", "simsim:<fnToken>"
    public final Map<String, Session> sessions = new LinkedHashMap<>(); // by custom token
    public final Map<String, Ride> rides = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();

    static String id() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 24; i++) b.append(Character.forDigit(RND.nextInt(16), 16));
        return b.toString();
    }

    static String iso(long ms) { return ISO.format(Instant.ofEpochMilli(ms)); }

    public static class Pin {
        String pin; long at = System.currentTimeMillis(); int tries;
        Driver driver; String email;
    }

    public static class Session { public Driver driver; public boolean revoked; }

    public static class Point {
        String name, address; Double lat, lng;
        Point(String name, double lat, double lng, String address) {
            this.name = name; this.lat = lat; this.lng = lng;
            this.address = address != null ? address : String.format(Locale.US, "%.5f, %.5f", lat, lng);
        }
    }

    public static class Doc {
        public String name, id = id(), category;
        public Map<String, String> properties = new LinkedHashMap<>();
        public String status = "processing", feedback = "";
        public List<String> files = new ArrayList<>();
    }

    public static class Vehicle {
        String id = id(), brand, model, year, licensePlate, color, category;
        @SerializedName("class") String vehicleClass;
        Boolean isActive = false, isVerified = false, isOptIn = false;
        String verifiedAt, rejectAt;
        List<Object> classOptions = new ArrayList<>();
        String status = "processing";
        List<String> feedback = new ArrayList<>();
        transient Map<String, Map<String, String>> docs = new LinkedHashMap<>(); // group -> side -> file id
    }

    public static class Fare {
        String _id = id(), currency = "PKR", currencyName = "Pakistani Rupee", createdAt, updatedAt;
        Integer base = 80;
        Double perKm = 25.0, perMin = 4.0, minimum = 150.0, actual, penalty = 0.0, peakFactor = 1.0, total, due;
        String driverEarning, riderOnline = "0", riderBalance = "0", riderCash, riderRemaining = "0";
    }

    public static class Ride {
        public String _id = id(), picURL, riderName, directPhone, companyPhone = SUPPORT, currentStatus = "Request";
        Double riderRating = 5.0, actualKm, actualMin, collectCash;
        Point pickupPoint, destinationPoint;
        Fare fare = new Fare();
        public Boolean isDispute = false;
        String peekFactor = "1.0";
        boolean isClose;
        String estimateDistance, estimateTime, estimateFare, createdAt, vehicleClassName;
        transient long created = System.currentTimeMillis(), offeredAt, acceptedAt, startedAt, endedAt;
        transient Driver driver;
        transient List<Driver> offered = new ArrayList<>();
        public transient List<double[]> track = new ArrayList<>();
        public transient List<String> tags = new ArrayList<>();
        public transient Integer rateByDriver, rateByRider;
        public transient String feedback, disputeTitle, disputeText, cancelReason;
        transient long earning;
    }

    public static class Txn {
        public String _id = id(), status = "Approved", category, user, ride, reason, createdAt, updatedAt;
        public long amount, fee;
        Map<String, Object> currency = StubServer.m("_id", "pkr", "type", "fiat", "name", "PKR", "precision", 0);
        Map<String, Object> depositMethod, withdrawalMethod, detail;
        transient boolean credit;
        transient long at = System.currentTimeMillis();
    }

    public static class Account {
        public String _id = id(), method;
        public Map<String, Object> data;
        @SerializedName("default") public boolean isDefault;
    }

    public static class Driver {
        public String id = id(), phoneCode, phoneNumber, telco, firstName = "", lastName = "", email = "", dob = "",
                gender = "", city = "", picURL, referralCode, suspendedAt, pushToken;
        public long created = System.currentTimeMillis(), updated = created, cancelSuspendedAt, lastBeat;
        public boolean emailVerified, trainingDone, available, blocked;
        public int mockTags;
        public Double lat, lng;
        public Driver referrer;
        public final List<Driver> referrals = new ArrayList<>();
        public final Map<String, Doc> docs = new LinkedHashMap<>();
        public final List<Vehicle> vehicles = new ArrayList<>();
        public final List<Txn> txns = new ArrayList<>();
        public final List<Account> accounts = new ArrayList<>();
        public final List<long[]> online = new ArrayList<>();
        public final List<Long> cancels = new ArrayList<>();

        public String phone() { return "+" + phoneCode + phoneNumber; }
        public String name() { return (firstName + " " + lastName).trim(); }
        public String docStatus(String name) { Doc d = docs.get(name); return d == null ? "notuploaded" : d.status; }
        public Vehicle vehicle() {
            for (Vehicle v : vehicles) if (v.isActive) return v;
            return vehicles.isEmpty() ? null : vehicles.get(vehicles.size() - 1);
        }
        public String vehicleStatus() { Vehicle v = vehicle(); return v == null ? "notuploaded" : v.status; }
        public boolean basicProfile() {
            return !firstName.isEmpty() && !lastName.isEmpty() && !dob.isEmpty() && !gender.isEmpty() && !city.isEmpty();
        }
        public boolean verified() {
            return basicProfile() && "verified".equals(docStatus("idcard")) && "verified".equals(docStatus("drivinglicense"))
                    && "verified".equals(vehicleStatus());
        }
        public long balance() {
            long b = 0;
            for (Txn t : txns) b += t.credit ? t.amount : -t.amount;
            return b;
        }
        long onlineMillis(long from, long to) {
            long sum = 0, now = System.currentTimeMillis();
            for (long[] s : online) {
                long a = Math.max(s[0], from), b = Math.min(s[1] == 0 ? now : s[1], to);
                if (b > a) sum += b - a;
            }
            return sum;
        }
    }
}
