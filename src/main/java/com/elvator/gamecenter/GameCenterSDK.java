/*
 * Keeps one process-wide account client. init reads the server URL and the PGS switch from
 * manifest meta-data, and each account call builds a JSON body map and hands it to
 * PublicVM.request. Bodies start from params(source) and are filled by thirdParams, guestParams or
 * the switch methods, in insertion order. The answer comes back on the main thread into send,
 * which maps it to the registered IElvaTorListener methods by Kind. Only listeners present when an
 * answer arrives hear it.
 */
package com.elvator.gamecenter;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvator.gamecenter.domain.BaseResponse;
import com.elvator.gamecenter.domain.ErrorCode;
import com.elvator.gamecenter.domain.result.AccountInfo;
import com.elvator.gamecenter.listener.IElvaTorListener;
import com.elvator.gamecenter.thrid.ThirdPGS;
import com.elvator.gamecenter.utils.ElvaTorUtil;
import com.elvator.gamecenter.utils.Logger;
import com.elvator.gamecenter.vm.PublicVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

/**
 * Entry point of the game center: settings, listeners and the account calls to the account server.
 */
public class GameCenterSDK {

    /**
     * Manifest meta-data key; a non-empty value replaces PublicVM's base URL during init.
     */
    public static final String META_SERVER_URL = "com.elvator.sdk.server_url";
    /**
     * Manifest meta-data key that turns openPGS on only when its trimmed value equals "true",
     * ignoring case.
     */
    public static final String META_OPEN_PGS = "com.elvator.sdk.open_pgs";

    /** How an answer is reported to the listeners. */
    private enum Kind { BIND, UNBIND, AUTH, LOGIN }

    /**
     * Created lazily by getInstance under the class lock; the same object then serves every
     * caller.
     */
    private static GameCenterSDK instance;

    /**
     * Device language captured when the object is built, for example "en". guestParams falls back
     * to it when a caller passes null or an empty language.
     */
    public String language = Locale.getDefault().getLanguage();

    /**
     * Synchronized so that each add or remove from any thread is atomic. getElvaTorListeners hands
     * out this live list, and send iterates over a copy.
     */
    private final List<IElvaTorListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by init and kept for deviceId. While it is null, guest logins send the model-based
     * fallback id.
     */
    private Activity activity;
    /**
     * False until init reads the manifest, and each later init call overwrites it.
     */
    private boolean openPGS;

    public static synchronized GameCenterSDK getInstance() {
        if (instance == null) {
            instance = new GameCenterSDK();
        }
        return instance;
    }

    /**
     * Stores the activity first, so later guest logins can read the device id. It then sets the
     * server URL, the PGS switch and ThirdPGS, in that order.
     */
    public void init(Activity activity) {
        this.activity = activity;
        String serverUrl = ElvaTorUtil.readMetaDataFromApplication(activity, META_SERVER_URL);
        if (!TextUtils.isEmpty(serverUrl)) {
            // Only a non-empty value replaces the URL, so a missing key keeps whatever PublicVM
            // already holds.
            PublicVM.INSTANCE.setBaseUrl(serverUrl);
        } else {
            Logger.e("meta-data " + META_SERVER_URL + " missing, using " + PublicVM.INSTANCE.getBaseUrl());
        }
        // readMetaDataFromApplication returns "" rather than null, so trim cannot fail. A boolean
        // meta-data value of true becomes the string "true" and turns the switch on, and " TRUE "
        // also passes after trimming.
        openPGS = "true".equalsIgnoreCase(ElvaTorUtil.readMetaDataFromApplication(activity, META_OPEN_PGS).trim());
        ThirdPGS.getInstance().init(activity);
    }

    public boolean isOpenPGS() {
        return openPGS;
    }

    /**
     * Callers add and remove listeners on this list itself. Iterating it directly needs the list's
     * own lock, which send avoids by copying.
     */
    public List<IElvaTorListener> getElvaTorListeners() {
        return listeners;
    }

    public void bind(String thirdToken, String payloadToken, String thirdSecret, String thirdUserId,
                     int identityType, String nickName, String avatar, int source) {
        // Bind and unbind send source both in the body and to the failure callbacks. A successful
        // bind or unbind notifies no listener.
        send("bind", Kind.BIND, source, thirdParams(thirdToken, payloadToken, thirdSecret, thirdUserId,
                identityType, nickName, avatar, source));
    }

    public void unBind(String thirdToken, String payloadToken, String thirdSecret, String thirdUserId,
                       int identityType, String nickName, String avatar, int source) {
        send("unbind", Kind.UNBIND, source, thirdParams(thirdToken, payloadToken, thirdSecret, thirdUserId,
                identityType, nickName, avatar, source));
    }

    public void authAccount(String thirdToken, String payloadToken, String thirdSecret, String thirdUserId,
                            int identityType, String nickName, String avatar) {
        // Auth takes no source, so 0 goes into the body, and verifyFailed carries no source at
        // all.
        send("auth", Kind.AUTH, 0, thirdParams(thirdToken, payloadToken, thirdSecret, thirdUserId,
                identityType, nickName, avatar, 0));
    }

    public void switchAccount(String thirdToken, String payloadToken, String thirdSecret, String thirdUserId,
                              int identityType, String nickName, String avatar, int source) {
        // Uses the LOGIN kind, so a success reaches switchAccountSuccess and a failure goes to
        // loginFailed with this source.
        send("switch", Kind.LOGIN, source, thirdParams(thirdToken, payloadToken, thirdSecret, thirdUserId,
                identityType, nickName, avatar, source));
    }

