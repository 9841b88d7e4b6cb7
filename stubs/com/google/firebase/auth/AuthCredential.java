// Stand-in for Firebase Authentication (a sign-in service): accounts are kept in memory.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
