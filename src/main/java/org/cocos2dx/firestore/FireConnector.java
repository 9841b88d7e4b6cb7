/*
 * Bridges the JavaScript game layer to Firebase Auth and Cloud Firestore. Each public static
 * method starts an asynchronous auth or Firestore task, and its callback reports back by passing a
 * script string such as fireStore.userGet() to AppActivity.executeJS. Every static method relies
 * on the static fields the constructor fills, so an instance has to be built first, and the auth
 * methods cast the stored context to Activity. User-scoped reads and writes key the users document
 * by the current UID, so they need a signed-in user from fireLogin or the email flows; a
 * successful email sign-in usually ends in a JS userGet call.
 */
package org.cocos2dx.firestore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FireConnector{
    /**
     * Held statically so the static methods can reach it; the auth methods cast it to Activity so
     * their listeners are tied to that activity's lifecycle.
     */
    private static Context mContext;
    private static FirebaseAuth mAuth;
    private static FirebaseFirestore db;

    /**
     * Each construction overwrites the shared static fields, so the most recently passed context
     * is the one every later call uses.
     */
    public FireConnector(Context context) {
        mContext = context;
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
    }

    // Escapes text placed inside a single-quoted JS string literal
    private static String jsEscape(String text) {
        // Backslashes are doubled first; doing it later would double the backslashes just added
        // for quotes and line breaks. For example, a'b becomes a\'b and a\ becomes a\\.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Keyed by transaction ID with merge, so reporting the same ID twice rewrites one document
     * rather than adding a second.
     */
    public static void firePurchaseNew(String transactionID, String order) {
        Map<String, Object> data = new HashMap<>();
        data.put("user", mAuth.getCurrentUser().getUid());
        // The server fills this in on commit; until then readers see a pending value, which is why
        // firePurchaseGet reads dates with ESTIMATE.
        data.put("date", FieldValue.serverTimestamp());
        data.put("item", order);

        db.collection("purchases").document(transactionID)
                .set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("firePurchaseNew", "purchase successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("firePurchaseNew", "Error setting document");
                    }
                });
    }

    /**
     * Fetches every purchase whose user field equals the current UID and hands them to JS as a
     * JSON array text inside one quoted argument.
     */
    public static void firePurchaseGet(){
        db.collection("purchases").whereEqualTo("user", mAuth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<String> Result = new ArrayList<>();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // ESTIMATE yields a local estimate for a server timestamp that is still
                        // pending, so a purchase written moments ago still has a date; it is sent
                        // as epoch milliseconds.
                        String res = "{\"date\":"+
                                document.getTimestamp("date", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE).toDate().getTime()+
                                ",";
                        res += "\"item\":\""+document.getString("item")+"\"}";
                        Result.add(res);
                    }

                    // Entries are comma-joined inside brackets, then the whole JSON text is
                    // escaped for the single-quoted literal. With no purchases JS receives '[]';
                    // with two it receives '[{"date":…,"item":…},{…}]'.
                    AppActivity.executeJS("fireStore.purchaseSet('[" + jsEscape(TextUtils.join(",", Result)) + "]')");
                } else {
                    Log.d("firePurchaseGet", "Error getting documents: ", task.getException());
                }
            }
        });
    }

    public static void fireGetVersion(){
        // Reads the single settings document _setting/master, whose version field is forwarded to
        // JS.
        db.collection("_setting").document("master")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            final DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                // Task listeners registered without an executor run on the main
                                // thread, so this Handler posts to the main looper; the JS call
                                // fires 1000 ms after the read succeeds.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // String.valueOf turns an absent version field (null) into
                                        // the text "null" instead of throwing.
                                        AppActivity.executeJS("fireStore.setVersion('" + jsEscape(String.valueOf(document.getString("version"))) + "');");
                                    }
                                }, 1000);
                            } else {
                                // When the document is missing, JS receives no version call at
                                // all, unlike the failure branch below.
                                Log.d("fireGetVersion", "document missing");
                            }
                        } else {
                            Log.d("fireGetVersion", "Error getting document");
                            // On a failed read JS is given an empty version string.
                            AppActivity.executeJS("fireStore.setVersion('');");
                        }
                    }
                });
    }

    /**
     * True for any signed-in user, anonymous or email.
     */
    public static boolean fireCheckLogin(){
        if(mAuth.getCurrentUser() != null){
            return  true;
        } else {
            return  false;
        }
    }

    /**
     * False both when nobody is signed in and when the user signed in with a non-anonymous
     * credential.
     */
    public static boolean fireCheckAnonymous(){
        boolean result = false;
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            result = user.isAnonymous();
        }
        return result;
    }

    public static void fireLogin(){
        Log.d("fire signIn", "signIn anonymous start");
        // An anonymous sign-in is started only when there is no session; an existing session of
        // any kind goes straight to the JS user fetch.
        if(mAuth.getCurrentUser() == null){
            mAuth.signInAnonymously()
                    .addOnCompleteListener((Activity) mContext, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d("fire signIn", "signInAnonymously:success id:" + mAuth.getCurrentUser().getUid());
                                // A newly created anonymous account is routed to the JS first-time
                                // flow; on failure JS gets no callback, only a log line.
                                AppActivity.executeJS("fireStore.callBack.firstTimeContinue();");
                            } else {
                                Log.d("fire signIn", "signInAnonymously:failure", task.getException());
                            }
                        }
                    });
        } else {
            Log.d("fire signIn", "user already signIn");
            AppActivity.executeJS("fireStore.userGet();");
        }
    }

    /**
     * Rethrows the failed task's exception so the catch clauses can dispatch on its type, then
     * reports an error code to JS through loginResponse.
     */
    private static void fireLoginError(String step, Task task){
        try {
            // The three Firebase auth exception types caught below are distinct, so their order
            // does not matter, but the general Exception clause has to stay last.
            throw task.getException();
        } catch (FirebaseAuthInvalidUserException e){
            Log.d("fire signIn", step+":failure: invalid_user " + e.getErrorCode() + " " + e.getMessage());
            // Each of the three typed branches forwards the exception's own error code string to
            // JS unchanged.
            AppActivity.executeJS("fireStore.loginResponse('"+e.getErrorCode()+"');");
        } catch (FirebaseAuthInvalidCredentialsException e){
            Log.d("fire signIn", step+":failure: invalid_credential " + e.getErrorCode() + " " + e.getMessage());
            AppActivity.executeJS("fireStore.loginResponse('"+e.getErrorCode()+"');");
        } catch (FirebaseAuthUserCollisionException e){
            Log.d("fire signIn", step+":failure: user_collision " + e.getErrorCode() + " " + e.getMessage());
            AppActivity.executeJS("fireStore.loginResponse('"+e.getErrorCode()+"');");
        } catch (Exception e){
            // Any other exception type is reported to JS as ERROR_USER_NOT_FOUND regardless of its
            // real cause.
            Log.d("fire signIn", step+":failure: " + e.getMessage());
            AppActivity.executeJS("fireStore.loginResponse('ERROR_USER_NOT_FOUND');");
        }
    }

    /**
     * Attaches an email/password credential to the current anonymous account, so the UID and its
     * users document are kept; success records the email through firePassUpdate, which then
     * triggers the JS user fetch.
     */
    public static void fireEmailLink(String email, String pass) {
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            if (user.isAnonymous()) {
                AuthCredential credential = EmailAuthProvider.getCredential(email, pass);
                mAuth.getCurrentUser().linkWithCredential(credential)
                        .addOnCompleteListener((Activity) mContext, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // This user shadows the outer one and comes from the link
                                    // result.
                                    FirebaseUser user = task.getResult().getUser();
                                    Log.d("fireEmailLink", "linkWithCredential:success name:" + user.getDisplayName() + ", id:" + user.getUid());
                                    firePassUpdate(email,pass);
                                } else {
                                    // The JS error response is sent before the warning is logged.
                                    fireLoginError("linkWithCredential", task);
                                    Log.w("fireEmailLink", "linkWithCredential:failure", task.getException());
                                }
                            }
                        });
            } else {
                // Both a non-anonymous user and no user are reported to JS with the same
                // ERROR_USER_DISABLED code.
                Log.w("fireEmailLink", "is not anonymous");
                AppActivity.executeJS("fireStore.loginResponse('ERROR_USER_DISABLED');");
            }
        } else {
            Log.w("fireEmailLink", "invalid firebase user");
            AppActivity.executeJS("fireStore.loginResponse('ERROR_USER_DISABLED');");
        }
    }

    /**
     * Creates the email account and, on success, signs it in; success goes to the JS first-time
     * flow, and no email field is written to Firestore here.
     */
    public static void createAccount(String email, String password) {
        Log.d("fire createAccount", "createAccount:" + email);
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener((Activity) mContext, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("fire createAccount", "createUserWithEmail:success");
                            AppActivity.executeJS("fireStore.callBack.firstTimeContinue();");
                        } else {
                            fireLoginError("createUserWithEmail", task);
                        }
                    }
                });
    }

    /**
     * Signs into an existing email account, replacing whatever session was current; the email is
     * then written to that account's users document, which leads to a JS user fetch.
     */
    public static void fireEmailRestore(final String email, final String pass) {
        mAuth.signInWithEmailAndPassword(email, pass)
                .addOnCompleteListener((Activity) mContext, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            Log.d("fire signIn", "signInWithEmail:success name:" + user.getDisplayName() + ", id:" + user.getUid());
                            firePassUpdate(email,pass);
                        } else {
                            fireLoginError("signInWithEmail",task);
                        }
                    }
                });
    }

    /**
     * Picks one of three routes: link the credential to an anonymous user, keep an already
     * signed-in email user, or with no user decide between sign-in and account creation.
     */
    public static void fireEmailLogin(final String email, final String pass){
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            if (user.isAnonymous()) {
                AuthCredential credential = EmailAuthProvider.getCredential(email, pass);
                mAuth.getCurrentUser().linkWithCredential(credential)
                        .addOnCompleteListener((Activity) mContext, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    FirebaseUser user = task.getResult().getUser();
                                    Log.d("fire signIn", "linkWithCredential:success name:" + user.getDisplayName() + ", id:" + user.getUid());
                                    AppActivity.executeJS("fireStore.userGet();");
                                } else {
                                    // Unlike fireEmailLink, a failed link here sends JS to the
                                    // first-time flow instead of an error code.
                                    AppActivity.executeJS("fireStore.callBack.firstTime();");
                                    Log.w("fire signIn", "linkWithCredential:failure", task.getException());
                                }
                            }
                        });
            } else {
                // An existing non-anonymous session is kept as is; the email and password passed
                // in are ignored.
                Log.d("fire signIn", "Firebase already logged in! name:" + user.getDisplayName() + ", id:"+ user.getUid());
                AppActivity.executeJS("fireStore.userGet();");
            }
        } else {
            Log.d("fire signIn", "signIn:" + email);
            // This listener is registered without the activity, so it is not tied to the
            // activity's lifecycle.
            mAuth.fetchSignInMethodsForEmail(email).addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                @Override
                public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                    if (task.isSuccessful()) {
                        List<String> signInMethods = task.getResult().getSignInMethods();
                        // A non-empty method list means the address already has an account, so it
                        // is signed into; for example, a registered address returning ["password"]
                        // goes to fireEmailRestore, while an empty list creates a new account.
                        if(!signInMethods.isEmpty()){
                            fireEmailRestore(email,pass);
                        } else {
                            createAccount(email, pass);
                        }
                    } else {
                        fireLoginError("fetchSignIn",task);
                    }
                }
            });
        }
    }

    /**
     * Instance method, unlike the rest; requires a signed-in user.
     */
    public String getId(){
        return mAuth.getCurrentUser().getUid();
    }

    /**
     * Writes only the email field with merge, leaving the other profile fields untouched; success
     * triggers the JS user fetch, failure only logs.
     */
    public static void firePassUpdate(String mail, String pass) {
        Map<String, Object> data = new HashMap<>();
        data.put("email", mail);

        db.collection("users").document(mAuth.getCurrentUser().getUid())
                .set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("firePassUpdate", "password successfully updated!");
                        AppActivity.executeJS("fireStore.userGet();");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("firePassUpdate", "Error setting password");
                    }
                });
    }

    public static void firePassReset(final String email) {
        // The outcome is only logged; JS is not told whether the reset email was sent.
        mAuth.sendPasswordResetEmail(email).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("firePassReset", "password reset send successfully:" + email);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("firePassReset", "password reset failed:" + e.toString());
            }
        });
    }

    /**
     * Writes the default profile for the current UID; with merge, these fields overwrite any
     * existing values of the same name while other fields stay.
     */
    public static void fireUserNew(String name, String mail, String pass){
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("email", mail);
        data.put("startDate", FieldValue.serverTimestamp());
        data.put("playDate", FieldValue.serverTimestamp());
        data.put("noAds", false);
        // Epoch zero, so fireUserGet reports battlePass as 0 ms until it is set.
        data.put("battlePass", new Timestamp(new Date(0l)));
        data.put("os",  "Android");
        data.put("rankPoint", 1);
        data.put("token", 0);
        data.put("win", 0);
        data.put("lost", 0);
        data.put("drop", 0);
        data.put("score", 0);
        data.put("lastPlayCh", 0);
        // The device's default locale in its string form, such as en_US.
        data.put("country", Locale.getDefault().toString());
        data.put("loginCount", 0);
        data.put("isNew", true);

        db.collection("users").document(mAuth.getCurrentUser().getUid())
                .set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        AppActivity.executeJS("fireStore.userGet()");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("fireUserNew", "Error setting document");
                    }
                });
    }

    /**
     * Reads the current user's profile, converts both timestamp fields to epoch milliseconds and
     * sends the result to JS as one JSON text argument.
     */
    public static void fireUserGet(){

        db.collection("users").document(mAuth.getCurrentUser().getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            final DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                // Relies on playDate and battlePass both being present, as
                                // fireUserNew writes them; ESTIMATE covers a playDate that is
                                // still pending after a merge write.
                                Date playDate = document.getTimestamp("playDate", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE).toDate();
                                Date battleDate = document.getTimestamp("battlePass", DocumentSnapshot.ServerTimestampBehavior.ESTIMATE).toDate();
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put("name",         document.getString("name"));
                                    // Firestore integers arrive as Long; if a field is absent, get
                                    // returns null and JSONObject.put with a null value leaves
                                    // that key out of the JSON.
                                    data.put("token",        document.get("token"));
                                    data.put("rankPoint",    document.get("rankPoint"));
                                    data.put("win",          document.get("win"));
                                    data.put("lost",         document.get("lost"));
                                    data.put("score",        document.get("score"));
                                    data.put("playDate",     playDate.getTime());
                                    data.put("noAds",        document.get("noAds"));
                                    data.put("battlePass",   battleDate.getTime());
                                    data.put("loginCount",   document.get("loginCount"));
                                    data.put("isNew",        document.getBoolean("isNew"));
                                    // The JSON text is escaped for the single-quoted literal so
                                    // quotes inside names survive.
                                    AppActivity.executeJS("fireStore.userSet('" + jsEscape(data.toString()) + "');");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d("fireUserGet", "document missing");
                                // A signed-in user with no profile document is signed out before
                                // JS is told to create a new user; getInstance returns the same
                                // shared instance held in mAuth.
                                FirebaseAuth.getInstance().signOut();
                                AppActivity.executeJS("fireStore.newUser();");
                            }

                        } else {
                            // A failed read only logs; JS receives nothing.
                            Log.d("fireUserGet", "Error getting document");
                        }
                    }
                });
    }

    /**
     * Merges only the name field; JS is notified only on success.
     */
    public static void fireUserName(String name){
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);

        db.collection("users").document(mAuth.getCurrentUser().getUid())
                .set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("fireUserName", "User name successfully updated!");
                        AppActivity.executeJS("fireStore.updateNameComplete();");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("fireUserName", "Error setting document");
                    }
                });
    }

    public static void fireAcRankGet(){
        // Reads every document in acRank with no filter or ordering, so JS receives them in the
        // order Firestore returns them.
        db.collection("acRank").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<String> Result = new ArrayList<>();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // JSONObject.quote wraps and escapes the name; the numeric fields below
                        // are written bare via toString, so a Long 1200 appears as the JSON number
                        // 1200.
                        String res = "{\"name\":"+JSONObject.quote(document.getString("name"))+",";
                        res += "\"score\":"+document.get("score").toString()+",";
                        res += "\"ch\":"+document.get("ch").toString()+"}";
                        Result.add(res);
                    }

                    // Escaping happens twice on purpose: quote escapes for JSON, then jsEscape
                    // doubles those backslashes so they survive the JS string literal.
                    AppActivity.executeJS("fireStore.acRankSet('[" + jsEscape(TextUtils.join(",", Result)) + "]')");
                } else {
                    Log.d("fireAcRankGet", "Error getting documents: ", task.getException());
                }
            }
        });
    }

    public static void fireVsRankGet(){
        // Same pattern as fireAcRankGet, reading every document in vsRank and sending rank, win
        // and lost per entry.
        db.collection("vsRank").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<String> Result = new ArrayList<>();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        String res = "{\"name\":"+JSONObject.quote(document.getString("name"))+",";
                        res += "\"rank\":"+document.get("rank").toString()+",";
                        res += "\"win\":"+document.get("win").toString()+",";
                        res += "\"lost\":"+document.get("lost").toString()+"}";
                        Result.add(res);
                    }

                    AppActivity.executeJS("fireStore.vsRankSet('[" + jsEscape(TextUtils.join(",", Result)) + "]')");
                } else {
                    Log.d("fireVsRankGet", "Error getting documents: ", task.getException());
                }
            }
        });
    }

    /**
     * Adds add to token atomically on the server, so concurrent calls do not lose updates; a
     * negative add subtracts. playDate is refreshed on every call.
     */
    public static void fireTokenAdd(int add, int loginCount){
        Map<String, Object> data = new HashMap<>();
        data.put("token", FieldValue.increment(add));
        data.put("playDate", FieldValue.serverTimestamp());
        // A loginCount of 0 leaves loginCount and isNew untouched. For example, fireTokenAdd(5, 3)
        // adds 5 tokens, sets loginCount to 3 and isNew to false, while fireTokenAdd(-2, 0) only
        // removes 2 tokens and updates playDate.
        if(loginCount != 0){
            data.put("loginCount", loginCount);
            data.put("isNew", false);
        }

        db.collection("users").document(mAuth.getCurrentUser().getUid())
                .set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("fireTokenAdd", "Token successfully added!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("fireTokenAdd", "Error setting document");
                    }
                });
    }

    public static void fireUpdateScore(int score, int lastPlayCh){
        Map<String, Object> data = new HashMap<>();
        // score and lastPlayCh overwrite the stored values rather than adding to them.
        data.put("score"      , score);
        data.put("lastPlayCh" , lastPlayCh);
        // Each call raises rankPoint by 2 on the server, so a new user's starting 1 becomes 3
        // after one score update.
        data.put("rankPoint"  , FieldValue.increment(2));

        db.collection("users").document(mAuth.getCurrentUser().getUid())
                .set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("fireUpdateScore", "Score updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("fireUpdateScore", "Error setting document");
                    }
                });
    }

    public static void fireMatchStart(String p2, int p1Rank, int p2Rank, int p1Ch, int p2Ch, int point){
        Map<String, Object> data = new HashMap<>();
        data.put("p1",    mAuth.getCurrentUser().getUid() );
        data.put("p2",    p2 );
        data.put("p1Rank",p1Rank);
        data.put("p2Rank",p2Rank);
        data.put("p1Ch",p1Ch);
        data.put("p2Ch",p2Ch);
        data.put("point",point);
        data.put("date",    FieldValue.serverTimestamp() );
        // An empty win marks the match as undecided until fireMatchWin stores a UID.
        data.put("win",   "");
        data.put("drop",false);

        db.collection("matchs")
                .add(data)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d("fireMatchStart", "Document added with ID:" + documentReference.getId());
                        AppActivity.executeJS("fireStore.matchStartDone('"+documentReference.getId()+"')");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("fireMatchStart", "Error setting document");
                    }
                });
    }

    public static void fireMatchDrop(String roomID){
        Log.d("fireMatchDrop", "Room: "+roomID);
        Map<String, Object> data = new HashMap<>();
        data.put("drop",true);

        // No listeners are attached, so the outcome of this write is neither logged nor reported
        // to JS.
        db.collection("matchs").document(roomID).set(data, SetOptions.merge());
    }

    public static void fireMatchWin(String roomID){
        Map<String, Object> data = new HashMap<>();
        data.put("win",   mAuth.getCurrentUser().getUid() );

        // Records the current UID as the winner with merge, leaving the other match fields as they
        // are; like fireMatchDrop, the result is not observed.
        db.collection("matchs").document(roomID).set(data, SetOptions.merge());
    }
}
