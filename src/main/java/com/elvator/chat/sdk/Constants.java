/*
 * Holds shared static values for the chat SDK: a version string, integer codes for message send
 * states, avatar cache keys and an emoji key.
 */
package com.elvator.chat.sdk;

public class Constants {


    // SDK当前版本
    public static String SDK_Version ="4.37.1";

    public static int SEND_MESSAGE_TO_BE_SENT = -1;
    public static int SEND_MESSAGE_FAILED = 1;
    public static int SEND_MESSAGE_LOADING = 4;
    public static int SEND_MESSAGE_SUCCESS = 3;

    public static String HEAD_CACHE_KEY = "head_cache";
    public static String HEAD_URL_CACHE_KEY = "head_cache_url";

    public static final String STAR_EMOJI = "star_chat_emoji";
}
