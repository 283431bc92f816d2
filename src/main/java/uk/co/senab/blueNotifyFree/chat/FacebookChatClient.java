/*
 * Keeps an access token and one connection object in a field that stays null until connect()
 * assigns it. connect() must therefore run before login() or sendMessage(), which both dereference
 * that field. disconnect() sets it back to null, so another connect() is needed before further
 * calls.
 */
package uk.co.senab.blueNotifyFree.chat;

import android.net.Uri;

import org.a.a.e_2;
import org.a.a.p;
import org.a.a.r;
import org.a.a.s;
import org.a.a.t;

public final class FacebookChatClient {

    s _xmppConnection = null;

    String accessToken = null;

    public FacebookChatClient(String accessToken) {
        this.accessToken = accessToken;
    }

    public final void sendMessage(String userId, String message) {
        _xmppConnection.i().a("-" + userId + "@chat.facebook.com").a(message);
    }

    public final void connect() throws t {
        r.c();
        r.e();

        // The connection uses host chat.facebook.com on port 5222, with "bks" passed as its final
        // setting.
        e_2 connStr = new e_2("chat.facebook.com", 5222);
        connStr.u();
        connStr.w();
        connStr.y();
        connStr.b("bks");

        p.a("X-FACEBOOK-PLATFORM", FacebookPlatformSaslMechanism.class);
        p.a("X-FACEBOOK-PLATFORM", 0);

        _xmppConnection = new s(connStr);
        _xmppConnection.u();
    }

    public final void login() {
        final String applicationId = "YOUR_FACEBOOK_APP_ID";

        // The token is URI-encoded with Uri.encode before it is passed to the connection.
        final String escapedToken = Uri.encode(accessToken);

        _xmppConnection.a(applicationId, escapedToken, "Application");
    }

    public final void disconnect() {
        if (_xmppConnection != null && _xmppConnection.g()) {
            _xmppConnection.l();
            _xmppConnection = null;
        }
    }
}
