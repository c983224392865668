/*
 * GameCenterSDK.send calls these on the main thread. switchAccountSuccess runs for any successful
 * login-kind call, and one failure method runs per kind. A successful bind, unbind or auth calls
 * nothing.
 */
package com.elvator.gamecenter.listener;

import com.elvator.gamecenter.domain.BaseResponse;
import com.elvator.gamecenter.domain.result.AccountInfo;

/**
 * Outcomes of the game center's account calls, implemented by the SDK's caller.
 */
public interface IElvaTorListener {
    void bindFailed(int code, String message, int source);

    void loginFailed(int code, String message, int source);

    void unBindFailed(int code, String message, int source);

    void verifyFailed(int code, String message);

    void switchAccountSuccess(BaseResponse<AccountInfo> response);
}
