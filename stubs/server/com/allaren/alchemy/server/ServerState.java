// The stand-in API server (stubs/server, test code): its state, seeded from stubs/server/seed.json.
package com.allaren.alchemy.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Accounts with their current token, the SMS codes sent, categories and labels, each user's switches
 * and unread counts, stored uploads and the update tip. Everything starts from the seed file and
 * changes only through the endpoints.
 */
public class ServerState {

    /** One registered phone number. */
    public static class Account {
        public String uid;
        public String areaCode;
        public String phone;
        public String password;
        public String nick;
        public String profile;
        public String imgUrl;
        /** 0 until the profile step (user/setRegisterInfo) is done, then 1. */
        public int accountState;
        public long createTime;
        public long actionTime;
        /** The one valid token; a new login replaces it, logoff clears it. */
        public String token;
        public final Map<Integer, JSONObject> switches = new LinkedHashMap<>();
        public final List<Integer> followedLabels = new ArrayList<>();
        public int upUnreadCount;
        public int commentsUnreadCount;
        public int postUnreadCount;
    }

    /** A file stored by upload/uploadAvatar, served back under files/. */
    public static class StoredFile {
        public final String name;
        public final String contentType;
        public final File file;

        StoredFile(String name, String contentType, File file) {
            this.name = name;
            this.contentType = contentType;
            this.file = file;
        }
    }

    private final SecureRandom random = new SecureRandom();

    public final Map<String, Account> accountsByUid = new LinkedHashMap<>();
    /** Codes sent by sms/sendAuthCode, keyed by areaCode + phone. */
    private final Map<String, String> authCodes = new HashMap<>();
    public final JSONArray categories;
    public final JSONArray labels;
    public final int headlinePosition;
    private final JSONArray defaultSwitches;
    public final JSONObject updateTip;
    public final String minVersion;
    public final Map<String, StoredFile> files = new HashMap<>();
    public final File uploadDir;
    private int nextUid;
    private int nextFile = 1;

    ServerState(JSONObject seed) throws IOException {
        minVersion = seed.getString("minVersion");
        categories = seed.getJSONArray("categories");
        labels = seed.getJSONArray("labels");
        headlinePosition = seed.getIntValue("headlinePosition");
        defaultSwitches = seed.getJSONArray("switches");
        updateTip = seed.getJSONObject("updateTip");
        JSONObject followed = seed.getJSONObject("followedLabels");
        JSONObject unread = seed.getJSONObject("unread");
        int maxUid = 10000;
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            Account account = newAccount(u.getString("uid"), u.getString("areaCode"), u.getString("phone"),
                    u.getString("password"), u.getLongValue("createTime"));
            account.nick = u.getString("nick");
            account.profile = u.getString("profile");
            account.imgUrl = u.getString("imgUrl");
            account.accountState = u.getIntValue("accountState");
            if (followed != null && followed.containsKey(account.uid)) {
                account.followedLabels.addAll(followed.getJSONArray(account.uid).toJavaList(Integer.class));
            }
            if (unread != null && unread.containsKey(account.uid)) {
                JSONObject counts = unread.getJSONObject(account.uid);
                account.upUnreadCount = counts.getIntValue("upUnreadCount");
                account.commentsUnreadCount = counts.getIntValue("commentsUnreadCount");
                account.postUnreadCount = counts.getIntValue("postUnreadCount");
            }
            maxUid = Math.max(maxUid, Integer.parseInt(account.uid));
        }
        nextUid = maxUid + 1;
        uploadDir = Files.createTempDirectory("alchemy-server-uploads").toFile();
        uploadDir.deleteOnExit();
    }

    static ServerState load(File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        return new ServerState(JSON.parseObject(text));
    }

    private Account newAccount(String uid, String areaCode, String phone, String password, long createTime) {
        Account account = new Account();
        account.uid = uid;
        account.areaCode = areaCode;
        account.phone = phone;
        account.password = password;
        account.createTime = createTime;
        account.actionTime = createTime;
        for (Object o : defaultSwitches) {
            JSONObject s = (JSONObject) o;
            JSONObject copy = new JSONObject();
            copy.put("id", s.getIntValue("id"));
            copy.put("on", s.getBooleanValue("on"));
            copy.put("updateTime", createTime);
            account.switches.put(s.getIntValue("id"), copy);
        }
        accountsByUid.put(uid, account);
        return account;
    }

    public Account register(String areaCode, String phone, String password) {
        Account account = newAccount(String.valueOf(nextUid++), normalizeArea(areaCode), phone, password, System.currentTimeMillis());
        account.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        account.profile = "";
        account.accountState = 0;
        return account;
    }

    public Account accountByPhone(String areaCode, String phone) {
        for (Account account : accountsByUid.values()) {
            if (account.phone.equals(phone) && account.areaCode.equals(normalizeArea(areaCode))) {
                return account;
            }
        }
        return null;
    }

    public Account accountByToken(String token) {
        for (Account account : accountsByUid.values()) {
            if (token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    /** Starts a session: a fresh token that makes the previous one stale. */
    public String newToken(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.actionTime = System.currentTimeMillis();
        return account.token;
    }

    /** Sends (records) a new six-digit code for the phone; it replaces any earlier one. */
    public String sendAuthCode(String areaCode, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        authCodes.put(normalizeArea(areaCode) + phone, code);
        return code;
    }

    public String lastAuthCode(String areaCode, String phone) {
        return authCodes.get(normalizeArea(areaCode) + phone);
    }

    /** Checks and uses up the code sent to the phone; a code works once. */
    public void consumeAuthCode(String areaCode, String phone, String code) {
        String key = normalizeArea(areaCode) + phone;
        String sent = authCodes.get(key);
        if (sent == null || !sent.equals(code)) {
            throw new ApiError(ApiError.WRONG_AUTH_CODE, "验证码错误");
        }
        authCodes.remove(key);
    }

    private static String normalizeArea(String areaCode) {
        if (areaCode == null || areaCode.isEmpty()) {
            return "+86";
        }
        return areaCode.startsWith("+") ? areaCode : "+" + areaCode;
    }

    public StoredFile store(String originalName, String contentType, byte[] content) throws IOException {
        String safe = originalName == null ? "file" : originalName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (nextFile++) + "-" + safe;
        File file = new File(uploadDir, name);
        Files.write(file.toPath(), content);
        file.deleteOnExit();
        String type = java.net.URLConnection.guessContentTypeFromName(safe);
        StoredFile stored = new StoredFile(name, type != null ? type : contentType, file);
        files.put(name, stored);
        return stored;
    }

    public JSONObject label(int id) {
        for (Object o : labels) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The user as the app's User model reads it; the password never leaves the server. */
    public JSONObject userJson(Account account) {
        JSONObject user = new JSONObject();
        user.put("uid", account.uid);
        user.put("areaCode", account.areaCode);
        user.put("phone", account.phone);
        user.put("nick", account.nick);
        user.put("profile", account.profile);
        user.put("imgUrl", account.imgUrl);
        user.put("accountState", account.accountState);
        user.put("createTime", account.createTime);
        user.put("actionTime", account.actionTime);
        user.put("followCoinCount", countFollowedCoins(account));
        return user;
    }

    private int countFollowedCoins(Account account) {
        int count = 0;
        for (int id : account.followedLabels) {
            JSONObject label = label(id);
            if (label != null && label.getIntValue("type") == 1) {
                count++;
            }
        }
        return count;
    }
}
