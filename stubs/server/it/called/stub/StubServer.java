/*
 * Stands in for the servers the app talks to, none of which can be had here:
 * - the app's own backend (https://<host>/api/<version>/..., Retrofit's APIService and the OkHttp
 *   calls for feeds and uploads): sessions with a signed JWT, users, follows, search, contacts,
 *   channels, tabs, feeds, predictions, votes, comments, activity, one-touch polls, uploads;
 * - Bing image search (.../Image with Query and $skip), drawing from pictures served here;
 * - Twitter's OAuth request-token, authenticate and access-token steps and the REST 1.1 calls
 *   twitter4j makes for the app (verify credentials, show user, friends list), at Twitter's own
 *   paths /oauth/... and /1.1/...;
 * - the picture hosts: /images/<name>.png for the links written here, and /user/<uuid>,
 *   /prediction/<uuid>, /channel/<name> for the addresses the app builds itself.
 * State lives in memory, seeded from stubs/server/seed.json. Start it with start() (loopback, free
 * port) or run main([seed file] [port]) for a look by hand.
 */
package it.called.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** Seed file, relative to the project root (Maven's working directory for tests). */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static final Gson GSON = new Gson();
    private static final Pattern API_PATH = Pattern.compile("^/api/[^/]+/(.+)$");
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final String[] LEVELS = {"Rookie", "Guesser", "Forecaster", "Seer", "Oracle", "Prophet"};
    private static final String[] SETTINGS = {"PredictionsDueOneDayPrior", "PredictionsDueOnDueDate",
            "CommentsPostedOnMyPredictions", "CommentsPostedInReplyToMyComments", "PeopleIFollowMakePredictions",
            "PeopleIFollowCallIt", "OtherPeopleFollowMe", "OtherPeopleJoinCalledIt"};
    private static final int BING_PAGE = 8;
    private static final int MAX_USER_IMAGE_SIDE = 512;

    private final HttpServer mServer;
    private final String mBaseUrl;
    private final byte[] mKey = new byte[32];
    private final SecureRandom mRandom = new SecureRandom();
    private final StubImages mImages = new StubImages();

    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Prediction> mPredictions = new LinkedHashMap<>();
    private final Map<String, Poll> mPolls = new LinkedHashMap<>();
    private final Map<Long, TwitterAccount> mTwitter = new LinkedHashMap<>();
    private final List<Activity> mActivities = new ArrayList<>();
    private final Seed mSeed;
    /** Session id -> user uuid; a JWT names its session. */
    private final Map<String, String> mSessions = new HashMap<>();
    /** Twitter request token -> {callback, verifier, account id}; access token -> account id. */
    private final Map<String, String[]> mTwitterRequests = new HashMap<>();
    private final Map<String, Long> mTwitterAccess = new HashMap<>();
    private int mLastPredictionId;

    public StubServer(String seedPath, int port) throws IOException {
        try (Reader reader = new FileReader(seedPath)) {
            mSeed = GSON.fromJson(reader, Seed.class);
        }
        mRandom.nextBytes(mKey);
        loadSeed();
        // Serves plain HTTP on the loopback address only, while Twitter and Bing answer over HTTPS
        // to any host.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Starts on a free loopback port with the default seed. */
    public static StubServer start() throws IOException {
        return new StubServer(DEFAULT_SEED, 0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? args[0] : DEFAULT_SEED,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in running at " + server.getBaseUrl()
                + " (backend under /api/v1.0/, Bing at /Bing/Search/Image, Twitter at /oauth/ and /1.1/)");
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    // ---------------------------------------------------------------------------------- state

    private void loadSeed() {
        for (User user : mSeed.users) {
            for (String key : SETTINGS) {
                user.settings.putIfAbsent(key, true);
            }
            mUsers.put(user.uuid, user);
        }
        for (User user : mSeed.users) {
            for (String followee : user.follows) {
                addActivity(followee, "new_follower", user.uuid, null, user.created);
            }
        }
        for (Prediction prediction : mSeed.predictions) {
            prediction.id = ++mLastPredictionId;
            mPredictions.put(prediction.uuid, prediction);
            for (Comment comment : prediction.comments) {
                comment.uuid = UUID.randomUUID().toString();
                if (!comment.user.equals(prediction.user)) {
                    addActivity(prediction.user, "self_new_comment", comment.user, prediction.uuid, comment.created);
                }
            }
        }
        for (Poll poll : mSeed.polls) {
            mPolls.put(poll.uuid, poll);
        }
        for (TwitterAccount account : mSeed.twitter) {
            mTwitter.put(account.id, account);
        }
    }

    private void addActivity(String owner, String type, String otherUser, String prediction, String created) {
        Activity activity = new Activity();
        activity.owner = owner;
        activity.type = type;
        activity.otheruser = otherUser;
        activity.prediction = prediction;
        activity.created = created;
        mActivities.add(activity);
    }

    // -------------------------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) {
        try {
            StubRequest request = new StubRequest(exchange);
            synchronized (this) {
                if (request.path.startsWith("/images/")) {
                    image(request, request.path.substring("/images/".length()).replaceFirst("\\.png$", ""));
                } else if (request.path.matches("/(user|prediction|channel)/[^/]+")) {
                    // The picture addresses the app builds itself (CalledUtils, OneTouchPredictionUtils).
                    String[] parts = request.path.substring(1).split("/");
                    User user = parts[0].equals("user") ? mUsers.get(parts[1]) : null;
                    image(request, user != null ? userImageName(user) : parts[0] + "-" + parts[1]);
                } else if (request.path.startsWith("/oauth/") || request.path.startsWith("/1.1/")) {
                    twitter(request);
                } else if (request.path.endsWith("/Image")) {
                    bing(request);
                } else {
                    Matcher api = API_PATH.matcher(request.path);
                    if (api.matches()) {
                        request.segments = api.group(1).split("/");
                        backend(request);
                    } else {
                        error(request, 404, "Unknown path " + request.path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // The response had already started.
            }
        } finally {
            exchange.close();
        }
    }

    private void backend(StubRequest r) throws IOException {
        if (r.on("POST", "sessions")) {
            User user = userByEmail(r.param("email"));
            if (user == null || !user.password.equals(r.param("password"))) {
                error(r, 401, "Wrong email or password");
            } else {
                session(r, user);
            }
            return;
        }
        if (r.on("POST", "sessions/facebook")) {
            User user = userByEmail(r.param("email"));
            if (user == null || user.facebooktoken == null || !user.facebooktoken.equals(r.param("token"))) {
                error(r, 401, "Unknown Facebook account");
            } else {
                session(r, user);
            }
            return;
        }
        if (r.on("POST", "users/forgotpassword")) {
            if (userByEmail(r.param("email")) == null) {
                error(r, 404, "No account uses this email");
            } else {
                json(r, 200, obj("class", list("forgotpassword"),
                        "properties", obj("code", 200, "summary", "We sent you an email to reset your password")));
            }
            return;
        }
        User me = authenticate(r);
        if (me == null) {
            error(r, 401, "Sign in first");
            return;
        }
        if (!users(r, me) && !predictions(r, me) && !polls(r, me)) {
            error(r, 404, "Unknown call " + r.method + " " + String.join("/", r.segments));
        }
    }

    private boolean users(StubRequest r, User me) throws IOException {
        if (r.on("GET", "users/current")) {
            json(r, 200, user(me, me));
        } else if (r.on("PUT", "users/profile")) {
            String email = r.param("email");
            String username = r.param("username");
            User other = userByEmail(email);
            if (other != null && other != me) {
                error(r, 409, "This email is already used");
            } else if (mUsers.values().stream().anyMatch(u -> u != me && u.username.equalsIgnoreCase(username))) {
                error(r, 409, "This username is already taken");
            } else {
                me.name = blankTo(r.param("name"), me.name);
                me.email = blankTo(email, me.email);
                me.username = blankTo(username, me.username);
                json(r, 200, user(me, me));
            }
        } else if (r.on("PUT", "users/changepassword")) {
            // Passwords, like the Twitter token and secret below, are read from the body only.
            String newPassword = r.form.get("newpassword");
            if (!me.password.equals(r.form.get("oldpassword"))) {
                error(r, 401, "Old password is invalid");
            } else if (newPassword == null || newPassword.isEmpty()) {
                error(r, 400, "New password is empty");
            } else {
                me.password = newPassword;
                json(r, 200, user(me, me));
            }
        } else if (r.on("PUT", "users/settings")) {
            for (String key : SETTINGS) {
                for (Map.Entry<String, String> field : r.form.entrySet()) {
                    if (field.getKey().equalsIgnoreCase(key)) {
                        me.settings.put(key, Boolean.parseBoolean(field.getValue()));
                    }
                }
            }
            json(r, 200, user(me, me));
        } else if (r.on("PUT", "users/pushtoken")) {
            me.pushtoken = r.param("pushtoken");
            json(r, 200, user(me, me));
        } else if (r.on("POST", "users/*/push")) {
            json(r, 200, obj("class", list("push"), "properties",
                    obj("user", r.arg(0), "message", r.param("message"), "customdata", r.param("customdata"))));
        } else if (r.on("PUT", "users/twittertoken")) {
            me.twittertoken = r.form.get("twittertoken");
            me.twittersecret = r.form.get("twittersecret");
            Long account = mTwitterAccess.get(me.twittertoken);
            me.twitteruserid = account == null ? me.twitteruserid : String.valueOf(account);
            json(r, 200, user(me, me));
        } else if (r.on("PUT", "users/facebooktoken")) {
            me.facebooktoken = r.param("facebooktoken");
            json(r, 200, user(me, me));
        } else if (r.on("GET", "users/twitterfriends")) {
            TwitterAccount account = me.twittertoken == null ? null : mTwitter.get(mTwitterAccess.get(me.twittertoken));
            List<Long> friends = account == null ? Collections.emptyList() : account.friends;
            json(r, 200, userList(me, u -> u != me && u.twitteruserid != null && friends.contains(Long.valueOf(u.twitteruserid)), 1, 100));
        } else if (r.on("GET", "users/facebookfriends")) {
            json(r, 200, userList(me, u -> u != me && me.facebooktoken != null && u.facebookuserid != null, 1, 100));
        } else if (r.on("POST", "users/findcontacts")) {
            Set<String> hashes = new LinkedHashSet<>();
            for (String hash : String.valueOf(r.param("contacts")).split(",")) {
                hashes.add(hash.trim().toLowerCase(Locale.US));
            }
            json(r, 200, userList(me, u -> u != me && (hashes.contains(md5(u.email))
                    || hashes.contains(md5(u.email.toLowerCase(Locale.US)))), 1, 100));
        } else if (r.on("POST", "users/search")) {
            String query = String.valueOf(r.param("query")).trim().toLowerCase(Locale.US);
            json(r, 200, userList(me, u -> u != me && (u.name + " " + u.username + " " + u.email).toLowerCase(Locale.US).contains(query),
                    r.intParam("page", 1), r.intParam("per_page", 20)));
        } else if (r.on("POST", "users/uploads")) {
            byte[] file = r.files.get("file");
            int[] size = file == null ? null : StubImages.size(file);
            if (file == null) {
                error(r, 400, "No file");
            } else if (size == null ? file.length > 1 << 20 : size[0] > MAX_USER_IMAGE_SIDE || size[1] > MAX_USER_IMAGE_SIDE) {
                error(r, 413, "The image size can not exceed 512x512");
            } else {
                me.imageVersion++;
                mImages.put(userImageName(me), file);
                json(r, 200, user(me, me));
            }
        } else if (r.on("GET", "users/activity") || r.on("PUT", "users/activity")) {
            if (r.method.equals("PUT")) {
                mActivities.stream().filter(a -> a.owner.equals(me.uuid)).forEach(a -> a.unread = false);
            }
            json(r, 200, activities(me));
        } else if (r.on("GET", "users/mytabs")) {
            JsonArray tabs = new JsonArray();
            for (Tab tab : mSeed.tabs) {
                tabs.add(obj("class", list("tab"), "properties", obj("name", tab.name, "link", tab.link, "colour", tab.colour),
                        "rel", list("tab")));
            }
            json(r, 200, obj("class", list("tabs"), "properties", new JsonObject(), "entities", tabs));
        } else if (r.on("GET", "channels")) {
            json(r, 200, channels(me));
        } else if (r.on("POST", "users/interests")) {
            List<String> picked = new ArrayList<>();
            for (String name : String.valueOf(r.param("interests")).split(",")) {
                if (mSeed.channels.stream().anyMatch(c -> c.hashtag.equals(name.trim()))) {
                    picked.add(name.trim());
                }
            }
            // An empty value leaves the user with no channel, as a new account starts.
            if (picked.isEmpty() && !String.valueOf(r.param("interests")).trim().isEmpty()) {
                error(r, 400, "Pick at least one channel");
            } else {
                me.interests = picked;
                json(r, 200, channels(me));
            }
        } else if (r.on("GET", "users/*")) {
            User user = mUsers.get(r.arg(0));
            if (user == null) {
                error(r, 404, "No such user");
            } else {
                json(r, 200, user(user, me));
            }
        } else if (r.on("GET", "users/*/followers")) {
            String uuid = r.arg(0);
            json(r, 200, userList(me, u -> u.follows.contains(uuid), 1, 100));
        } else if (r.on("GET", "users/*/followees")) {
            User user = mUsers.get(r.arg(0));
            json(r, 200, userList(me, u -> user != null && user.follows.contains(u.uuid), 1, 100));
        } else if (r.on("POST", "users/*/followers")) {
            User user = mUsers.get(r.arg(0));
            if (user == null || user == me) {
                error(r, user == null ? 404 : 400, user == null ? "No such user" : "You can not follow yourself");
            } else {
                if (!me.follows.remove(user.uuid)) {
                    me.follows.add(user.uuid);
                    addActivity(user.uuid, "new_follower", me.uuid, null, now());
                }
                json(r, 200, user(me, me));
            }
        } else if (r.on("GET", "users/*/predictions")) {
            String uuid = r.arg(0);
            json(r, 200, predictionList(me, p -> p.user.equals(uuid), byNewest(), 1, 100));
        } else {
            return false;
        }
        return true;
    }

    private boolean predictions(StubRequest r, User me) throws IOException {
        Prediction prediction = r.segments.length > 1 && r.segments[0].equals("predictions")
                ? mPredictions.get(r.segments[1]) : null;
        if (r.on("GET", "feed/*")) {
            int page = r.intParam("page", 1);
            switch (r.arg(0)) {
                case "trending":
                    json(r, 200, predictionList(me, p -> true, Comparator.comparingInt(Prediction::score).reversed()
                            .thenComparing(byNewest()), page, 10));
                    break;
                case "following":
                    json(r, 200, predictionList(me, p -> p.user.equals(me.uuid) || me.follows.contains(p.user), byNewest(), page, 10));
                    break;
                case "channels":
                    json(r, 200, predictionList(me, p -> !Collections.disjoint(p.interests, me.interests), byNewest(), page, 10));
                    break;
                default:
                    error(r, 404, "No such feed");
            }
        } else if (r.on("POST", "predictions")) {
            String text = String.valueOf(r.param("prediction")).trim();
            if (text.isEmpty()) {
                error(r, 400, "The prediction is empty");
            } else {
                Prediction created = createPrediction(me, text, Arrays.asList(String.valueOf(r.param("interests")).split(",")),
                        r.param("date"), r.files.get("file"));
                created.sharedto = sharedTo(r);
                json(r, 201, prediction(created, me));
            }
        } else if (r.segments[0].equals("predictions") && r.segments.length > 1 && prediction == null) {
            error(r, 404, "No such prediction");
        } else if (r.on("GET", "predictions/*")) {
            json(r, 200, prediction(prediction, me));
        } else if (r.on("DELETE", "predictions/*")) {
            if (!prediction.user.equals(me.uuid)) {
                error(r, 403, "Only the author can delete a prediction");
            } else {
                mPredictions.remove(prediction.uuid);
                json(r, 200, obj("class", list("prediction"), "properties", obj("uuid", prediction.uuid, "deleted", true)));
            }
        } else if (r.on("POST", "predictions/*/reportabuse")) {
            prediction.reports.add(me.uuid);
            json(r, 200, obj("class", list("report"), "properties", obj("summary", "Thanks, we will look at it")));
        } else if (r.on("POST", "predictions/*/goodcall") || r.on("POST", "predictions/*/badcall")) {
            boolean good = r.segments[2].equals("goodcall");
            Set<String> mine = good ? prediction.goodcalls : prediction.badcalls;
            if (!mine.remove(me.uuid)) {
                mine.add(me.uuid);
                (good ? prediction.badcalls : prediction.goodcalls).remove(me.uuid);
            }
            json(r, 200, prediction(prediction, me));
        } else if (r.on("PUT", "predictions/*/calledit")) {
            if (!prediction.user.equals(me.uuid) || prediction.otpuuid != null) {
                error(r, 403, "Only the author can call a prediction");
            } else {
                prediction.calledit = true;
                prediction.calleditdate = now();
                JsonArray entities = new JsonArray();
                entities.add(prediction(prediction, me));
                json(r, 200, obj("class", list("predictions"), "properties", obj("total", 1), "entities", entities));
            }
        } else if (r.on("GET", "predictions/*/comments")) {
            JsonArray comments = new JsonArray();
            for (Comment comment : prediction.comments) {
                comments.add(comment(comment, prediction));
            }
            json(r, 200, obj("class", list("comments"), "properties", obj("total", comments.size()), "entities", comments,
                    "links", links(link(mBaseUrl + r.path, "self"))));
        } else if (r.on("POST", "predictions/*/comments")) {
            String text = String.valueOf(r.param("comment")).trim();
            if (text.isEmpty()) {
                error(r, 400, "The comment is empty");
                return true;
            }
            Comment comment = new Comment();
            comment.uuid = UUID.randomUUID().toString();
            comment.user = me.uuid;
            comment.comment = text;
            comment.created = now();
            Set<String> notified = new LinkedHashSet<>();
            for (Comment earlier : prediction.comments) {
                notified.add(earlier.user);
            }
            prediction.comments.add(comment);
            me.points += 2;
            if (!prediction.user.equals(me.uuid)) {
                addActivity(prediction.user, "self_new_comment", me.uuid, prediction.uuid, comment.created);
            }
            notified.remove(me.uuid);
            notified.remove(prediction.user);
            for (String other : notified) {
                addActivity(other, "other_new_comment", me.uuid, prediction.uuid, comment.created);
            }
            json(r, 201, comment(comment, prediction));
        } else {
            return false;
        }
        return true;
    }

    private boolean polls(StubRequest r, User me) throws IOException {
        if (r.on("GET", "feed2")) {
            List<Poll> open = mPolls.values().stream()
                    .filter(p -> "open".equals(p.status) && !p.votes.containsKey(me.uuid)).collect(Collectors.toList());
            int page = r.intParam("page", 1);
            JsonArray entities = new JsonArray();
            for (Poll poll : page(open, page, 10)) {
                entities.add(poll(poll));
            }
            json(r, 200, obj("class", list("predictions"), "properties", obj("total", open.size(), "page", page),
                    "entities", entities));
            return true;
        }
        Poll poll = r.segments.length > 1 && r.segments[0].equals("onetouchpredictions") ? mPolls.get(r.segments[1]) : null;
        if (r.segments[0].equals("onetouchpredictions") && poll == null) {
            error(r, 404, "No such poll");
        } else if (r.on("GET", "onetouchpredictions/*")) {
            json(r, 200, poll(poll));
        } else if (r.on("GET", "onetouchpredictions/*/results")) {
            JsonArray answers = new JsonArray();
            for (int i = 0; i < poll.answers.size(); i++) {
                final int index = i;
                long count = poll.votes.values().stream().filter(v -> v == index).count();
                answers.add(obj("name", "answer" + i, "answer", poll.answers.get(i),
                        "score", poll.votes.isEmpty() ? 0f : (float) count / poll.votes.size()));
            }
            json(r, 200, obj("class", list("onetouchpredictionresults"), "properties", obj("uuid", poll.uuid,
                    "myanswer", poll.votes.get(me.uuid), "question", poll.question, "category", poll.primary_channel,
                    "answers", answers)));
        } else if (r.on("POST", "onetouchpredictions/*/createcustom")) {
            int answer = poll.answers.indexOf(r.param("answer"));
            if (answer < 0) {
                error(r, 400, "Pick one of the answers");
            } else {
                poll.votes.put(me.uuid, answer);
                Prediction created = createPrediction(me, poll.question + " " + poll.answers.get(answer),
                        Collections.singletonList(poll.primary_channel), poll.date, r.files.get("file"));
                created.otpuuid = poll.uuid;
                created.sharedto = sharedTo(r);
                json(r, 201, prediction(created, me));
            }
        } else {
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------ backend answers

    private void session(StubRequest r, User user) throws IOException {
        String session = UUID.randomUUID().toString();
        mSessions.put(session, user.uuid);
        String head = base64(GSON.toJson(obj("alg", "HS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8));
        String body = base64(GSON.toJson(obj("sub", user.uuid, "sid", session, "iat", System.currentTimeMillis() / 1000))
                .getBytes(StandardCharsets.UTF_8));
        json(r, 200, obj("class", list("session"), "properties", obj("JWT", head + "." + body + "." + sign(head + "." + body),
                "session", session, "requiresusernameupdate", false)));
    }

    /** The user of a valid "Bearer <jwt>" whose session is still open, or null. */
    private User authenticate(StubRequest r) {
        String authorization = r.header("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String[] jwt = authorization.substring(7).trim().split("\\.");
        if (jwt.length != 3 || !sign(jwt[0] + "." + jwt[1]).equals(jwt[2])) {
            return null;
        }
        JsonObject claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8),
                JsonObject.class);
        String uuid = mSessions.get(claims.get("sid").getAsString());
        return uuid != null && uuid.equals(claims.get("sub").getAsString()) ? mUsers.get(uuid) : null;
    }

    private Prediction createPrediction(User me, String text, List<String> interests, String date, byte[] image) {
        Prediction prediction = new Prediction();
        prediction.uuid = UUID.randomUUID().toString();
        prediction.id = ++mLastPredictionId;
        prediction.user = me.uuid;
        int will = text.indexOf(" will ");
        prediction.thing = will > 0 ? text.substring(0, will) : "";
        prediction.prediction = will > 0 ? text.substring(will + 6) : text;
        prediction.created = now();
        prediction.date = date;
        for (String interest : interests) {
            if (!interest.trim().isEmpty()) {
                prediction.interests.add(interest.trim());
            }
        }
        if (image != null && image.length > 0) {
            mImages.put("prediction-" + prediction.uuid, image);
        }
        me.points += 10;
        mPredictions.put(prediction.uuid, prediction);
        return prediction;
    }

    /** The services named by a post's sharetofacebook and sharetotwitter fields (the first of each). */
    private static List<String> sharedTo(StubRequest r) {
        List<String> services = new ArrayList<>();
        for (String service : new String[]{"facebook", "twitter"}) {
            if (Boolean.parseBoolean(r.param("shareto" + service))) {
                services.add(service);
            }
        }
        return services;
    }

    private JsonObject user(User u, User viewer) {
        int level = 1 + u.points / 100;
        boolean self = u == viewer;
        JsonObject properties = obj("uuid", u.uuid, "email", u.email, "name", u.name, "firstname", u.firstname,
                "lastname", u.lastname, "username", u.username, "created", u.created, "points", u.points,
                "levelnumber", level, "levelname", LEVELS[Math.min(level, LEVELS.length) - 1], "levelprogress", u.points % 100,
                "verified", u.verified, "role", "user", "status", "active", "timezone", "UTC", "interests", u.interests,
                "followee", viewer != null && viewer.follows.contains(u.uuid),
                "follower", viewer != null && u.follows.contains(viewer.uuid),
                "twitteruserid", u.twitteruserid, "facebookuserid", u.facebookuserid,
                "settings", self ? u.settings : null, "pushtoken", self ? u.pushtoken : null,
                "twittertoken", self ? u.twittertoken : null, "twittersecret", self ? u.twittersecret : null,
                "facebooktoken", self ? u.facebooktoken : null);
        return obj("class", list("user"), "properties", properties,
                "links", links(link(image(userImageName(u)), "user", "image"),
                        link(mBaseUrl + "/api/v1.0/users/" + u.uuid, "self")), "rel", list("item"));
    }

    private JsonObject userList(User viewer, Predicate<User> filter, int page, int perPage) {
        List<User> found = mUsers.values().stream().filter(filter).collect(Collectors.toList());
        JsonArray entities = new JsonArray();
        for (User user : page(found, page, perPage)) {
            entities.add(user(user, viewer));
        }
        return obj("class", list("users"), "properties", obj("total", found.size(), "page", page), "entities", entities);
    }

    private JsonObject prediction(Prediction p, User viewer) {
        User owner = mUsers.get(p.user);
        JsonObject properties = obj("uuid", p.uuid, "id", String.valueOf(p.id), "user", p.user, "username", owner.username,
                "name", owner.name, "verified", owner.verified, "thing", p.thing, "prediction", p.prediction,
                "created", p.created, "date", p.date, "interests", p.interests,
                "goodcallscount", p.goodcalls.size(), "badcallscount", p.badcalls.size(), "commentscount", p.comments.size(),
                "usercalledgood", p.goodcalls.contains(viewer.uuid), "usercalledbad", p.badcalls.contains(viewer.uuid),
                "calledit", p.calledit, "calleditdate", p.calleditdate, "otpuuid", p.otpuuid, "rankingtotal", p.score(),
                "sharedto", p.sharedto);
        return obj("class", list("prediction"), "properties", properties,
                "links", links(link(mBaseUrl + "/api/v1.0/predictions/" + p.uuid, "self"),
                        link(image("prediction-" + p.uuid), "prediction", "image"),
                        link(image(userImageName(owner)), "user", "image")), "rel", list("item"));
    }

    private JsonObject predictionList(User viewer, Predicate<Prediction> filter, Comparator<Prediction> order, int page,
                                      int perPage) {
        List<Prediction> found = mPredictions.values().stream().filter(filter).sorted(order).collect(Collectors.toList());
        JsonArray entities = new JsonArray();
        for (Prediction prediction : page(found, page, perPage)) {
            entities.add(prediction(prediction, viewer));
        }
        return obj("class", list("predictions"), "properties", obj("total", found.size(), "page", page),
                "entities", entities);
    }

    private JsonObject comment(Comment c, Prediction p) {
        User author = mUsers.get(c.user);
        return obj("class", list("comment"), "properties", obj("uuid", c.uuid, "comment", c.comment, "created", c.created,
                "prediction", p.uuid, "user", c.user, "name", author.name, "username", author.username),
                "links", links(link(image(userImageName(author)), "user", "image")), "rel", list("item"));
    }

    /** A one-touch poll in the shape both OneTouchProperties and PredictionProperties read. */
    private JsonObject poll(Poll poll) {
        JsonObject properties = obj("uuid", poll.uuid, "question", poll.question, "prediction", poll.question,
                "colour", poll.colour, "primary_channel", poll.primary_channel, "interest_uuid", poll.primary_channel,
                "answeristhing", poll.answeristhing, "status", poll.status, "created", poll.created, "date", poll.date,
                "created_by_uuid", poll.created_by_uuid, "user", poll.created_by_uuid, "interests", list(poll.primary_channel));
        for (int i = 0; i < poll.answers.size(); i++) {
            properties.addProperty("answer" + i, poll.answers.get(i));
        }
        return obj("class", list("onetouchprediction"), "properties", properties,
                "links", links(link(image("poll-" + poll.uuid), "onetouchprediction", "image"),
                        link(mBaseUrl + "/api/v1.0/onetouchpredictions/" + poll.uuid, "self")), "rel", list("item"));
    }

    private JsonObject channels(User me) {
        JsonArray entities = new JsonArray();
        for (Channel channel : mSeed.channels) {
            entities.add(obj("class", list("channel"), "properties", obj("hashtag", channel.hashtag, "group", channel.group,
                    "colour", channel.colour, "selected", me.interests.contains(channel.hashtag))));
        }
        return obj("class", list("channels"), "properties", obj("groups", mSeed.groups), "entities", entities);
    }

    private JsonObject activities(User me) {
        List<Activity> mine = mActivities.stream().filter(a -> a.owner.equals(me.uuid))
                .sorted(Comparator.comparing((Activity a) -> a.created).reversed()).collect(Collectors.toList());
        JsonArray entities = new JsonArray();
        for (Activity a : mine) {
            User other = mUsers.get(a.otheruser);
            Prediction prediction = a.prediction == null ? null : mPredictions.get(a.prediction);
            Poll poll = prediction == null || prediction.otpuuid == null ? null : mPolls.get(prediction.otpuuid);
            JsonObject message = obj("prediction", prediction == null ? null : prediction.text(),
                    "otpquestion", poll == null ? null : poll.question, "otpuuid", poll == null ? null : poll.uuid);
            entities.add(obj("class", list("activity"), "properties", obj("type", a.type, "created", a.created,
                    "unread", a.unread, "otheruser", a.otheruser, "otherusername", other.name,
                    "otheruserusername", other.username, "prediction", a.prediction, "message", message)));
        }
        return obj("class", list("activities"), "properties", obj("unread", mine.stream().filter(a -> a.unread).count()),
                "entities", entities);
    }

    // ------------------------------------------------------------------- images, Bing, Twitter

    private void image(StubRequest r, String name) throws IOException {
        r.send(200, "image/png", mImages.get(StubRequest.decode(name), r.query.containsKey("thumb")));
    }

    /** Bing's image search: catalogue pictures whose name shares a word with the query come first. */
    private void bing(StubRequest r) throws IOException {
        // No account key is asked for here, whereas Bing's search API refuses requests without
        // one. $top is also ignored, so every page holds BING_PAGE results whatever size the
        // caller asks for.
        String query = String.valueOf(r.param("Query")).replace("'", " ").trim().toLowerCase(Locale.US);
        List<String> words = Arrays.asList(query.split("\\W+"));
        List<String> names = new ArrayList<>(mSeed.images);
        // Every catalogue name is returned, including those that share no word with the query; a
        // match only moves a name ahead, and the stable sort keeps seed order otherwise. Bing
        // returns only results it ranks as relevant.
        names.sort(Comparator.comparing(n -> Collections.disjoint(Arrays.asList(n.split(" ")), words)));
        int skip = Math.max(0, r.intParam("$skip", 0));
        JsonArray results = new JsonArray();
        for (String name : names.subList(Math.min(skip, names.size()), Math.min(skip + BING_PAGE, names.size()))) {
            String picture = "bing-" + name;
            results.add(obj("__metadata", obj("type", "ImageResult"), "Title", name, "MediaUrl", image(picture),
                    "SourceUrl", image(picture), "Width", "640", "Height", "400", "ContentType", "image/png",
                    "Thumbnail", obj("__metadata", obj("type", "Bing.Thumbnail"), "MediaUrl", image(picture) + "?thumb=1",
                            "ContentType", "image/png", "Width", "160", "Height", "100")));
        }
        String next = skip + BING_PAGE < names.size() ? mBaseUrl + r.path + "?Query=" + encode(r.param("Query"))
                + "&$skip=" + (skip + BING_PAGE) : null;
        json(r, 200, obj("d", obj("results", results, "__next", next)));
    }

    private void twitter(StubRequest r) throws IOException {
        // twitter4j sends oauth_callback and oauth_verifier as form fields, the rest in the header.
        Map<String, String> oauth = new HashMap<>(r.form);
        // Only the values are read: oauth_signature, the consumer key, the timestamp and the nonce
        // are never checked. Twitter rejects any call whose OAuth 1.0a signature does not verify.
        Matcher m = OAUTH_PARAM.matcher(String.valueOf(r.header("Authorization")));
        while (m.find()) {
            oauth.put(m.group(1), StubRequest.decode(m.group(2)));
        }
        String path = r.path.substring(1);
        if (path.equals("oauth/request_token")) {
            String token = "rt-" + UUID.randomUUID();
            mTwitterRequests.put(token, new String[]{oauth.get("oauth_callback"), null, null});
            // The token secret is random and never looked at again, whereas Twitter requires it to
            // sign the access-token call.
            form(r, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
        } else if (path.equals("oauth/authenticate") || path.equals("oauth/authorize")) {
            // The browser step: signs in the account named by screen_name, else the first one.
            String[] request = mTwitterRequests.get(r.param("oauth_token"));
            TwitterAccount account = mTwitter.values().stream()
                    .filter(a -> r.param("screen_name") == null || a.screen_name.equals(r.param("screen_name")))
                    .findFirst().orElse(null);
            if (request == null || account == null) {
                r.send(401, "text/plain", "Unknown request token or account".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // No sign-in or approval page is shown; the verifier is issued and the browser is
            // redirected at once. Twitter first has the user sign in and approve the app.
            request[1] = UUID.randomUUID().toString();
            request[2] = String.valueOf(account.id);
            // With "oob", Twitter shows the verifier as a PIN instead of redirecting; here the
            // redirect goes to /oauth/callback on this server.
            String callback = request[0] == null || request[0].equals("oob") ? mBaseUrl + "/oauth/callback" : request[0];
            r.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + r.param("oauth_token")
                    + "&oauth_verifier=" + request[1]);
        } else if (path.equals("oauth/access_token")) {
            String[] request = mTwitterRequests.remove(oauth.get("oauth_token"));
            if (request == null || request[1] == null || !request[1].equals(oauth.get("oauth_verifier"))) {
                twitterError(r, 401, 32, "Could not authenticate you.");
                return;
            }
            TwitterAccount account = mTwitter.get(Long.valueOf(request[2]));
            String token = account.id + "-" + UUID.randomUUID();
            mTwitterAccess.put(token, account.id);
            form(r, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + account.id
                    + "&screen_name=" + account.screen_name);
        } else {
            TwitterAccount me = mTwitter.get(mTwitterAccess.get(oauth.get("oauth_token")));
            if (me == null) {
                twitterError(r, 401, 89, "Invalid or expired token.");
            } else if (path.equals("1.1/account/verify_credentials.json")) {
                json(r, 200, twitterUser(me));
            } else if (path.equals("1.1/users/show.json")) {
                TwitterAccount account = mTwitter.values().stream().filter(a -> String.valueOf(a.id).equals(r.param("user_id"))
                        || a.screen_name.equalsIgnoreCase(String.valueOf(r.param("screen_name")))).findFirst().orElse(null);
                if (account == null) {
                    twitterError(r, 404, 50, "User not found.");
                } else {
                    json(r, 200, twitterUser(account));
                }
            } else if (path.equals("1.1/friends/list.json")) {
                // Only user_id is read, so a screen_name argument is ignored and the caller's own
                // friends are listed. All friends come back in one response with zero cursors,
                // while Twitter pages the list (20 by default) and sets next_cursor.
                TwitterAccount account = r.param("user_id") == null ? me : mTwitter.get(Long.valueOf(r.param("user_id")));
                JsonArray users = new JsonArray();
                for (Long id : account == null ? Collections.<Long>emptyList() : account.friends) {
                    users.add(twitterUser(mTwitter.get(id)));
                }
                json(r, 200, obj("users", users, "next_cursor", 0, "next_cursor_str", "0", "previous_cursor", 0,
                        "previous_cursor_str", "0"));
            } else {
                twitterError(r, 404, 34, "Sorry, that page does not exist.");
            }
        }
    }

    private JsonObject twitterUser(TwitterAccount a) {
        long followers = mTwitter.values().stream().filter(o -> o.friends.contains(a.id)).count();
        // Location, description, the status, favourite and listed counts, protected, verified,
        // lang and created_at are the same fixed values for every account; Twitter returns each
        // account's own.
        return obj("id", a.id, "id_str", String.valueOf(a.id), "name", a.name, "screen_name", a.screen_name,
                "location", "", "description", "", "protected", false, "verified", false, "followers_count", followers,
                "friends_count", a.friends.size(), "statuses_count", 0, "favourites_count", 0, "listed_count", 0,
                "created_at", "Mon Jan 04 09:30:00 +0000 2016", "lang", "en",
                // Twitter's profile picture addresses end in "_normal", which twitter4j swaps for the other sizes.
                "profile_image_url", image("twitter-" + a.id + "_normal"), "profile_image_url_https", image("twitter-" + a.id + "_normal"));
    }

    private void twitterError(StubRequest r, int status, int code, String message) throws IOException {
        json(r, status, obj("errors", list(obj("code", code, "message", message))));
    }

    // ------------------------------------------------------------------------------- helpers

    private String image(String name) {
        return mBaseUrl + "/images/" + encode(name).replace("+", "%20") + ".png";
    }

    private static String userImageName(User u) {
        return "user-" + u.uuid + (u.imageVersion > 0 ? "-" + u.imageVersion : "");
    }

    private User userByEmail(String email) {
        return mUsers.values().stream().filter(u -> u.email.equalsIgnoreCase(String.valueOf(email).trim()))
                .findFirst().orElse(null);
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mKey, "HmacSHA256"));
            return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(StubRequest r, int status, JsonElement body) throws IOException {
        r.send(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void form(StubRequest r, String body) throws IOException {
        r.send(200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The error shape ErrorResponse reads: properties with code and summary. */
    private static void error(StubRequest r, int status, String summary) throws IOException {
        json(r, status, obj("class", list("error"), "properties", obj("code", status, "summary", summary)));
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
            }
        }
        return object;
    }

    private static List<Object> list(Object... items) {
        return Arrays.asList(items);
    }

    private static JsonArray links(JsonObject... links) {
        JsonArray array = new JsonArray();
        for (JsonObject link : links) {
            array.add(link);
        }
        return array;
    }

    private static JsonObject link(String href, Object... rel) {
        return obj("rel", list(rel), "href", href);
    }

    private static <T> List<T> page(List<T> items, int page, int perPage) {
        int from = Math.max(0, (page - 1) * perPage);
        return from >= items.size() ? Collections.emptyList() : items.subList(from, Math.min(items.size(), from + perPage));
    }

    /** Newest first; of those made in the same second, the later made first. */
    private static Comparator<Prediction> byNewest() {
        return Comparator.comparing((Prediction p) -> p.created).thenComparingInt(p -> p.id).reversed();
    }

    private static String blankTo(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------- seed and state types

    private static class Seed {
        List<User> users;
        List<String> groups;
        List<Channel> channels;
        List<Tab> tabs;
        List<Prediction> predictions;
        List<Poll> polls;
        List<String> images;
        List<TwitterAccount> twitter;
    }

    private static class User {
        String uuid, email, password, name, firstname, lastname, username, created;
        String twitteruserid, facebookuserid, twittertoken, twittersecret, facebooktoken, pushtoken;
        int points, imageVersion;
        boolean verified;
        List<String> interests = new ArrayList<>();
        Set<String> follows = new LinkedHashSet<>();
        Map<String, Boolean> settings = new LinkedHashMap<>();
    }

    private static class Channel {
        String hashtag, group, colour;
    }

    private static class Tab {
        String name, link, colour;
    }

    private static class Prediction {
        String uuid, user, thing, prediction, created, date, otpuuid, calleditdate;
        int id;
        boolean calledit;
        List<String> interests = new ArrayList<>();
        Set<String> goodcalls = new LinkedHashSet<>(), badcalls = new LinkedHashSet<>(), reports = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
        /** The services the author shared it to when posting it. */
        List<String> sharedto = new ArrayList<>();

        int score() {
            return goodcalls.size() - badcalls.size() + comments.size();
        }

        String text() {
            return thing == null || thing.isEmpty() ? prediction : thing + " will " + prediction;
        }
    }

    private static class Comment {
        String uuid, user, comment, created;
    }

    private static class Poll {
        String uuid, question, colour, primary_channel, created, date, created_by_uuid, status = "open";
        boolean answeristhing;
        List<String> answers = new ArrayList<>();
        Map<String, Integer> votes = new LinkedHashMap<>();
    }

    private static class Activity {
        String owner, type, created, otheruser, prediction;
        boolean unread = true;
    }

    private static class TwitterAccount {
        long id;
        String screen_name, name;
        List<Long> friends = new ArrayList<>();
    }
}
