// Stand-in for the ActionBar-fork support library's FragmentMapActivity: the fragment host for map
// screens. No map API is called by the app, so it is a FragmentActivity.
package android.support.v4.app;

public abstract class FragmentMapActivity extends FragmentActivity {
}
