/*
 * Holds the login state in static fields backed by preferences under "UserConfig": the token, the
 * uid and the user as JSON. Each getter fills its field from preferences when the field is empty.
 * isLoggedIn needs both a non-empty token and a parsable user. It also keeps three unread
 * counters, posted on RxBus whenever one changes, and two 59-second code countdowns measured with
 * elapsedRealtime. clearSession resets the token, counters and user, and posts a logged-out
 * LoginEvent only when a user was present.
 */
package com.allaren.alchemy.data.util;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.App;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.model.event.UnreadCountEvent;
import com.allaren.alchemy.model.response.UnReadResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.base.util.PreferenceUtils;
import com.allaren.base.util.RxBus;

/**
 * 用户登录情况
 */

public class UserSession
{
    /**
     * In-memory copies of the stored values. Empty or null means the next getter reads preferences
     * again.
     */
    private static String token;
    private static String uid;
    private static User user;

    /**
     * Not persisted; clearSession resets them to 0.
     */
    private static int unreadUpCount;
    private static int unreadCommentsCount;
    private static int unreadPostCount;

    /**
     * elapsedRealtime at the moment each countdown started; 0 means no countdown is running.
     */
    private static long authCodeCountdownStart;
    private static long voiceCodeCountdownStart;

    /**
     * The token is passed to logoff before clearSession empties it. The local session is
     * cleared without waiting for the server.
     */
    public static void logout()
    {
        if (isLoggedIn())
        {
            UserApi.logoff(getToken())
                    .subscribe(new ErrorHandlingSubscriber<Void>(App.appContext, false)
                    {
                        @Override
                        protected boolean onApiError(int errNo, String errMsg)
                        {
                            // Returns true for every API error code from the logoff call.
                            return true;
                        }
                    });

            clearSession();
        }
    }

    /**
     * -1 means leave that counter unchanged. Example: current (2,0,5) and a call with (-1,3,5)
     * change only the comments counter, posting one event with (2,3,5). When nothing changes, no
     * event is posted.
     */
    public static void updateUnreadCounts(int unreadUpCount, int unreadCommentsCount, int unreadPostCount)
    {
        boolean notify = false;
        if (unreadUpCount != -1 && UserSession.unreadUpCount != unreadUpCount)
        {
            UserSession.unreadUpCount = unreadUpCount;
            notify = true;
        }

        if (unreadCommentsCount != -1 && UserSession.unreadCommentsCount != unreadCommentsCount)
        {
            UserSession.unreadCommentsCount = unreadCommentsCount;
            notify = true;
        }

        if (unreadPostCount != -1 && UserSession.unreadPostCount != unreadPostCount)
        {
            UserSession.unreadPostCount = unreadPostCount;
            notify = true;
        }

        if (notify)
        {
            RxBus.getInstance().post(new UnreadCountEvent(UserSession.unreadUpCount, UserSession.unreadCommentsCount, UserSession.unreadPostCount));
        }
    }

    /**
     * A null user clears the stored user and uid. Otherwise the user is stored as JSON together
     * with its uid.
     */
    public static void setUser(User user)
    {
        if (user == null)
        {
            saveUserJson("");
        } else
        {
            saveUserJson(JSON.toJSONString(user));
        }
    }

    public static void applyUnreadResponse(UnReadResponse response)
    {
        updateUnreadCounts(response.getUpUnreadCount(), response.getCommentsUnreadCount(), response.getPostUnreadCount());
    }

    public static void setToken(String token)
    {
        UserSession.token = token;

        PreferenceUtils.putValue("UserConfig", "token", token);
    }

    public static void clearSession()
    {
        // Writes an empty token, so isLoggedIn is false from here on.
        setToken("");

        unreadUpCount = unreadCommentsCount = unreadPostCount = 0;

        // The event is posted only when a user existed, so calling this again posts nothing.
        if (getUser() != null)
        {
            saveUserJson("");

            RxBus.getInstance().post(new LoginEvent(false));
        }
    }

