// Stand-in for Firebase Authentication (a sign-in service): accounts are kept in memory.
// Results come as real Tasks, so their listeners run on the main thread as Firebase's do; failures
// carry Firebase's ERROR_... codes.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Accounts live in one in-memory map behind a single instance and are lost when the process ends;
 * e-mail format and password strength are never checked, unlike Firebase, which rejects a
 * malformed address or a password under six characters.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, FirebaseUser> accounts = new HashMap<>(); // by e-mail
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(this);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(emailInUse());
        }
        currentUser = new FirebaseUser(this);
        return link(currentUser, EmailAuthProvider.getCredential(email, password));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return Tasks.forException(userNotFound());
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        return Tasks.forResult(new SignInMethodQueryResult(accounts.containsKey(email)
                ? Collections.singletonList(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD)
                : Collections.<String>emptyList()));
    }

    /** No mail leaves this machine: an account that exists is answered with success. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        return accounts.containsKey(email) ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(userNotFound());
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (accounts.containsKey(credential.email)) {
            return Tasks.forException(emailInUse());
        }
        user.email = credential.email;
        user.password = credential.password;
        accounts.put(credential.email, user);
        return Tasks.forResult(new AuthResult(user));
    }

    private static Exception emailInUse() {
        return new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                "The email address is already in use by another account.");
    }

    private static Exception userNotFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier.");
    }
}
