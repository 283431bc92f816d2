// Stand-in for the ActionBar-fork support library's FragmentTransaction: a list of fragment
// operations that FragmentManager applies on commit, and reverses when popped off the back stack.
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTransaction {

	public static final int TRANSIT_FRAGMENT_OPEN = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;

	static final int ADD = 1, REPLACE = 2, REMOVE = 3, ATTACH = 4, DETACH = 5;

	static final class Op {
		int cmd;
		Fragment fragment;
		int id;
		ViewGroup container;
		String tag;
		final ArrayList<Fragment> removed = new ArrayList<>();
	}

	final FragmentManager manager;
	final ArrayList<Op> ops = new ArrayList<>();
	boolean addToBackStack;
	private boolean committed;

	FragmentTransaction(FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		return op(ADD, fragment, containerViewId, null, null);
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		return op(REPLACE, fragment, containerViewId, null, null);
	}

	public FragmentTransaction remove(Fragment fragment) {
		return op(REMOVE, fragment, fragment.id, null, null);
	}

	public FragmentTransaction addToBackStack(String name) {
		addToBackStack = true;
		return this;
	}

	/** Transitions are animations; the stand-in shows fragments without them. */
	public FragmentTransaction setTransition(int transit) {
		return this;
	}

	/** Applies the operations at once; returns the back-stack index, or -1 when not on the back stack. */
	public int commitAllowingStateLoss() {
		if (committed) {
			throw new IllegalStateException("commit already called");
		}
		committed = true;
		return ops.isEmpty() && !addToBackStack ? -1 : manager.execute(this);
	}

	FragmentTransaction add(Fragment fragment, String tag) {
		return op(ADD, fragment, 0, null, tag);
	}

	FragmentTransaction add(ViewGroup container, Fragment fragment, String tag) {
		return op(ADD, fragment, container.getId(), container, tag);
	}

	FragmentTransaction attach(Fragment fragment) {
		return op(ATTACH, fragment, fragment.id, null, null);
	}

	FragmentTransaction detach(Fragment fragment) {
		return op(DETACH, fragment, fragment.id, null, null);
	}

	private FragmentTransaction op(int cmd, Fragment fragment, int id, ViewGroup container, String tag) {
		Op op = new Op();
		op.cmd = cmd;
		op.fragment = fragment;
		op.id = id;
		op.container = container;
		op.tag = tag;
		ops.add(op);
		return this;
	}
}
