/*
 * Tests NetworkClient against PortalServer: a JSON post and a get whose hosts are replaced by the
 * lantevel.base_url setting, a 401 answer that ends in onFailure, and rebase with the setting
 * absent and present. Answer turns the callbacks into a CompletableFuture so each test can block
 * for a result, waiting 10 s at most.
 */
package com.lantevel.connector.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevel.connector.PortalTest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest extends PortalTest {

    /** Completes with the body, or with the failure, of one request. */
    private static final class Answer implements NetworkClient.NetworkCallback {
        /**
         * Only the first completion counts; a later call to either callback changes nothing.
         */
        final CompletableFuture<String> body = new CompletableFuture<>();

        @Override public void onSuccess(String response) { body.complete(response); }

        @Override public void onFailure(Exception e) { body.completeExceptionally(e); }

        /**
         * A failure comes back as an ExecutionException wrapping the callback's exception.
         */
        String get() throws Exception { return body.get(10, TimeUnit.SECONDS); }
    }

    private String login() throws Exception {
        Answer answer = new Answer();
        // The login host is replaced by the portal's address, so this reaches PortalServer.
        NetworkClient.postJson("https://portal.example/index.php?path=dsa&method=login&api=1",
                new JSONObject().put("email", "agent@lantevel.example").put("password", "Connect@123").toString(),
                Collections.emptyMap(), answer);
        // The token sits at data.api_token, as in PortalTest.signIn.
        return new JSONObject(answer.get()).getJSONObject("data").getString("api_token");
    }

    @Test
    public void postSendsTheJsonAndGetSendsTheHeadersToTheBaseUrlHost() throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + login());
        Answer answer = new Answer();
        // The activities' own host names are kept; only the scheme, host and port are replaced.
        NetworkClient.get("https://api.example/index.php?path=dsa&method=view&api=1", headers, answer);
        JSONObject profile = new JSONObject(answer.get()).getJSONObject("data");
        // LC-1001 is the seeded agent's connector id.
        assertEquals("LC-1001", profile.getString("connector_id"));
    }

    @Test
    public void anUnknownTokenEndsInOnFailure() throws Exception {
        Answer answer = new Answer();
        // A token the portal never issued is refused with 401.
        NetworkClient.get("https://api.example/index.php?path=dsa&method=view&api=1",
                Collections.singletonMap("Authorization", "Bearer not-a-token"), answer);
        try {
            answer.get();
        } catch (java.util.concurrent.ExecutionException e) {
            // The failure's message is expected to hold the status code.
            assertTrue(e.getCause().getMessage().contains("401"));
            return;
        }
        // Reached only if the future completed normally, that is, onSuccess ran.
        throw new AssertionError("a 401 answer reached onSuccess");
    }

    @Test
    public void withoutTheSettingAUrlGoesOutUnchanged() {
        // With the setting cleared, rebase must return the URL unchanged.
        System.clearProperty("lantevel.base_url");
        assertEquals("https://api.example/index.php?path=a&method=b", NetworkClient.rebase("https://api.example/index.php?path=a&method=b"));
        System.setProperty("lantevel.base_url", "http://127.0.0.1:8089");
        // The setting's scheme, host and port replace the URL's, so https becomes http here while
        // the path and query stay the same.
        assertEquals("http://127.0.0.1:8089/index.php?path=a&method=b", NetworkClient.rebase("https://api.example/index.php?path=a&method=b"));
    }
}