    public static boolean isCurrentUid(String uid)
    {
        // An empty uid never matches, even when no one is logged in.
        return !TextUtils.isEmpty(uid) && TextUtils.equals(getUid(), uid);
    }

    public static String getUid()
    {
        String uid;
        // An empty cached uid sends every call back to preferences until a non-empty value is
        // found.
        if (!TextUtils.isEmpty(UserSession.uid))
        {
            uid = UserSession.uid;
        } else
        {
            uid = PreferenceUtils.getValue("UserConfig", "uid", null);

            UserSession.uid = uid;
        }

        return uid;
    }

    private static void setUid(String uid)
    {
        UserSession.uid = uid;

        PreferenceUtils.putValue("UserConfig", "uid", uid);
    }

    @Nullable
    public static User getUser()
    {
        if (user == null)
        {
            try
            {
                String userJson = PreferenceUtils.getValue("UserConfig", "user", null);
                if (userJson != null)
                {
                    user = JSON.parseObject(userJson, User.class);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return user;
    }

    private static void saveUserJson(String userJson)
    {
        // Empty JSON clears the field, the uid and the stored entry. Otherwise the JSON is parsed
        // and the uid is taken from it. If parsing throws, the field keeps its previous value, but
        // the JSON is still stored.
        if (TextUtils.isEmpty(userJson))
        {
            user = null;

            setUid(null);

            PreferenceUtils.removeValue("UserConfig", "user");
        } else
        {
            try
            {
                user = JSON.parseObject(userJson, User.class);

                setUid(user.getUid());
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            PreferenceUtils.putValue("UserConfig", "user", userJson);
        }
    }

    public static boolean isLoggedIn()
    {
        // Both parts are required: a token with no readable user does not count as logged in.
        return !TextUtils.isEmpty(getToken()) && getUser() != null;
    }

    @Nullable
    public static String getToken()
    {
        String token;
        if (!TextUtils.isEmpty(UserSession.token))
        {
            token = UserSession.token;
        } else
        {
            token = PreferenceUtils.getValue("UserConfig", "token", null);

            UserSession.token = token;
        }

        return token;
    }

    public static boolean isTestAccount()
    {
        User user = getUser();
        if (user != null)
        {
            String phone = user.getPhone();
            // True for one fixed number or for any number with the fixed prefix.
            return !TextUtils.isEmpty(phone) && (phone.equals("10000000001") || phone.startsWith("13900000"));
        }

        return false;
    }

    public static int getAuthCodeCountdownLeft()
    {
        if (authCodeCountdownStart != 0)
        {
            // Example: started 12.5 s ago gives time 12500, floor(12.5) is 12 and 59 - 12 = 47. At
            // 59000 ms the result is 0, and later times return 0. A negative difference resets the
            // start and returns 0.
            long time = SystemClock.elapsedRealtime() - authCodeCountdownStart;

            if (time < 0)
            {
                authCodeCountdownStart = 0;
            } else if (time <= 59 * 1000)
            {
                return (int) (59 - Math.floor(time / 1000f));
            }
        }

        return 0;
    }

    public static void startAuthCodeCountdown()
    {
        // Restarts the countdown even when one is already running.
        authCodeCountdownStart = SystemClock.elapsedRealtime();
    }

    /**
     * Same rules as getAuthCodeCountdownLeft, applied to the voice code countdown.
     */
    public static int getVoiceCodeCountdownLeft()
    {
        if (voiceCodeCountdownStart != 0)
        {
            long time = SystemClock.elapsedRealtime() - voiceCodeCountdownStart;

            if (time < 0)
            {
                voiceCodeCountdownStart = 0;
            } else if (time <= 59 * 1000)
            {
                return (int) (59 - Math.floor(time / 1000f));
            }
        }

        return 0;
    }

    public static void startVoiceCodeCountdown()
    {
        voiceCodeCountdownStart = SystemClock.elapsedRealtime();
    }

    public static int getUnreadUpCount()
    {
        return unreadUpCount;
    }

    public static int getUnreadCommentsCount()
    {
        return unreadCommentsCount;
    }

    public static int getUnreadPostCount()
    {
        return unreadPostCount;
    }
}
