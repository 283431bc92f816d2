// Stand-in for the ActionBar-fork support library's FragmentManager: keeps an activity's fragments,
// applies transactions at once, moves each fragment through its lifecycle with the activity's, and
// keeps the back stack.
package android.support.v4.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {

	static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

	final FragmentActivity activity;
	final ArrayList<Fragment> active = new ArrayList<>();
	final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
	int state = INITIALIZING;
	Bundle restored; // fragment states saved by the activity's previous instance
	private int nextIndex = 1;

	FragmentManager(FragmentActivity activity) {
		this.activity = activity;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	public Fragment findFragmentById(int id) {
		for (int i = active.size() - 1; i >= 0; i--) {
			Fragment f = active.get(i);
			if (f.added && f.id == id) {
				return f;
			}
		}
		return null;
	}

	public Fragment findFragmentByTag(String tag) {
		if (tag == null) {
			return null;
		}
		for (int i = active.size() - 1; i >= 0; i--) {
			Fragment f = active.get(i);
			if (tag.equals(f.tag) && (f.added || f.detached)) {
				return f;
			}
		}
		return null;
	}

	public boolean popBackStackImmediate() {
		if (backStack.isEmpty()) {
			return false;
		}
		reverse(backStack.remove(backStack.size() - 1));
		return true;
	}

	/** Pops entries until the one with the given index is popped too. */
	void popBackStackTo(int index) {
		while (backStack.size() > index) {
			popBackStackImmediate();
		}
	}

	Fragment findFragmentByIndex(int index) {
		for (Fragment f : active) {
			if (f.index == index) {
				return f;
			}
		}
		return null;
	}

	ArrayList<Fragment> added() {
		ArrayList<Fragment> list = new ArrayList<>();
		for (Fragment f : active) {
			if (f.added) {
				list.add(f);
			}
		}
		return list;
	}

	int execute(FragmentTransaction tx) {
		ArrayList<Fragment> touched = new ArrayList<>();
		for (FragmentTransaction.Op op : tx.ops) {
			switch (op.cmd) {
			case FragmentTransaction.REPLACE:
				for (Fragment old : added()) {
					if (old.id == op.id && old != op.fragment) {
						remove(old);
						op.removed.add(old);
						touched.add(old);
					}
				}
				add(op);
				break;
			case FragmentTransaction.ADD:
			case FragmentTransaction.ATTACH:
				add(op);
				break;
			case FragmentTransaction.REMOVE:
				remove(op.fragment);
				break;
			case FragmentTransaction.DETACH:
				op.fragment.added = false;
				op.fragment.detached = true;
				break;
			}
			touched.add(op.fragment);
		}
		int index = -1;
		if (tx.addToBackStack) {
			index = backStack.size();
			backStack.add(tx);
			for (Fragment f : touched) {
				f.backStackNesting++;
			}
		}
		for (Fragment f : touched) {
			update(f, state);
		}
		return index;
	}

	private void reverse(FragmentTransaction tx) {
		ArrayList<Fragment> touched = new ArrayList<>();
		for (int i = tx.ops.size() - 1; i >= 0; i--) {
			FragmentTransaction.Op op = tx.ops.get(i);
			switch (op.cmd) {
			case FragmentTransaction.REPLACE:
				remove(op.fragment);
				for (Fragment old : op.removed) {
					old.added = true;
					old.removing = false;
					touched.add(old);
				}
				break;
			case FragmentTransaction.ADD:
				remove(op.fragment);
				break;
			case FragmentTransaction.REMOVE:
				op.fragment.added = true;
				op.fragment.removing = false;
				if (!active.contains(op.fragment)) {
					active.add(op.fragment);
				}
				break;
			}
			touched.add(op.fragment);
		}
		for (Fragment f : touched) {
			f.backStackNesting--;
		}
		for (Fragment f : touched) {
			update(f, state);
		}
	}

	private void add(FragmentTransaction.Op op) {
		Fragment f = op.fragment;
		if (op.cmd != FragmentTransaction.ATTACH) {
			f.id = op.id;
			f.container = op.container;
			if (op.tag != null) {
				f.tag = op.tag;
			}
		}
		addFragment(f);
	}

	void addFragment(Fragment f) {
		if (!active.contains(f)) {
			active.add(f);
		}
		if (f.index == 0) {
			f.index = nextIndex++;
		}
		f.added = true;
		f.removing = false;
		f.detached = false;
	}

	private void remove(Fragment f) {
		f.added = false;
		f.detached = false;
		f.removing = true;
	}

	/** Moves every fragment to the activity's new state. */
	void moveTo(int newState) {
		state = newState;
		for (Fragment f : new ArrayList<>(active)) {
			update(f, newState);
		}
	}

	/** Moves one fragment step by step towards max (an added fragment's own state), then drops it when gone. */
	void update(Fragment f, int max) {
		int target = f.added ? max : (f.detached || f.backStackNesting > 0) ? Math.min(max, CREATED) : INITIALIZING;
		while (f.state < target) {
			switch (f.state) {
			case INITIALIZING:
				f.activity = activity;
				String key = key(f);
				if (restored != null && key != null) {
					f.savedState = restored.getBundle(key);
					restored.remove(key);
				}
				f.onAttach(activity);
				f.onCreate(f.savedState);
				break;
			case CREATED:
				if (!f.fromLayout) {
					ViewGroup parent = f.container;
					if (parent == null && f.id != 0) {
						View found = activity.findViewById(f.id);
						if (!(found instanceof ViewGroup)) {
							throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.id)
									+ " for fragment " + f);
						}
						parent = (ViewGroup) found;
					}
					f.performCreateView(activity.getLayoutInflater(), parent);
				}
				f.onActivityCreated(f.savedState);
				break;
			case ACTIVITY_CREATED:
				f.performStart();
				break;
			case STARTED:
				f.onResume();
				break;
			}
			f.state++;
		}
		while (f.state > target) {
			switch (f.state) {
			case RESUMED:
				f.onPause();
				break;
			case STARTED:
				f.performStop();
				break;
			case ACTIVITY_CREATED:
				f.performDestroyView();
				break;
			case CREATED:
				f.onDestroy();
				f.activity = null;
				break;
			}
			f.state--;
		}
		if (f.state == INITIALIZING && !f.added) {
			active.remove(f);
		}
	}

	/** Saves the state of fragments that can be found again by tag or id. */
	Bundle saveState() {
		Bundle all = new Bundle();
		for (Fragment f : active) {
			String key = key(f);
			if (key != null && f.state > INITIALIZING) {
				Bundle b = new Bundle();
				f.onSaveInstanceState(b);
				all.putBundle(key, b);
			}
		}
		return all;
	}

	private static String key(Fragment f) {
		return f.tag != null ? "tag:" + f.tag : f.id != 0 && f.id != View.NO_ID ? "id:" + f.id : null;
	}
}
