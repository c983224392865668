/*
 * Read-only account data that Gson fills by field name from the data object of the server's JSON.
 */
package com.elvator.gamecenter.domain.result;

/**
 * Account returned by the account server.
 */
public class AccountInfo {
    private String accountId;
    private String nickName;
    private String token;
    private int identityType;
    private String thirdUserId;

    public String getAccountId() {
        return accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public int getIdentityType() {
        return identityType;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    @Override
    public String toString() {
        // Leaves out token, so logging this object, or a BaseResponse that holds it, does not
        // print the token.
        return "AccountInfo{accountId='" + accountId + "', nickName='" + nickName + "', identityType="
                + identityType + ", thirdUserId='" + thirdUserId + "'}";
    }
}
