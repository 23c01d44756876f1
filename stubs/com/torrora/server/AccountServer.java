/*
 * Stand-in for the SDK's account server (a sign-in service, not rebuilt): one in-memory instance per
 * process, called directly by the SDK. It signs devices in as guests (the same account for the same
 * device id), mails 6-digit verification codes per (email, type) by logging them (tag
 * "AccountServer"), binds an email and password, changes the password, moves an account to a new
 * email and keeps role info. A refused request throws Failure with the server's code and message.
 * The init config's closeBdMailVerify is off unless the system property
 * accountServer.closeBdMailVerify is "true"; while it is on, codes are not checked.
 */
package com.torrora.server;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AccountServer {
    /** Code types: 2 = a code to the email being bound, 3 = a code to the email bound now. */
    public static final int CODE_BIND = 2;
    public static final int CODE_CURRENT_EMAIL = 3;

    public static final class Failure extends RuntimeException {
        public final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Account {
        final String uid;
        String token;
        String email;
        String password;

        Account(String uid) {
            this.uid = uid;
        }
    }

    private static final String TAG = "AccountServer";
    private static final AccountServer INSTANCE = new AccountServer();

    public static AccountServer get() {
        return INSTANCE;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextUid = 100001;

    private static boolean verifyClosed() {
        return Boolean.getBoolean("accountServer.closeBdMailVerify");
    }

    public synchronized Map<String, String> initConfig(String productCode) {
        if (productCode == null || productCode.isEmpty()) {
            throw new Failure(40000, "Unknown product");
        }
        return Collections.singletonMap("closeBdMailVerify", String.valueOf(verifyClosed()));
    }

    /** Signs a device in; a new device gets a new account. Every sign-in issues a new token. */
    public synchronized Map<String, String> guestLogin(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            throw new Failure(40002, "No device id");
        }
        Account account = byDevice.get(deviceId);
        if (account == null) {
            account = new Account(String.valueOf(nextUid++));
            byDevice.put(deviceId, account);
        }
        account.token = UUID.randomUUID().toString();
        Map<String, String> user = new HashMap<>();
        user.put("uid", account.uid);
        user.put("displayUid", "G" + account.uid);
        user.put("token", account.token);
        user.put("email", account.email == null ? "" : account.email);
        return user;
    }

    public synchronized void sendCode(String email, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email + "#" + type, code);
        Log.i(TAG, "mail to " + email + ": your verification code is " + code);
    }

    public synchronized void bindEmail(String token, String email, String code, String password) {
        Account account = signedIn(token);
        checkFree(account, email);
        checkCode(email, CODE_BIND, code);
        account.email = email;
        account.password = password;
        codes.remove(email + "#" + CODE_BIND);
    }

    public synchronized void changePassword(String token, String oldPassword, String newPassword) {
        Account account = signedIn(token);
        if (account.password == null) {
            throw new Failure(40044, "No email is bound to this account");
        }
        if (!account.password.equals(oldPassword)) {
            throw new Failure(40042, "The old password is wrong");
        }
        account.password = newPassword;
    }

    /** Checks that email is the account's own and that its code matches. */
    public synchronized void checkEmailCode(String token, String email, String code) {
        checkOwnEmail(token, email, code);
    }

    public synchronized void changeEmail(String token, String oldEmail, String oldCode, String newEmail, String newCode) {
        Account account = checkOwnEmail(token, oldEmail, oldCode);
        checkFree(account, newEmail);
        checkCode(newEmail, CODE_BIND, newCode);
        account.email = newEmail;
        codes.remove(oldEmail + "#" + CODE_CURRENT_EMAIL);
        codes.remove(newEmail + "#" + CODE_BIND);
    }

    public synchronized void submitRole(String accountId, Map<String, String> role) {
        roles.put(accountId + "#" + role.get("roleId"), new HashMap<>(role));
        Log.i(TAG, "role stored for account " + accountId + ": " + role);
    }

    private Account checkOwnEmail(String token, String email, String code) {
        Account account = signedIn(token);
        if (!email.equals(account.email)) {
            throw new Failure(40043, "This is not the email bound to your account");
        }
        checkCode(email, CODE_CURRENT_EMAIL, code);
        return account;
    }

    private Account signedIn(String token) {
        for (Account account : byDevice.values()) {
            if (account.token != null && account.token.equals(token)) {
                return account;
            }
        }
        throw new Failure(40001, "Please sign in first");
    }

    private void checkFree(Account account, String email) {
        for (Account other : byDevice.values()) {
            if (other != account && email.equals(other.email)) {
                throw new Failure(40045, "This email is bound to another account");
            }
        }
    }

    private void checkCode(String email, int type, String code) {
        if (verifyClosed()) {
            return;
        }
        String sent = codes.get(email + "#" + type);
        if (sent == null || !sent.equals(code)) {
            throw new Failure(40040, "The verification code is wrong or has expired");
        }
    }
}
