/*
 * Drives ThirdPGS through its numbered login types against a local account server started per
 * test, with Play services availability shadowed. Every IElvaTorListener callback is recorded as
 * text. startApp rebuilds the singletons and manifest metadata to imitate a fresh process. login
 * issues one type at a time and waits for either a new server request or a new event. The tests
 * then compare the server's request log, with the Play Games token and player id replaced by C and
 * P, and the reduced event codes.
 */
package com.elvator.gamecenter.thrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import com.elvator.gamecenter.GameCenterSDK;
import com.elvator.gamecenter.listener.IElvaTorListener;
import com.elvator.gamecenter.server.AccountServerStandIn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGames;
import com.seltarix.lastfurry.MainActivity;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PgsTest.PlayServices.class)
public class PgsTest {
    /**
     * Replaces GoogleApiAvailability.isGooglePlayServicesAvailable so that it returns the static
     * value. The tests use 0 when services work and 1 for the "Play services missing" case.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * The value is static, so it survives across tests. startApp sets it back to 0 before
         * every launch.
         */
        static int availability;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) { return availability; }
    }

    static final String CLIENT_ID = "lastfurry-games.apps.googleusercontent.com", EMAIL = "ann@example.com";
    AccountServerStandIn server;
    List<String> events = Collections.synchronizedList(new ArrayList<>());
    Account ann = new Account(EMAIL, "com.google");
    Activity activity;
    ThirdPGS thirdPgs;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port. startApp reads that port back with getPort to
        // build server_url.
        server = new AccountServerStandIn(0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // a fresh app process: new singletons, settings and Google account as given
    void startApp(boolean signedIn, String openPgs, String clientId) throws Exception {
        // Nulling each static instance field makes getInstance build fresh objects that read the
        // new metadata. Otherwise listeners and state from the previous startApp would carry over.
        for (Class<?> singleton : new Class<?>[] {ThirdPGS.class, GameCenterSDK.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Context context = RuntimeEnvironment.getApplication();
        // The package's own metadata bundle is edited in place, so the app reads this server URL,
        // the open_pgs flag and the client id as if they came from its manifest.
        Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.elvator.sdk.server_url", "http://127.0.0.1:" + server.getPort());
        metaData.putString("com.elvator.sdk.open_pgs", openPgs);
        metaData.putString("com.elvator.sdk.google_APP_ID", clientId);
        // The Google account exists only when signedIn is true. Tests remove or re-add it later to
        // change sign-in state in the middle of a flow.
        if (signedIn) {
            AccountManager.get(context).addAccountExplicitly(ann, null, null);
        }
        PlayServices.availability = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        thirdPgs = ThirdPGS.getInstance();
        // The listener goes onto the GameCenterSDK instance that was just recreated; one attached
        // before the reset would be lost with the old instance.
        listen();
    }

    void listen() {
        // The proxy answers every listener method by appending "methodName [args]" and returning
        // null.
        GameCenterSDK.getInstance().getElvaTorListeners().add((IElvaTorListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IElvaTorListener.class},
                (proxy, method, args) -> events.add(method.getName() + " " + Arrays.toString(args)) ? null : null));
    }

    void await(BooleanSupplier condition) throws Exception {
        // Polls every 5 ms for up to 10 s, idling the main looper each round so posted callbacks
        // can run. The assertion fails once the deadline passes.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // one login at a time: ThirdPGS routes by the type of its last call
    void login(boolean byEvent, int... types) throws Exception {
        for (int type : types) {
            // The counts are taken before each call, so the wait ends on this call's own request
            // or event, not on an earlier one.
            int requestCount = server.requests().size(), eventCount = events.size();
            // The second argument is the source. Most request bodies carry 'source':4, except
            // auth, which sends 0.
            thirdPgs.login(type, 4);
            await(() -> byEvent ? events.size() > eventCount : server.requests().size() > requestCount);
        }
    }

    String requests() {
        // Double quotes become single quotes so the expected JSON can be written in Java strings
        // without escaping.
        return String.join("\n", server.requests()).replace('"', '\'');
    }

    String eventCodes() {
        // Keeps only the first integer inside the brackets, so "bindFailed [2002, msg]" becomes
        // "bindFailed 2002".
        return String.join(",", events).replaceAll(" \\[(-?\\d+)[^]]*]", " $1");
    }

    /**
     * Waits for at least count events and then requires every event to be a code-200
     * switchAccountSuccess. Extra events that are also successes would still pass.
     */
    void assertSuccesses(int count) throws Exception {
        await(() -> events.size() >= count);
        for (String event : events) {
            assertTrue(event, event.startsWith("switchAccountSuccess [BaseResponse{code=200, message='success', data=AccountInfo{accountId='acc-"));
        }
    }

    @Test
    public void signedInSendsAuthCodeToTheTypesCall() throws Exception {
        startApp(true, "true", CLIENT_ID);
        // The real player id and server auth code are read here so they can be replaced by P and C
        // in the request log, which keeps the expected text fixed.
        String playerId = PlayGames.getPlayersClient(activity).getCurrentPlayer().getResult().getPlayerId();
        String authCode = PlayGames.getGamesSignInClient(activity).requestServerSideAccess(CLIENT_ID, false).getResult();
        thirdPgs.setEmailParams(1, EMAIL, "pw", "EMAIL", 6);
        // Types map to requests as follows: 1 bind, 2 unbind, 3 switch, 4 auth, 7 login_pgs with
        // returnLife false, 9 login_pgs with returnLife true, and 8 switch_pgs_email once email
        // params are set.
        login(false, 1, 2, 3, 4, 7, 9, 8);
        // After a third-party param is set, type 8 sends switch_pgs carrying the fb token and the
        // pl payload alongside the PGS token.
        thirdPgs.setThirdParam("fb", "FB", 3, "pl");
        login(false, 8);
        // The account is removed before type 5. As the last expected request shows, the request
        // still carries token C and player P.
        AccountManager.get(activity).removeAccountExplicitly(ann);
        thirdPgs.setThirdParam("x", "GPG", 12, "");
        login(false, 5);
        String pgsTail = ",'thirdToken':'C','payloadToken':'','thirdSecret':'','thirdUserId':'P','identityType':12,'nickName':'ann','avatar':''}\n";
        String loginPgs = "login_pgs {'source':4,'returnLife':%s,'thirdToken':'C','payloadToken':'','thirdUserId':'','nickName':'','avatar':'','identityType':12}\n";
        String switchPgs = "switch_pgs {'source':4,'thirdToken':'%s','payloadToken':'%s','thirdUserId':'%s','identityType':%s,'pgsToken':'C','pgsUserId':'P','pgsIdentityType':12}";
        assertEquals("bind {'source':4" + pgsTail + "unbind {'source':4" + pgsTail + "switch {'source':4" + pgsTail + "auth {'source':0" + pgsTail
                + String.format(loginPgs + loginPgs, false, true)
                + "switch_pgs_email {'source':4,'pgsToken':'C','credential':'pw','email':'" + EMAIL + "','verifyType':1,'pgsUserId':'P','pgsIdentityType':12}\n"
                + String.format(switchPgs + "\n" + switchPgs, "fb", "pl", "", 3, "C", "", "P", 12),
                requests().replace(authCode, "C").replace(playerId, "P"));
        // There are nine requests in all, but only six switchAccountSuccess events are awaited.
        assertSuccesses(6);
    }

    @Test
    public void loginWithoutPgsFails2002OrFallsBack() throws Exception {
        for (int failure = 0; failure < 3; failure++) { // not signed in, Play services missing, no client id
            // Not signed in for failure 0, Play services unavailable for 1, no client id for 2.
            // open_pgs is "false" in all three.
            startApp(failure > 0, "false", failure < 2 ? CLIENT_ID : null);
            // This is set after startApp because startApp resets availability to 0.
            PlayServices.availability = failure == 1 ? 1 : 0;
            // startApp already called listen, so a second proxy is now attached and every callback
            // is recorded twice. That is why each failure code appears in pairs.
            listen();
            events.clear();
            login(true, 1, 2, 3, 4);
            // Four types times two listeners gives eight entries: 1 bindFailed, 2 unBindFailed, 3
            // loginFailed, 4 verifyFailed, each with code 2002.
            assertEquals("bindFailed 2002,bindFailed 2002,unBindFailed 2002,unBindFailed 2002,loginFailed 2002,"
                    + "loginFailed 2002,verifyFailed 2002,verifyFailed 2002", eventCodes());
        }
        // The language set here appears as 'language':'fr' in both guest request bodies.
        GameCenterSDK.getInstance().language = "fr";
        events.clear();
        thirdPgs.setThirdParam("fb", "FB", 3, "pl");
        // With PGS unavailable, type 7 falls back to a guest login with source 0 and type 9 to
        // return_life with source 4. Types 5 and 8 send a plain switch with the fb third param.
        login(false, 7, 9, 5, 8);
        thirdPgs.setEmailParams(1, EMAIL, "pw", "EMAIL", 6);
        login(false, 8);
        // An empty password still sends email_login, with credential ''.
        thirdPgs.setEmailParams(1, EMAIL, "", "EMAIL", 6);
        login(false, 8);
        String guestBody = "{'source':%s,'deviceId':'guest-robolectric','language':'fr'}\n";
        String switchThird = "switch {'source':4,'thirdToken':'fb','payloadToken':'','thirdSecret':'','thirdUserId':'','identityType':3,'nickName':'','avatar':''}\n";
        String emailLogin = "email_login {'identityType':6,'email':'" + EMAIL + "','credential':'%s'}";
        assertEquals(String.format("login " + guestBody + "return_life " + guestBody + switchThird + switchThird + emailLogin + "\n" + emailLogin, 0, 4, "pw", ""), requests());
        // Ten success events are awaited while two listeners are attached.
        assertSuccesses(10);
        // The test waits until the latest toast reads Failed-[1002].
        await(() -> "Failed-[1002]".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverErrorsReachFailureCalls() throws Exception {
        startApp(true, "false", CLIENT_ID);
        // The account is removed right after the call starts, before any wait. The first recorded
        // event is bindFailed 2002.
        thirdPgs.login(1, 4);
        AccountManager.get(activity).removeAccountExplicitly(ann);
        await(() -> events.size() > 0);
        // With the account back, type 2 reaches the server and gets unBindFailed 1003 back.
        AccountManager.get(activity).addAccountExplicitly(ann, null, null);
        login(true, 2);
        // Once the server is stopped, every remaining type reports -1: bind, unbind, login,
        // verify, and login again for type 7.
        server.stop();
        login(true, 1, 2, 3, 4, 7);
        assertEquals("bindFailed 2002,unBindFailed 1003,bindFailed -1,unBindFailed -1,loginFailed -1,verifyFailed -1,loginFailed -1", eventCodes());
    }
}
