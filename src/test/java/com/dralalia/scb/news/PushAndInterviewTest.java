/*
 * Covers push registration, push notifications and interview delivery in the app. Registration and
 * push messages are sent as broadcasts with the app's package as category and the permission in
 * SEND, then the notification the app posts is read back. The interview tests build
 * InterviewService under Robolectric, bind a callback through onBind and start it so its poll
 * pushes the active interview. They also check that a second start does not double the poll and
 * that destroy cancels the poll timer. Other tests check that subscriptions stop delivering after
 * a cancel, and that a callback still works when every call goes through a parcel as between
 * processes.
 */
package com.dralalia.scb.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.WelcomeActivity;
import com.dralalia.scb.core.ServiceType;
import com.dralalia.scb.core.SubscriptionManager;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.interview.IInterviewService;
import com.dralalia.scb.interview.IInterviewServiceCallback;
import com.dralalia.scb.interview.Interview;
import com.dralalia.scb.interview.InterviewService;
import com.dralalia.scb.utils.Utility;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushAndInterviewTest extends AppTestBase {
	/**
	 * Passed as the receiver permission to each sendBroadcast; every test granting it calls
	 * grantPermissions first.
	 */
	static final String SEND = "com.google.android.c2dm.permission.SEND";

	@Test
	public void appStartsTheInterviewPollWhichHandsTheActiveInterviewToBoundCallbacks() throws Exception {
		// App start alone has already queued a start of InterviewService, before anyone signs in.
		assertEquals(InterviewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		signIn("steelfan", "steel123");
		ServiceController<InterviewService> service = Robolectric.buildService(InterviewService.class).create();
		AtomicReference<String> received = new AtomicReference<String>();
		// onBind returns the service's own stub, so asInterface hands back the local object and
		// registerCallback runs in process.
		IInterviewService.Stub.asInterface(service.get().onBind(new Intent(app, InterviewService.class))).registerCallback(new IInterviewServiceCallback.Stub() {
			public void updateInterview(Bundle bundle) {
				received.set(bundle.getString("Interview"));
			}
		});
		// The start command begins the poll; the callback is called from the poll with a Bundle
		// whose "Interview" entry holds the interview as JSON.
		service.startCommand(0, 1);
		assertTrue(Host.waitFor(() -> received.get() != null, 10000));
		Interview interview = new Interview();
		interview.deserializeJson(JsonParser.parseString(received.get()).getAsJsonObject());
		assertEquals("Live Q&A with Bea Gold", interview.getTitle());
		assertEquals("Send your questions about Sunday's game; answers start at 7 PM.", interview.getContent());
		// Destroying the service cancels its poll timer, as destroyCancelsThePollTimer checks.
		service.destroy();
	}

	@Test
	public void registrationIdGoesToTheServerAndAPushShowsTheNewPostCount() throws Exception {
		signIn("steelfan", "steel123");
		// GCM holds the SEND permission the manifest asks of the sender; here the test sends
		shadowOf(app).grantPermissions(SEND);
		// The server records the registration id against the signed-in user "u1" in the
		// background, hence the wait.
		app.sendBroadcast(c2dm("REGISTRATION").putExtra("registration_id", "APA91bHun4MxP5egoKMwt2KZ-1RYqx"), SEND);
		assertTrue(Host.waitFor(() -> "APA91bHun4MxP5egoKMwt2KZ-1RYqx".equals(server.state().pushRegistrations.get("u1")), 10000));

		app.sendBroadcast(c2dm("RECEIVE").putExtra("missedPostCount", "3"), SEND);
		// The title follows the count: "3" gives "3 new posts" and "1" gives "1 new post".
		assertEquals("3 new posts", pushed().getString(Notification.EXTRA_TITLE));
		// The text ends with the signed-in user's name.
		assertEquals("Steel City Buzz - steelfan", pushed().getString(Notification.EXTRA_TEXT));
		app.sendBroadcast(c2dm("RECEIVE").putExtra("missedPostCount", "1"), SEND);
		assertEquals("1 new post", pushed().getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void aPushWithoutACountShowsNothingAndTheNextOneStillShows() throws Exception {
		signIn("steelfan", "steel123");
		shadowOf(app).grantPermissions(SEND);
		// A push that carries a message type but no missedPostCount must post nothing, and must
		// not stop the next push from showing.
		app.sendBroadcast(c2dm("RECEIVE").putExtra("message_type", "deleted_messages"), SEND);
		shadowOf(Looper.getMainLooper()).idle();
		// 100100 is the notification id that pushed() reads as well.
		assertNull(shadowOf(manager()).getNotification(100100));
		app.sendBroadcast(c2dm("RECEIVE").putExtra("missedPostCount", "2"), SEND);
		assertEquals("2 new posts", pushed().getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void tappingThePushOpensTheAppAndDismissClearsIt() throws Exception {
		signIn("steelfan", "steel123");
		shadowOf(app).grantPermissions(SEND);
		app.sendBroadcast(c2dm("RECEIVE").putExtra("missedPostCount", "2"), SEND);
		pushed();
		Notification shown = shadowOf(manager()).getNotification(100100);
		// Tapping the notification starts WelcomeActivity, the app's entry screen.
		assertEquals(WelcomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("Dismiss", shown.actions[0].title.toString());
		// Sending the first action's pending intent and then running the main looper must cancel
		// the notification.
		shown.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(manager()).getNotification(100100));
	}

	@Test
	public void interviewSubscribersHearInterviewMessagesUntilTheyCancel() {
		List<String> heard = new ArrayList<String>();
		// The Messenger's Handler runs on the main looper, so messages wait in the queue until the
		// looper is idled below.
		Messenger subscriber = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what + " " + msg.obj);
			}
		});
		SubscriptionManager.addSubscription(ServiceType.Interview, subscriber);
		SubscriptionManager.sendMessage(ServiceType.Interview, "live");
		SubscriptionManager.cancelSubscription(ServiceType.Interview, subscriber);
		SubscriptionManager.sendMessage(ServiceType.Interview, "over");
		// The "live" message was queued before the cancel and is still delivered; "over" is sent
		// after the cancel and never reaches the subscriber. Each message's what is the interview
		// update code and its obj is the text sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(Utility.Data.UPDATE_INTERVIEW + " live"), heard);
	}

	@Test
	public void anInterviewReachesACallbackInAnotherProcess() throws Exception {
		AtomicReference<String> received = new AtomicReference<String>();
		IInterviewServiceCallback.Stub callback = new IInterviewServiceCallback.Stub() {
			public void updateInterview(Bundle bundle) {
				received.set(bundle.getString("Interview"));
			}
		};
		Bundle sent = new Bundle();
		sent.putString("Interview", "{\"Title\":\"Live Q&A\"}");
		// A plain Binder with no interface attached has no local object, so asInterface returns a
		// proxy. The Bundle is then written to a parcel, carried through remote(), and read back
		// by the stub before updateInterview runs.
		IInterviewServiceCallback.Stub.asInterface(remote(callback)).updateInterview(sent);
		assertEquals("{\"Title\":\"Live Q&A\"}", received.get());
	}

	/** The binder as another process holds it: no local object, each call a transaction with a reply parcel. */
	static IBinder remote(Binder local) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// local.transact never gets a null reply: a null one is swapped for a fresh
				// parcel.
				return local.transact(code, data, reply != null ? reply : Parcel.obtain(), flags);
			}
		};
	}

	@Test
	public void aSecondStartDoesNotPollTwice() throws Exception {
		signIn("steelfan", "steel123");
		ServiceController<InterviewService> service = Robolectric.buildService(InterviewService.class).create();
		service.startCommand(0, 1);
		service.startCommand(0, 2);
		// The test waits for the first poll and then settles, so a duplicate poll has time to land
		// before the count of exactly one is checked.
		waitFor(() -> calls("/Interviews/Active") > 0);
		settle();
		assertEquals(1, calls("/Interviews/Active"));
		service.destroy();
	}

	@Test
	public void destroyCancelsThePollTimer() throws Exception {
		ServiceController<InterviewService> service = Robolectric.buildService(InterviewService.class).create();
		service.startCommand(0, 1);
		service.destroy();
		// Reads the service's private "timer" field by reflection.
		Field timer = InterviewService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(service.get())).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the timer still runs after destroy");
		} catch (IllegalStateException cancelled) {
		}
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Intent c2dm(String action) {
		// For example, c2dm("RECEIVE") has the action "com.google.android.c2dm.intent.RECEIVE" and
		// the app's package name as its category.
		return new Intent("com.google.android.c2dm.intent." + action).addCategory(app.getPackageName());
	}

	private Bundle pushed() {
		shadowOf(Looper.getMainLooper()).idle(); // delivers the broadcast
		// Throws NullPointerException when no notification with id 100100 has been posted.
		return shadowOf(manager()).getNotification(100100).extras;
	}
}
