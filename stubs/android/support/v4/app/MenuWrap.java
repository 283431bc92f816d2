// Stand-in plumbing for the ActionBar-fork support library: thin wrappers that hand the framework's
// Menu and MenuItem on as the support Menu and MenuItem types, delegating every call.
package android.support.v4.app;

import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;

public final class MenuWrap implements InvocationHandler {

	// One wrapper per framework item, so the app sees the same object for the same item.
	private static final Map<android.view.MenuItem, WeakReference<MenuItem>> items = new WeakHashMap<>();

	private final Object target;
	private final Class<?> api;

	private MenuWrap(Object target, Class<?> api) {
		this.target = target;
		this.api = api;
	}

	public static Menu menu(android.view.Menu menu) {
		if (menu == null || menu instanceof Menu) {
			return (Menu) menu;
		}
		return (Menu) Proxy.newProxyInstance(Menu.class.getClassLoader(), new Class<?>[] { Menu.class },
				new MenuWrap(menu, android.view.Menu.class));
	}

	public static MenuItem item(android.view.MenuItem item) {
		if (item == null || item instanceof MenuItem) {
			return (MenuItem) item;
		}
		synchronized (items) {
			WeakReference<MenuItem> ref = items.get(item);
			MenuItem wrapper = ref != null ? ref.get() : null;
			if (wrapper == null) {
				wrapper = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
						new Class<?>[] { MenuItem.class }, new MenuWrap(item, android.view.MenuItem.class));
				items.put(item, new WeakReference<>(wrapper));
			}
			return wrapper;
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(target, args);
		}
		Object result;
		try {
			result = api.getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		// findItem answers the support type; other results go back as the framework gave them.
		if ("findItem".equals(method.getName())) {
			return item((android.view.MenuItem) result);
		}
		return result;
	}
}
