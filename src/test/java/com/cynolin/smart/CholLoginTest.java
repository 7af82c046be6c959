/*
 * Runs CholLogin as a thread against a PortalStandIn, once with the account's password and once
 * with a wrong one, and collects the messages it sends to a main-looper handler. join waits for
 * each thread to end before the next one starts, so the two messages are queued in order.
 */
package com.cynolin.smart;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynolin.smart.net.CholLogin;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import portal.PortalStandIn;

public class CholLoginTest extends AppCase {

    @Test
    public void reportsSuccessForTheAccountAndFailureForAWrongPassword() throws Exception {
        List<String> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Recorded as "what:arg1". The expected 1:1 and 1:2 share the same what, and arg1
                // tells the successful login from the refused one.
                results.add(msg.what + ":" + msg.arg1);
            }
        };
        PortalStandIn portal = new PortalStandIn("kim lee", "p&w", "1.0").start();
        try {
            for (String passwd : new String[] {"p&w", "wrong"}) {
                CholLogin login = new CholLogin(app, handler, "kim lee", passwd);
                login.start();
                login.join();
            }
        } finally {
            portal.stop();
        }
        // Messages posted from the login threads wait in the main queue until this runs; asserting
        // before it would see an empty list.
        idle(0);
        assertEquals(List.of("1:1", "1:2"), results);
    }
}
