// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: fills @ViewInject fields and
// binds @OnClick methods by reflection, looking the ids up in an Activity or under a root View.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.IntFunction;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity::findViewById);
	}

	public static void inject(Object handler, View view) {
		inject(handler, view::findViewById);
	}

	private static void inject(Object handler, IntFunction<View> finder) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			try {
				for (Field f : c.getDeclaredFields()) {
					ViewInject vi = f.getAnnotation(ViewInject.class);
					if (vi != null) {
						f.setAccessible(true);
						f.set(handler, finder.apply(vi.value()));
					}
				}
				for (final Method m : c.getDeclaredMethods()) {
					OnClick oc = m.getAnnotation(OnClick.class);
					if (oc == null) {
						continue;
					}
					m.setAccessible(true);
					for (int id : oc.value()) {
						View v = finder.apply(id);
						if (v != null) {
							v.setOnClickListener(clicked -> {
								try {
									m.invoke(handler, clicked);
								} catch (InvocationTargetException e) {
									Throwable t = e.getCause();
									throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
								} catch (IllegalAccessException e) {
									throw new RuntimeException(e);
								}
							});
						}
					}
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
