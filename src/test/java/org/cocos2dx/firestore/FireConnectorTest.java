/*
 * Drives FireConnector through the statics the scripts call. Each answer is checked by the script
 * text handed to the engine, as collected by Scripts. Stored data is checked by reading Firestore
 * documents directly. Before each test the activity is built, which creates the connector, and
 * Firebase is signed out, so every test starts with no user. The private helpers chain the usual
 * steps: an anonymous login, then a profile, then reading that profile back as JSON.
 */
package org.cocos2dx.firestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Scripts;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** FireConnector as AppActivity creates it; the scripts call its statics. */
@RunWith(RobolectricTestRunner.class)
public class FireConnectorTest {
    /**
     * Numbers the email addresses so each newEmail call returns an address this counter has not
     * given before.
     */
    private static int accounts = 0;
    private final Scripts scripts = new Scripts();

    @Before
    public void launch() {
        // Building the activity runs onCreate, which creates the FireConnector that the statics
        // below need.
        Robolectric.buildActivity(AppActivity.class).setup();
        FirebaseAuth.getInstance().signOut();
    }

    private static String newEmail() {
        return "player" + (++accounts) + "@example.com";
    }

    private void anonymousLogin() throws Exception {
        FireConnector.fireLogin();
        // With no user signed in, fireLogin ends with firstTimeContinue.
        scripts.await("fireStore.callBack.firstTimeContinue();");
    }

    private void newProfile() throws Exception {
        anonymousLogin();
        FireConnector.fireUserNew("Neo", "neo@example.com", "secret");
        // The userGet answer shows the profile has been written.
        scripts.await("fireStore.userGet()");
    }

    private JSONObject userSet() throws Exception {
        FireConnector.fireUserGet();
        String script = scripts.await("fireStore.userSet('");
        // Cuts off the prefix and the last three characters, "');", leaving only the JSON object.
        return new JSONObject(script.substring("fireStore.userSet('".length(), script.length() - 3));
    }

    private static DocumentSnapshot document(String collection, String id) {
        DocumentSnapshot[] document = new DocumentSnapshot[1];
        // The read is asynchronous; the listener stores the snapshot in a one-element array so the
        // lambda can set it.
        FirebaseFirestore.getInstance().collection(collection).document(id).get()
                .addOnSuccessListener(snapshot -> document[0] = snapshot);
        // Running the main looper delivers the result; if it has not arrived, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return document[0];
    }

    private static void put(String collection, String id, Object... fieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            data.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        // Merge keeps any fields of the document that are not written here.
        FirebaseFirestore.getInstance().collection(collection).document(id).set(data, SetOptions.merge());
    }

    @Test
    public void anonymousLoginThenUserGet() throws Exception {
        assertFalse(FireConnector.fireCheckLogin());
        anonymousLogin();
        assertTrue(FireConnector.fireCheckLogin());
        assertTrue(FireConnector.fireCheckAnonymous());
        String id = AppActivity.getId();
        // A second fireLogin with a user already signed in answers userGet and keeps the same id.
        FireConnector.fireLogin();
        scripts.await("fireStore.userGet();");
        assertEquals(id, AppActivity.getId());
    }

    @Test
    public void emailLoginCreatesRestoresAndFails() throws Exception {
        String email = newEmail();
        // An email with no account creates one and answers as a first login.
        FireConnector.fireEmailLogin(email, "secret");
        scripts.await("fireStore.callBack.firstTimeContinue();");
        assertFalse(FireConnector.fireCheckAnonymous());
        String id = AppActivity.getId();

        FirebaseAuth.getInstance().signOut();
        FireConnector.fireEmailLogin(email, "secret");
        scripts.await("fireStore.userGet();");
        assertEquals(id, AppActivity.getId());

        FirebaseAuth.getInstance().signOut();
        FireConnector.fireEmailLogin(email, "wrong");
        // Each failed call reports its error code through loginResponse instead of signing in.
        scripts.await("fireStore.loginResponse('ERROR_WRONG_PASSWORD');");
        FireConnector.fireEmailRestore(newEmail(), "secret");
        scripts.await("fireStore.loginResponse('ERROR_USER_NOT_FOUND');");
        FireConnector.createAccount(email, "other");
        scripts.await("fireStore.loginResponse('ERROR_EMAIL_ALREADY_IN_USE');");
        // None of the three failures leaves a user signed in.
        assertFalse(FireConnector.fireCheckLogin());
    }

