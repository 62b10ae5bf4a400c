package com.evnedor.tmip.MainView;

import java.lang.reflect.Proxy;

import org.robolectric.util.ReflectionHelpers;

/**
 * Lets MainActivity host its pages with LocalActivityManager under Robolectric on SDK 35: the
 * framework's launch path asks the package manager for the SDK sandbox package (a call that
 * Robolectric does not support) whenever the flag sandboxActivitySdkBasedContext is on, so the
 * flag is turned off here. Call before starting MainActivity (used by the tests and the Host).
 */
public final class LocalActivityManagerSupport {

	private LocalActivityManagerSupport() {
	}

	public static void enable() {
		try {
			Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
			Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
			Object original = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
			if (Proxy.isProxyClass(original.getClass())) {
				return;
			}
			Object patched = Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
					(proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE
							: method.invoke(original, args));
			ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", patched);
		} catch (ClassNotFoundException e) {
			// Older SDKs have no such flag.
		}
	}
}
