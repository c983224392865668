package com.elvator.gamecenter.thrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.Activity;
import android.content.Context;
import android.os.*;
import com.elvator.gamecenter.GameCenterSDK;
import com.elvator.gamecenter.listener.IElvaTorListener;
import com.elvator.gamecenter.server.AccountServerStandIn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGames;
import com.seltarix.lastfurry.MainActivity;
import java.lang.reflect.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PgsTest.Gms.class)
public class PgsTest {
  @Implements(GoogleApiAvailability.class)
  public static class Gms {
    static int r;
    @Implementation protected int isGooglePlayServicesAvailable(Context c) { return r; }
  }

  static final String ID = "lastfurry-games.apps.googleusercontent.com", M = "ann@example.com";
  AccountServerStandIn srv;
  List<String> ev = Collections.synchronizedList(new ArrayList<>());
  Account ann = new Account(M, "com.google");
  Activity act;
  ThirdPGS pgs;

  @Before public void up() throws Exception { srv = new AccountServerStandIn(0); srv.start(); }
  @After public void down() { srv.stop(); }

  // a fresh app process: new singletons, settings and Google account as given
  void start(boolean signedIn, String open, String clientId) throws Exception {
    for (Class<?> c : new Class<?>[] {ThirdPGS.class, GameCenterSDK.class}) {
      Field f = c.getDeclaredField("instance");
      f.setAccessible(true);
      f.set(null, null);
    }
    Context ctx = RuntimeEnvironment.getApplication();
    Bundle md = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
    md.putString("com.elvator.sdk.server_url", "http://127.0.0.1:" + srv.getPort());
    md.putString("com.elvator.sdk.open_pgs", open);
    md.putString("com.elvator.sdk.google_APP_ID", clientId);
    if (signedIn) AccountManager.get(ctx).addAccountExplicitly(ann, null, null);
    Gms.r = 0;
    act = Robolectric.buildActivity(MainActivity.class).setup().get();
    pgs = ThirdPGS.getInstance();
    listen();
  }

  void listen() {
    GameCenterSDK.getInstance().getElvaTorListeners().add((IElvaTorListener) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {IElvaTorListener.class},
        (p, m, a) -> ev.add(m.getName() + " " + Arrays.toString(a)) ? null : null));
  }

  void await(BooleanSupplier c) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(5)) {
      assertTrue(System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  // one login at a time: ThirdPGS routes by the type of its last call
  void go(boolean byEvent, int... types) throws Exception {
    for (int t : types) {
      int r = srv.requests().size(), e = ev.size();
      pgs.login(t, 4);
      await(() -> byEvent ? ev.size() > e : srv.requests().size() > r);
    }
  }

  String reqs() { return String.join("\n", srv.requests()).replace('"', '\''); }

  String codes() { return String.join(",", ev).replaceAll(" \\[(-?\\d+)[^]]*]", " $1"); }

  void successes(int n) throws Exception {
    await(() -> ev.size() >= n);
    for (String e : ev) assertTrue(e, e.startsWith("switchAccountSuccess [BaseResponse{code=200, message='success', data=AccountInfo{accountId='acc-"));
  }

  @Test
  public void signedInSendsAuthCodeToTheTypesCall() throws Exception {
    start(true, "true", ID);
    String p = PlayGames.getPlayersClient(act).getCurrentPlayer().getResult().getPlayerId();
    String c = PlayGames.getGamesSignInClient(act).requestServerSideAccess(ID, false).getResult();
    pgs.setEmailParams(1, M, "pw", "EMAIL", 6);
    go(false, 1, 2, 3, 4, 7, 9, 8);
    pgs.setThirdParam("fb", "FB", 3, "pl");
    go(false, 8);
    AccountManager.get(act).removeAccountExplicitly(ann);
    pgs.setThirdParam("x", "GPG", 12, "");
    go(false, 5);
    String t = ",'thirdToken':'C','payloadToken':'','thirdSecret':'','thirdUserId':'P','identityType':12,'nickName':'ann','avatar':''}\n",
        lp = "login_pgs {'source':4,'returnLife':%s,'thirdToken':'C','payloadToken':'','thirdUserId':'','nickName':'','avatar':'','identityType':12}\n",
        sp = "switch_pgs {'source':4,'thirdToken':'%s','payloadToken':'%s','thirdUserId':'%s','identityType':%s,'pgsToken':'C','pgsUserId':'P','pgsIdentityType':12}";
    assertEquals("bind {'source':4" + t + "unbind {'source':4" + t + "switch {'source':4" + t + "auth {'source':0" + t
        + String.format(lp + lp, false, true)
        + "switch_pgs_email {'source':4,'pgsToken':'C','credential':'pw','email':'" + M + "','verifyType':1,'pgsUserId':'P','pgsIdentityType':12}\n"
        + String.format(sp + "\n" + sp, "fb", "pl", "", 3, "C", "", "P", 12),
        reqs().replace(c, "C").replace(p, "P"));
    successes(6);
  }

  @Test
  public void failuresGo2002OrFallBack() throws Exception {
    for (int k = 0; k < 3; k++) { // not signed in, Play services missing, no client id
      start(k > 0, "false", k < 2 ? ID : null);
      Gms.r = k == 1 ? 1 : 0;
      listen();
      ev.clear();
      go(true, 1, 2, 3, 4);
      assertEquals("bindFailed 2002,bindFailed 2002,unBindFailed 2002,unBindFailed 2002,loginFailed 2002,"
          + "loginFailed 2002,verifyFailed 2002,verifyFailed 2002", codes());
    }
    GameCenterSDK.getInstance().getElvaTorListeners().remove(1);
    GameCenterSDK.getInstance().language = "fr";
    ev.clear();
    pgs.setThirdParam("fb", "FB", 3, "pl");
    go(false, 7, 9, 5, 8);
    pgs.setEmailParams(1, M, "pw", "EMAIL", 6);
    go(false, 8);
    pgs.setEmailParams(1, M, "", "EMAIL", 6);
    go(false, 8);
    String g = "{'source':%s,'deviceId':'guest-robolectric','language':'fr'}\n",
        s = "switch {'source':4,'thirdToken':'fb','payloadToken':'','thirdSecret':'','thirdUserId':'','identityType':3,'nickName':'','avatar':''}\n",
        e = "email_login {'identityType':6,'email':'" + M + "','credential':'%s'}";
    assertEquals(String.format("login " + g + "return_life " + g + s + s + e + "\n" + e, 0, 4, "pw", ""), reqs());
    successes(5);
    await(() -> "Failed-[1002]".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void serverErrorsReachFailureCalls() throws Exception {
    start(true, "false", ID);
    go(true, 2);
    srv.stop();
    go(true, 1, 2, 3, 4, 7);
    assertEquals("unBindFailed 1003,bindFailed -1,unBindFailed -1,loginFailed -1,verifyFailed -1,loginFailed -1", codes());
  }
}
