/*
 * Subscribes to the RxBus singleton for two event types, posts events and a plain string, and
 * checks that each subscriber gets only instances of its own type, as the same object that was
 * posted. Unsubscribing stops delivery to that subscriber while the other keeps receiving. The
 * second subscription is dropped at the end so the shared bus keeps no listener from this test.
 */
package com.allaren.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rx.Subscription;

/** Screens listen for their own event types on the one bus the whole app posts to. */
public class RxBusTest {

    static class LoginEvent {
    }

    static class PostChangeEvent {
    }

    @Test
    public void deliversEachEventOnlyToSubscribersOfItsType() {
        List<Object> logins = new ArrayList<>();
        List<Object> posts = new ArrayList<>();
        Subscription loginSubscription = RxBus.getInstance().toObservable(LoginEvent.class).subscribe(logins::add);
        Subscription postChangeSubscription = RxBus.getInstance().toObservable(PostChangeEvent.class).subscribe(posts::add);

        LoginEvent login = new LoginEvent();
        RxBus.getInstance().post(login);
        // A String matches neither subscribed type, so it reaches neither list.
        RxBus.getInstance().post("not an event anyone listens to");

        assertEquals(1, logins.size());
        // An identity check: the subscriber receives the posted object itself.
        assertTrue(logins.get(0) == login);
        assertTrue(posts.isEmpty());

        loginSubscription.unsubscribe();
        RxBus.getInstance().post(new LoginEvent());
        RxBus.getInstance().post(new PostChangeEvent());
        assertEquals(1, logins.size());
        assertEquals(1, posts.size());
        postChangeSubscription.unsubscribe();
    }
}
