package com.dralalia.scb.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The part of Android's host that Robolectric leaves out: it creates a service the app binds and
 * starts, opens the Activity the app asked for, and reads what a screen shows.
 */
public final class Host {
	private Host() {}

	/** Creates the service and hands its binder to every bind the app makes; it is not started yet. */
	public static <T extends Service> ServiceController<T> bindableService(Application app, Class<T> type) {
		ServiceController<T> controller = Robolectric.buildService(type).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
				controller.get().onBind(new Intent(app, type)));
		return controller;
	}

	/** Creates the service, hands its binder to every bind the app makes, and starts it. */
	public static <T extends Service> ServiceController<T> startService(Application app, Class<T> type) {
		return bindableService(app, type).startCommand(0, 1);
	}

	/** Opens the screen the app started, then starts the service as its start request asks, after the screen's bind connected. */
	public static Activity nextWithService(Application app, ServiceController<?> service) {
		Activity activity = next(app);
		shadowOf(Looper.getMainLooper()).idle();
		service.startCommand(0, 1);
		return activity;
	}

	/** Opens the Activity that the app started last, as Android would, or null when it started none. */
	public static Activity next(Application app) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands a finished Activity's result back to the Activity that started it for one. */
	public static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Runs the main looper until the condition holds or the time runs out; answers the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The texts of the visible TextViews (buttons and fields included) under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0)
				text = ((TextView) view).getHint();
			if (text != null && text.toString().trim().length() > 0)
				out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Draws the Activity's window into a PNG (needs Robolectric's native graphics mode). */
	public static void savePng(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
