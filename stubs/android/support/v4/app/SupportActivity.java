// Stand-in for the ActionBar-fork support library's SupportActivity: the type fragments are attached
// to (FragmentActivity implements it).
package android.support.v4.app;

public interface SupportActivity {
}