    @Test
    public void emailLoginLinksAnAnonymousUser() throws Exception {
        anonymousLogin();
        String id = AppActivity.getId();
        // A login with a new email while anonymous links the email to the same user: the id stays
        // the same and the user is no longer anonymous.
        FireConnector.fireEmailLogin(newEmail(), "secret");
        scripts.await("fireStore.userGet();");
        assertFalse(FireConnector.fireCheckAnonymous());
        assertEquals(id, AppActivity.getId());

        String taken = newEmail();
        FireConnector.createAccount(taken, "secret");
        scripts.await("fireStore.callBack.firstTimeContinue();");
        FirebaseAuth.getInstance().signOut();
        anonymousLogin();
        FireConnector.fireEmailLogin(taken, "secret");
        // An email that already has its own account cannot be linked, so the anonymous user stays
        // and firstTime is answered.
        scripts.await("fireStore.callBack.firstTime();");
        assertTrue(FireConnector.fireCheckAnonymous());
    }

    @Test
    public void emailLinkIsForAnonymousUsersOnly() throws Exception {
        // Linking with no user signed in is refused with ERROR_USER_DISABLED.
        FireConnector.fireEmailLink(newEmail(), "secret");
        scripts.await("fireStore.loginResponse('ERROR_USER_DISABLED');");

        anonymousLogin();
        String email = newEmail();
        FireConnector.fireEmailLink(email, "secret");
        scripts.await("fireStore.userGet();");
        assertFalse(FireConnector.fireCheckAnonymous());
        assertEquals(email, document("users", AppActivity.getId()).getString("email"));

        // A user already linked to an email is refused in the same way.
        FireConnector.fireEmailLink(newEmail(), "secret");
        scripts.await("fireStore.loginResponse('ERROR_USER_DISABLED');");
    }

    @Test
    public void passwordUpdateAndReset() throws Exception {
        String email = newEmail();
        FireConnector.fireEmailLogin(email, "secret");
        scripts.await("fireStore.callBack.firstTimeContinue();");
        FireConnector.firePassUpdate(email, "changed");
        scripts.await("fireStore.userGet();");
        DocumentSnapshot user = document("users", AppActivity.getId());
        assertEquals(email, user.getString("email"));
        // The profile keeps the email but never a password.
        assertNull(user.get("password"));

        FireConnector.firePassReset(email);
        FireConnector.firePassReset(newEmail());
        // Reset sends no script; received() only runs the main looper so both reset results get
        // logged.
        scripts.received();
        // The first log entry is for the known address and the second is the failure for the
        // unused one.
        assertEquals("password reset send successfully:" + email, ShadowLog.getLogsForTag("firePassReset").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("firePassReset").get(1).msg.startsWith("password reset failed:"));
    }

    @Test
    public void profileIsCreatedAndRead() throws Exception {
        anonymousLogin();
        FireConnector.fireUserGet();
        scripts.await("fireStore.newUser();");
        // After the newUser answer fireCheckLogin is false, unlike right after anonymousLogin.
        assertFalse(FireConnector.fireCheckLogin());

        long before = System.currentTimeMillis();
        newProfile();
        JSONObject user = userSet();
        assertEquals("Neo", user.getString("name"));
        assertEquals(0, user.getInt("token"));
        assertEquals(1, user.getInt("rankPoint"));
        // win, lost, score and loginCount are all zero, checked in one sum.
        assertEquals(0, user.getInt("win") + user.getInt("lost") + user.getInt("score") + user.getInt("loginCount"));
        assertFalse(user.getBoolean("noAds"));
        assertEquals(0, user.getLong("battlePass"));
        assertTrue(user.getLong("playDate") >= before);
        assertTrue(user.getBoolean("isNew"));
        assertNull(document("users", AppActivity.getId()).get("password"));
    }

    @Test
    public void nameIsUpdated() throws Exception {
        newProfile();
        FireConnector.fireUserName("Trinity");
        scripts.await("fireStore.updateNameComplete();");
        assertEquals("Trinity", userSet().getString("name"));
    }

    @Test
    public void tokensAddUpAndLoginsCount() throws Exception {
        newProfile();
        FireConnector.fireTokenAdd(5, 0);
        JSONObject user = userSet();
        assertEquals(5, user.getInt("token"));
        // A second argument of 0 leaves isNew true.
        assertTrue(user.getBoolean("isNew"));
        FireConnector.fireTokenAdd(3, 4);
        user = userSet();
        // Tokens add up, 5 + 3 = 8, while loginCount takes the value given, 4, and isNew turns
        // false.
        assertEquals(8, user.getInt("token"));
        assertEquals(4, user.getInt("loginCount"));
        assertFalse(user.getBoolean("isNew"));
    }

