package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility for starting exported activities by class name.
 */
public final class ActivityLauncher {
	/**
	 * Starts an activity intent inside the managed activity lifecycle.
	 *
	 * @param currentActivity Current host activity.
	 * @param intent          Activity intent to launch.
	 */
	public static void launchIntentActivity(Activity currentActivity, Intent intent) {
		// Both launch paths call prepareLaunch immediately before launch; keep that order.
		ActivityLifecycleHelper.prepareLaunch();
		ActivityLifecycleHelper.launch(currentActivity, new IntentLaunchRequest(currentActivity, intent));
	}

	/**
	 * Launches an activity or runnable script class resolved within this application.
	 *
	 * @param currentActivity Current host activity.
	 * @param activityName    Class name relative to this application's package.
	 * @param dialogTitle     Display name used in the unknown-class message.
	 */
    public static void launchActivityByName(Activity currentActivity, String activityName, String dialogTitle) {
		// The name is resolved relative to the app package. For example, "Foo" in package "a.b"
		// becomes "a.b.Foo".
		String fullActivityName = currentActivity.getPackageName() + "." + activityName;
		// Failures to look up, instantiate or access the class are all caught here, so the call
		// then simply does nothing.
		try {
			Class<Activity> androidActivityClass = android.app.Activity.class;
			Class<?> targetActivityClass = Class.forName(fullActivityName);
			// Activity subclasses are started by intent. Any other class is built with its no-arg
			// constructor and run through runIntent.
			if (androidActivityClass.isAssignableFrom(targetActivityClass)) {
				Intent launchIntent = new Intent(currentActivity, targetActivityClass);
				// CLEAR_TOP finishes any activities above an existing instance of the target in
				// the task.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				ActivityLifecycleHelper.prepareLaunch();
				ActivityLifecycleHelper.launch(currentActivity, new IntentLaunchRequest(currentActivity, launchIntent));
			} else {
				Object targetActivityInstance = targetActivityClass.newInstance();
				// getDeclaredMethods covers only methods declared on the class itself, so an
				// inherited runIntent is not invoked.
				for (Method method : targetActivityClass.getDeclaredMethods()) {
					if (method.getName().equals("runIntent")) {
						try {
							method.invoke(targetActivityInstance, currentActivity);
						} catch (InvocationTargetException invocationTargetException) {
							// Failures inside runIntent are ignored.
						}
					}
				}
			}
		} catch (ClassNotFoundException classNotFoundException) {
		} catch (InstantiationException instantiationException) {
		} catch (IllegalAccessException illegalAccessException) {
		}
	}
}