    /** Switches from a third-party identity (thirdToken/thirdUserId) to the PGS one (pgsToken/pgsUserId). */
    public void switchLoginPgs(String thirdToken, String payloadToken, String thirdUserId, int identityType,
                               String pgsToken, String pgsUserId, int pgsIdentityType, int source) {
        // Built by hand rather than with thirdParams, because this body carries the PGS token and
        // user id and no secret, nickname or avatar.
        Map<String, Object> body = params(source);
        body.put("thirdToken", thirdToken);
        body.put("payloadToken", payloadToken);
        body.put("thirdUserId", thirdUserId);
        body.put("identityType", identityType);
        body.put("pgsToken", pgsToken);
        body.put("pgsUserId", pgsUserId);
        body.put("pgsIdentityType", pgsIdentityType);
        send("switch_pgs", Kind.LOGIN, source, body);
    }

    /** Switches from an email identity to the PGS one. */
    public void switchLoginPgsEmail(String thirdToken, String pgsToken, String credential, String email,
                                    int verifyType, String pgsUserId, int pgsIdentityType, int source) {
        // Email variant: credential, email and verifyType take the place of payloadToken,
        // thirdUserId and identityType.
        Map<String, Object> body = params(source);
        body.put("thirdToken", thirdToken);
        body.put("pgsToken", pgsToken);
        body.put("credential", credential);
        body.put("email", email);
        body.put("verifyType", verifyType);
        body.put("pgsUserId", pgsUserId);
        body.put("pgsIdentityType", pgsIdentityType);
        send("switch_pgs_email", Kind.LOGIN, source, body);
    }

    /** Logs in with the PGS auth code; returnLife marks a return to an earlier account. */
    public void loginByPgs(boolean returnLife, String thirdToken, String payloadToken, String thirdUserId,
                           String nickName, String avatar, int identityType, int source) {
        Map<String, Object> body = params(source);
        body.put("returnLife", returnLife);
        body.put("thirdToken", thirdToken);
        body.put("payloadToken", payloadToken);
        body.put("thirdUserId", thirdUserId);
        body.put("nickName", nickName);
        body.put("avatar", avatar);
        body.put("identityType", identityType);
        send("login_pgs", Kind.LOGIN, source, body);
    }

    /** Guest login with the device's own identity. */
    public void login(String language) {
        // Source is fixed at 0, both in the body and in any loginFailed report.
        send("login", Kind.LOGIN, 0, guestParams(language, 0));
    }

    /** Guest login that returns to the device's account. */
    public void return_Life(String language, int source) {
        send("return_life", Kind.LOGIN, source, guestParams(language, source));
    }

    /**
     * Shared body of bind, unbind, auth and switch. Keys follow source in a fixed order, and null
     * arguments are still put into the map.
     */
    private Map<String, Object> thirdParams(String thirdToken, String payloadToken, String thirdSecret,
                                            String thirdUserId, int identityType, String nickName,
                                            String avatar, int source) {
        Map<String, Object> body = params(source);
        body.put("thirdToken", thirdToken);
        body.put("payloadToken", payloadToken);
        body.put("thirdSecret", thirdSecret);
        body.put("thirdUserId", thirdUserId);
        body.put("identityType", identityType);
        body.put("nickName", nickName);
        body.put("avatar", avatar);
        return body;
    }

    private Map<String, Object> guestParams(String language, int source) {
        Map<String, Object> body = params(source);
        body.put("deviceId", deviceId());
        // Both null and "" count as empty, so either one falls back to the language field.
        body.put("language", TextUtils.isEmpty(language) ? this.language : language);
        return body;
    }

    private Map<String, Object> params(int source) {
        // LinkedHashMap keeps insertion order, so the JSON that Gson writes lists source first and
        // the other keys in the order they were put.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("source", source);
        return body;
    }

    /**
     * Prefers the system ANDROID_ID. Without an activity, or with an empty id, it returns "guest-"
     * followed by Build.MODEL.
     */
    private String deviceId() {
        String id = null;
        if (activity != null) {
            id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(id) ? "guest-" + Build.MODEL : id;
    }

    /** Sends one request and reports its answer to every listener according to kind. */
    private void send(String path, Kind kind, int source, Map<String, Object> params) {
        // PublicVM delivers this lambda on the main thread, even for requests that fail before
        // reaching the network, so listeners are always called there.
        PublicVM.INSTANCE.request(path, params, response -> {
            int code = response.getCode();
            String message = response.getMessage();
            // Only code 200 counts as success. PublicVM's -1 for network, read or parse errors,
            // and any HTTP error code such as 500, are failures.
            boolean success = code == ErrorCode.Server.SUCCESS.code;
            Logger.d(path + " -> " + response);
            // Successful bind, unbind and auth calls end here without notifying anyone; only
            // LOGIN-kind calls report success.
            if (success && kind != Kind.LOGIN) {
                return Unit.INSTANCE;
            }
            // A snapshot (taken under the list's lock), so listeners may add or remove themselves.
            for (IElvaTorListener listener : new ArrayList<>(listeners)) {
                // Every LOGIN-kind success, from any login or switch path, arrives through
                // switchAccountSuccess with the full response.
                if (success) {
                    listener.switchAccountSuccess(response);
                } else if (kind == Kind.BIND) {
                    listener.bindFailed(code, message, source);
                } else if (kind == Kind.UNBIND) {
                    listener.unBindFailed(code, message, source);
                } else if (kind == Kind.AUTH) {
                    listener.verifyFailed(code, message);
                } else {
                    // Only LOGIN remains at this point, so every login and switch failure lands in
                    // loginFailed.
                    listener.loginFailed(code, message, source);
                }
            }
            // The lambda implements a Kotlin function that returns Unit, so Java must return
            // Unit.INSTANCE on both paths.
            return Unit.INSTANCE;
        });
    }
}