    @Test
    public void scoreIsSetAndRankPointsRise() throws Exception {
        newProfile();
        FireConnector.fireUpdateScore(120, 3);
        FireConnector.fireUpdateScore(90, 2);
        JSONObject user = userSet();
        // score keeps the last value, 90, not the larger 120.
        assertEquals(90, user.getInt("score"));
        // rankPoint goes from 1 to 5 over the two calls; lastPlayCh below holds the last call's
        // second argument as a Long.
        assertEquals(5, user.getInt("rankPoint"));
        assertEquals(2L, document("users", AppActivity.getId()).get("lastPlayCh"));
    }

    @Test
    public void rankingsAreListed() throws Exception {
        put("acRank", "1", "name", "Ann", "score", 900, "ch", 2);
        put("acRank", "2", "name", "Bob", "score", 800, "ch", 5);
        put("vsRank", "1", "name", "Cid \"the\\kid\"", "rank", 7, "win", 30, "lost", 4);
        FireConnector.fireAcRankGet();
        // The expected script ends with "')" and has no semicolon.
        assertEquals("fireStore.acRankSet('[{\"name\":\"Ann\",\"score\":900,\"ch\":2},{\"name\":\"Bob\",\"score\":800,\"ch\":5}]')",
                scripts.await("fireStore.acRankSet("));
        FireConnector.fireVsRankGet();
        String script = scripts.await("fireStore.vsRankSet('");
        // Cuts the prefix and the closing "')", then undoes the doubled backslashes so the name's
        // quote and backslash survive parsing.
        JSONObject cid = new JSONArray(script.substring("fireStore.vsRankSet('".length(), script.length() - 2)
                .replace("\\\\", "\\")).getJSONObject(0); // the JS literal holds no other escapes
        assertEquals("Cid \"the\\kid\"", cid.getString("name"));
        // The entry holds exactly four fields: name, rank, win and lost.
        assertEquals("7 30 4 4", cid.getInt("rank") + " " + cid.getInt("win") + " " + cid.getInt("lost") + " " + cid.length());
    }

    @Test
    public void purchasesAreListedForThisUserOnly() throws Exception {
        anonymousLogin();
        FireConnector.firePurchaseNew("GPA.0001", "tok.100");
        FirebaseAuth.getInstance().signOut();
        anonymousLogin();
        long before = System.currentTimeMillis();
        FireConnector.firePurchaseNew("GPA.0002", "rm.ads");
        FireConnector.firePurchaseGet();
        String script = scripts.await("fireStore.purchaseSet(");
        // Cutting "[" and the last three characters, "]')", leaves one object, so the list must
        // hold exactly one purchase.
        JSONObject purchase = new JSONObject(script.substring("fireStore.purchaseSet('[".length(), script.length() - 3));
        assertEquals("rm.ads", purchase.getString("item"));
        assertTrue(purchase.getLong("date") >= before);
        // The purchase made by the earlier anonymous user does not appear for the new one.
        assertFalse(script, script.contains("tok.100"));
    }

    @Test
    public void versionComesAfterItsDelay() throws Exception {
        put("_setting", "master", "version", "1.0.7");
        FireConnector.fireGetVersion();
        // The version is not sent at once; it comes only after a second of main-looper time.
        assertFalse(scripts.received().toString().contains("setVersion"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scripts.await("fireStore.setVersion('1.0.7');");
    }

    @Test
    public void matchIsStartedDroppedAndWon() throws Exception {
        anonymousLogin();
        FireConnector.fireMatchStart("rival", 3, 5, 1, 2, 10);
        String script = scripts.await("fireStore.matchStartDone('");
        // The match id is the text between the quotes.
        String room = script.substring("fireStore.matchStartDone('".length(), script.length() - 2);
        DocumentSnapshot match = document("matchs", room);
        assertEquals(AppActivity.getId(), match.getString("p1"));
        assertEquals("rival", match.getString("p2"));
        assertEquals("", match.getString("win"));
        // A new match starts with an empty winner and no drop.
        assertFalse(match.getBoolean("drop"));

        FireConnector.fireMatchDrop(room);
        assertTrue(document("matchs", room).getBoolean("drop"));
        FireConnector.fireMatchWin(room);
        assertEquals(AppActivity.getId(), document("matchs", room).getString("win"));
        // date is a server timestamp, so it is read with an estimate while the write may still be
        // pending.
        assertNotEquals(null, document("matchs", room).getTimestamp("date", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE));
    }
}
