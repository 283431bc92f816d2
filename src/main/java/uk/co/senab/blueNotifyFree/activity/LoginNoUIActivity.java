/*
 * Login screen with every behaviour inherited unchanged from LoginActivity.
 */
package uk.co.senab.blueNotifyFree.activity;

public final class LoginNoUIActivity extends LoginActivity {
}
