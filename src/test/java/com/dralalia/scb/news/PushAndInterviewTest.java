package com.dralalia.scb.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.interview.IInterviewService;
import com.dralalia.scb.interview.IInterviewServiceCallback;
import com.dralalia.scb.interview.Interview;
import com.dralalia.scb.interview.InterviewService;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushAndInterviewTest extends AppTestBase {
	static final String SEND = "com.google.android.c2dm.permission.SEND";

	@Test
	public void appStartsTheInterviewPollWhichHandsTheActiveInterviewToBoundCallbacks() throws Exception {
		assertEquals(InterviewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		signIn("steelfan", "steel123");
		ServiceController<InterviewService> service = Robolectric.buildService(InterviewService.class).create();
		AtomicReference<String> received = new AtomicReference<String>();
		IInterviewService.Stub.asInterface(service.get().onBind(new Intent(app, InterviewService.class))).registerCallback(new IInterviewServiceCallback.Stub() {
			public void updateInterview(Bundle bundle) {
				received.set(bundle.getString("Interview"));
			}
		});
		service.startCommand(0, 1);
		assertTrue(Host.waitFor(() -> received.get() != null, 10000));
		Interview interview = new Interview();
		interview.deserializeJson(JsonParser.parseString(received.get()).getAsJsonObject());
		assertEquals("Live Q&A with Bea Gold", interview.getTitle());
		assertEquals("Send your questions about Sunday's game; answers start at 7 PM.", interview.getContent());
		service.destroy();
	}

	@Test
	public void registrationIdGoesToTheServerAndAPushShowsTheNewPostCount() throws Exception {
		signIn("steelfan", "steel123");
		// GCM holds the SEND permission the manifest asks of the sender; here the test sends
		shadowOf(app).grantPermissions(SEND);
		app.sendBroadcast(c2dm("REGISTRATION").putExtra("registration_id", "APA91bHun4MxP5egoKMwt2KZ-1RYqx"), SEND);
		assertTrue(Host.waitFor(() -> "APA91bHun4MxP5egoKMwt2KZ-1RYqx".equals(server.state().pushRegistrations.get("u1")), 10000));

		app.sendBroadcast(c2dm("RECEIVE").putExtra("missedPostCount", "3"), SEND);
		assertEquals("3 new posts", pushed().getString(Notification.EXTRA_TITLE));
		assertEquals("Steel City Buzz - steelfan", pushed().getString(Notification.EXTRA_TEXT));
		app.sendBroadcast(c2dm("RECEIVE").putExtra("missedPostCount", "1"), SEND);
		assertEquals("1 new post", pushed().getString(Notification.EXTRA_TITLE));
	}

	private Intent c2dm(String action) {
		return new Intent("com.google.android.c2dm.intent." + action).addCategory(app.getPackageName());
	}

	private Bundle pushed() {
		shadowOf(Looper.getMainLooper()).idle(); // delivers the broadcast
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(100100).extras;
	}
}
