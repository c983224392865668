/*
 * Runs Google Play Games sign-in for one SDK operation, chosen by an integer type, and passes the
 * resulting server auth code and player ID to the matching GameCenterSDK call. A caller first
 * calls init to store the Activity and read the client ID from manifest metadata. It may then
 * store a previous account through setThirdParam or setEmailParams, and finally calls login. login
 * checks the library and Play Services, authPGS fetches the signed-in player, requestToken obtains
 * a server-side code, and businessProcess dispatches by type. Most failures end in notifyResult,
 * which reports or falls back by the same type; all of this state sits in fields of the one shared
 * instance.
 */
package com.elvator.gamecenter.thrid;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.elvator.gamecenter.GameCenterSDK;
import com.elvator.gamecenter.domain.BaseResponse;
import com.elvator.gamecenter.domain.ErrorCode;
import com.elvator.gamecenter.domain.result.AccountInfo;
import com.elvator.gamecenter.listener.IElvaTorListener;
import com.elvator.gamecenter.utils.Logger;
import com.elvator.gamecenter.utils.ElvaTorUtil;
import com.elvator.gamecenter.vm.PublicVM;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ThirdPGS {

  private String thirdToken; //第三方token
  private String tChannel; //第三方渠道
  private int third_identity_type; //第三方类型
  /**
   * Payload token of the previous third-party account, sent next to thirdToken in the
   * switchLoginPgs calls.
   */
  private String t_payload_token;
  /**
   * verifyType, email and email_credential are written only by setEmailParams and read only by the
   * type 8 email branches.
   */
  private int verifyType;
  private String email;
  private String email_credential;

  /**
   * Server auth code from the last successful requestToken, null before the first one. Type 5 in
   * login sends it before any new sign-in, so it carries the value from an earlier run.
   */
  private String newToken;

  private static ThirdPGS instance;

  private Activity mActivity;
  /**
   * Written together with newToken when a token request succeeds, never cleared.
   */
  private String enterUserId ; //PGS用户唯一标识
  private String googleClientId;
  private int source;
  /**
   * Both come from login and are read by every later callback: source is forwarded unchanged, and
   * type selects bind (1), unBind (2), switchAccount (3), authAccount (4), loginByPgs (7 and 9) or
   * the switch-login paths (5 and 8).
   */
  private int type;

  /**
   * Lazily creates the one shared instance; synchronized so that concurrent first calls still get
   * the same object.
   */
  public synchronized static ThirdPGS getInstance() {
        if (instance == null) {
            instance = new ThirdPGS();
        }
        return instance;
  }

  /**
   * Writes tChannel and third_identity_type, which setEmailParams also writes, so whichever of the
   * two runs last decides the previous account.
   */
  public void setThirdParam(String thirdToken, String tChannel, int typeId, String t_payload_token) {
      this.thirdToken = thirdToken;
      this.tChannel = tChannel;
      this.third_identity_type = typeId;
      this.t_payload_token = t_payload_token;
  }

  public void setEmailParams(int verifyType, String email, String credential, String lastThirdChannel, int lastThirdType) {
      this.verifyType = verifyType;
      this.email = email;
      this.email_credential = credential;
      this.tChannel = lastThirdChannel;
      this.third_identity_type = lastThirdType;
  }

  /**
   * Must run before login: an empty client ID makes login fail at once, and mActivity is needed by
   * the sign-in clients and the toast.
   */
  public void init(Activity activity){
    mActivity = activity;
    googleClientId = ElvaTorUtil.readMetaDataFromApplication(activity, "com.elvator.sdk.google_APP_ID");
    if (TextUtils.isEmpty(googleClientId)) Logger.d("请在AndroidManifest.xml配置com.elvator.sdk.google_APP_ID的值");
  }

  public void login(int type, int source) {
    // Stored first because notifyResult and the asynchronous callbacks branch on these fields.
    this.source = source;
    this.type = type;
    // Without the Play Games classes or the client ID, no Google API is touched and the
    // type-specific failure handling runs instead.
    if (!ElvaTorUtil.isPresent("com.google.android.gms.games.PlayGamesSdk") || TextUtils.isEmpty(googleClientId)) {
      Log.e("ElvaTorSDK", "严重警告：没有找到Google Play Games Service相关的依赖/PGS必要参数缺失，相关服务不可用，如果调用相关API可能会出现崩溃！！！！");
      notifyResult();
      return;
    }
    if (type == 5) {
      if (GameCenterSDK.getInstance().isOpenPGS()) {
        //三方渠道切换
        if (third_identity_type == ThirdConstants.ThirdType.GPG.type && ThirdConstants.ThirdType.GPG.name.equals(tChannel)) {
          // When the previous account is itself GPG, both the previous and the new slots get
          // newToken and enterUserId; otherwise the stored third-party token and payload are sent
          // along with newToken.
          Logger.d("用户唯一标识：" + enterUserId);
          GameCenterSDK.getInstance().switchLoginPgs(newToken, "", enterUserId, ThirdConstants.ThirdType.GPG.type, newToken, enterUserId, ThirdConstants.ThirdType.GPG.type, source);
        } else {
          GameCenterSDK.getInstance().switchLoginPgs(thirdToken, t_payload_token, "", third_identity_type, newToken, "", third_identity_type, source);
        }
        return;
      } else {
        // With PGS turned off, this call goes out with the cached token and execution then
        // continues to the sign-in check below.
        GameCenterSDK.getInstance().switchAccount(newToken, "", "", enterUserId, ThirdConstants.ThirdType.GPG.type, "", "", source);
      }
    }

    if (isGooglePlayServicesAvailable(mActivity)) {
      authPGS();
    } else {
      notifyResult();
    }
  }

  /**
   * Only ConnectionResult.SUCCESS counts; any other status, such as missing or outdated services,
   * gives false.
   */
  public static boolean isGooglePlayServicesAvailable(Activity activity) {
    final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    final int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
    return status == ConnectionResult.SUCCESS;
  }

  public void authPGS(){
    try {
      GamesSignInClient gamesSignInClient =  PlayGames.getGamesSignInClient(mActivity);
      gamesSignInClient.isAuthenticated().addOnCompleteListener(authenticationTask -> {
        // A failed check counts as not authenticated, so getResult is read only from a successful
        // task.
        boolean isAuthenticated = (authenticationTask.isSuccessful() && authenticationTask.getResult().isAuthenticated());
        if(isAuthenticated){
          PlayGames.getPlayersClient(mActivity).getCurrentPlayer()
                  .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                      // A successful task with a null player fires no failure listener, so
                      // notifyResult is called here for it.
                      if (task.getException() == null  && task.getResult() != null) {
                        String uniqueId = task.getResult().getPlayerId();//用户唯一ID
                        String nickName = task.getResult().getDisplayName();
                        Logger.d("PGS用户唯一ID:"+uniqueId+",昵称:"+nickName);
                        requestToken(gamesSignInClient, uniqueId, nickName);
                      } else if (task.getException() == null) {
                        notifyResult();
                      }
                    }
                  })
                  .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                      // A failed task is reported here alone; onComplete above skips it.
                      if (type == 9) {
                        // Types 9 and 7 restart the SDK's own login here, the same calls
                        // notifyResult makes for them.
                        GameCenterSDK.getInstance().return_Life(GameCenterSDK.getInstance().language,source);
                      } else if (type == 7){
                        GameCenterSDK.getInstance().login(GameCenterSDK.getInstance().language);
                      } else {
                        notifyResult();
                      }
                    }
                  });
        } else {
          Logger.d("PGS is not isAuthenticated");
          notifyResult();
        }
      });
    }catch (Throwable e){
      e.printStackTrace();
      Logger.d("PGS has exception");
      notifyResult();
    }
  }

  public void requestToken(GamesSignInClient signInClient, String uniqueId, String nickName) {
    // forceRefreshToken is false; the result is a one-time server auth code, not an access token.
    signInClient.requestServerSideAccess(googleClientId, false)
            .addOnCompleteListener(task -> {
              if (task.isSuccessful()){
                // Both fields are set before dispatch because businessProcess and later type 5
                // logins read newToken.
                newToken = task.getResult();
                enterUserId = uniqueId;
                businessProcess(uniqueId, nickName);
              }else {
                notifyResult();
              }
            });

  }

  /**
   * Reports the failure according to type: 1 to 4 get failed callbacks with code 2002, 7 and 9
   * retry through the SDK login paths, and 5 and 8 switch back using the third-party token. Any
   * other type does nothing. The failed callbacks go to every registered listener; the SDK calls
   * run once.
   */
  private void notifyResult() {
    List<IElvaTorListener> listeners = GameCenterSDK.getInstance().getElvaTorListeners();
    // The list's monitor is held for the listener loop and for the follow-up SDK calls below; the
    // listener loop acts only for types 1 to 4.
    synchronized (listeners) {
      Logger.d("本次业务type="+type);
      for (int i = 0; i < listeners.size(); i++) {
        if(type == 1){
          listeners.get(i).bindFailed(2002, "google games service has exception",source);
        } else if (type == 3) {
          listeners.get(i).loginFailed(2002, "google games service has exception",source);
        } else if(type == 2) {
          listeners.get(i).unBindFailed(2002, "google games service has exception",source);
        } else if(type == 4) {
          listeners.get(i).verifyFailed(2002, "google games service has exception");
        }
      }
      if(type == 9){
        GameCenterSDK.getInstance().return_Life(GameCenterSDK.getInstance().language,source);

      } else if(type == 7){
        GameCenterSDK.getInstance().login(GameCenterSDK.getInstance().language);
      }else if(type == 8){
        // Type 8 with a stored email account logs back in with the saved email and credential. On
        // success every listener gets switchAccountSuccess; otherwise a toast shows the server
        // code.
        if (ThirdConstants.ThirdType.EMAIL.name.equals(tChannel)){
          PublicVM.INSTANCE.emailLogin(third_identity_type, email, email_credential, new Function1<BaseResponse<AccountInfo>, Unit>() {
            @Override
            public Unit invoke(BaseResponse<AccountInfo> accountInfoBaseResponse) {
              if(accountInfoBaseResponse.getCode() == ErrorCode.Server.SUCCESS.code){
                for (int i = 0; i < GameCenterSDK.getInstance().getElvaTorListeners().size(); i++) {
                  GameCenterSDK.getInstance().getElvaTorListeners().get(i).switchAccountSuccess(accountInfoBaseResponse);
                }
              }else {
                // Uses the Activity from init, so init must have run.
                Toast.makeText(mActivity, "Failed-[" + accountInfoBaseResponse.getCode() + "]", Toast.LENGTH_SHORT).show();
              }
              return null;
            }
          });
        } else {
          // Any non-email previous channel switches back with the stored third-party token.
          GameCenterSDK.getInstance().switchAccount(thirdToken, "", "", "", third_identity_type, "", "", source);
        }
      } else if(type == 5) {
        GameCenterSDK.getInstance().switchAccount(thirdToken, "", "", "", third_identity_type, "", "", source);
      }
    }
  }

  /**
   * Sends the new auth code and player to the SDK call chosen by type. Type 5 and unlisted types
   * have no branch, so for them a successful sign-in ends here with no call.
   */
  private void businessProcess(String uniqueId, String nickName) {
    if (type == 1) {
      GameCenterSDK.getInstance().bind(newToken, "", "", uniqueId, ThirdConstants.ThirdType.GPG.type, nickName,"",source);
    } else if (type == 3) {
      GameCenterSDK.getInstance().switchAccount(newToken, "", "",uniqueId, ThirdConstants.ThirdType.GPG.type, nickName,"",source);
    }else if (type == 4) {
      GameCenterSDK.getInstance().authAccount(newToken, "", "",uniqueId, ThirdConstants.ThirdType.GPG.type, nickName,"");
    } else if (type == 2) {
      GameCenterSDK.getInstance().unBind(newToken,"","",uniqueId, ThirdConstants.ThirdType.GPG.type,nickName,"",source);
    } else if (type == 7){
      GameCenterSDK.getInstance().loginByPgs(false, newToken,"","","","",ThirdConstants.ThirdType.GPG.type, source);
    }else if(type == 9) {
      GameCenterSDK.getInstance().loginByPgs(true,newToken,"","","","",ThirdConstants.ThirdType.GPG.type, source);
    }else if (type == 8) {
      // Identity type EMAIL with channel GPG: the new code fills both token slots and the player
      // ID both user slots.
      if(third_identity_type == ThirdConstants.ThirdType.EMAIL.type && ThirdConstants.ThirdType.GPG.name.equals(tChannel)) {
        Logger.d("通过PGS切换登录!!");
        GameCenterSDK.getInstance().switchLoginPgs(newToken,t_payload_token,uniqueId,third_identity_type,newToken,uniqueId,ThirdConstants.ThirdType.GPG.type,source);
      }else if(third_identity_type == ThirdConstants.ThirdType.EMAIL.type && ThirdConstants.ThirdType.EMAIL.name.equals(tChannel)) {
        // Identity type EMAIL with channel EMAIL: switches using the stored email, credential and
        // verifyType plus the new GPG code.
        GameCenterSDK.getInstance().switchLoginPgsEmail(null, newToken, email_credential,email,verifyType,uniqueId,ThirdConstants.ThirdType.GPG.type,source);
      }else {
        Logger.d("ThirdChannel ---->"+tChannel);
        // For example, with previous channel GPG and a previous identity type other than EMAIL,
        // thirdToken is overwritten with the new code. Both token arguments then match, and the
        // overwrite persists for later calls.
        if (ThirdConstants.ThirdType.GPG.name.equals(tChannel)) {
          thirdToken = newToken;
        }
        GameCenterSDK.getInstance().switchLoginPgs(thirdToken,t_payload_token,"",third_identity_type,newToken,uniqueId,ThirdConstants.ThirdType.GPG.type,source);
      }
    }
  }

}
