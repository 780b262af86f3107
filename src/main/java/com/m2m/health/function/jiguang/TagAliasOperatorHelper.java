/*
 * Queues JPush alias, tag and mobile-number operations as Handler messages and runs them against
 * JPushInterface from handleMessage. The public set and delete methods check input, save the
 * application context through init, and post a message whose what picks the target (alias, tags or
 * mobile number), whose arg1 picks set or delete, and whose obj carries the value. The handler
 * reads the saved context and the shared static sequence when it handles the message. The
 * on...Result methods only log the SDK's reply and refresh the stored context.
 */
package com.m2m.health.function.jiguang;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.helper.Logger;

import java.util.Set;

public class TagAliasOperatorHelper {
    private static final String TAG = "JIGUANG-TagAliasHelper";
    /**
     * Two separate code sets share values: ACTION_SET and ACTION_DELETE go in arg1, the *_ACTION
     * constants go in what, so ACTION_SET and SET_ALIAS_ACTION can both be 0 without clashing.
     */
    public static final int ACTION_DELETE = 1;

    public static final int ACTION_SET = 0;
    public static final int SET_ALIAS_ACTION = 0;
    public static final int SET_MOBILE_NUMBER_ACTION = 2;
    public static final int SET_TAGS_ACTION = 1;
    /**
     * Static and public; this class only reads it, and its value at handling time is sent with
     * every JPushInterface call.
     */
    public static int sequence;
    private static TagAliasOperatorHelper mInstance;
    /**
     * Holds the application context; each posting method calls init with a non-null context before
     * posting, so it is set by the time a message is handled.
     */
    private Context context;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that first created the singleton.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Dispatch on what: 0 alias, 1 tags, 2 mobile number; any other value is ignored. For
            // example, deleteTags posts what=1, arg1=1, which reaches handleTagAction with
            // ACTION_DELETE and calls cleanTags.
            if (what != SET_ALIAS_ACTION) {
                if (what != SET_TAGS_ACTION) {
                    if (what == SET_MOBILE_NUMBER_ACTION) {
                        // Mobile-number messages carry no action in arg1; they can only set.
                        String mobileNumber = (String) message.obj;
                        JPushInterface.setMobileNumber(context, sequence, mobileNumber);
                    }
                } else {
                    int tagAction = message.arg1;
                    // obj is the filtered set from setTags, or null for a delete, where
                    // handleTagAction does not read it.
                    Set tags = (Set) message.obj;
                    handleTagAction(context, sequence, tagAction, tags);
                }
            } else {
                int aliasAction = message.arg1;
                // obj is null for deleteAlias, which is harmless because the delete branch does
                // not read alias.
                String alias = (String) message.obj;
                handleAliasAction(context, sequence, aliasAction, alias);
            }
        }
    };

    private TagAliasOperatorHelper() {
    }

    public static TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            synchronized (TagAliasOperatorHelper.class) {
                if (mInstance == null) {
                    mInstance = new TagAliasOperatorHelper();
                }
            }
        }
        return mInstance;
    }

    private void handleAliasAction(Context context, int sequence, int action, String alias) {
        // An action other than ACTION_SET or ACTION_DELETE does nothing.
        if (action != ACTION_SET) {
            if (action == ACTION_DELETE) {
                JPushInterface.deleteAlias(context, sequence);
            }
        } else {
            JPushInterface.setAlias(context, sequence, alias);
        }
    }

    private void handleTagAction(Context context, int sequence, int action, Set<String> tags) {
        // Delete clears all tags through cleanTags instead of removing given ones; tags is read
        // only when setting.
        if (action != ACTION_SET) {
            if (action == ACTION_DELETE) {
                JPushInterface.cleanTags(context, sequence);
            }
        } else {
            JPushInterface.setTags(context, sequence, tags);
        }
    }

    public void deleteAlias(Context context) {
        // A null context is ignored silently and nothing is posted.
        if (context == null) {
            return;
        }
        init(context);
        Message message = new Message();
        message.what = SET_ALIAS_ACTION;
        message.arg1 = ACTION_DELETE;
        mHandler.sendMessage(message);
    }

    public void deleteTags(Context context) {
        if (context == null) {
            return;
        }
        init(context);
        Message message = new Message();
        message.what = SET_TAGS_ACTION;
        message.arg1 = ACTION_DELETE;
        mHandler.sendMessage(message);
    }

    private Set<String> getValidTags(Set<String> tags) {
        // Filtering is left to JPushInterface.filterValidTags; setTags treats a null or empty
        // result as nothing to do.
        return JPushInterface.filterValidTags(tags);
    }

    public void init(Context context) {
        // Keeps the application context, not the caller's, so a passed-in Activity is not held;
        // null keeps the previous value.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // The result callbacks only log the reply and refresh the context; no retry or follow-up
        // message is posted.
        cn.jpush.android.helper.Logger.i(TAG, "action - onAliasOperatorResult, sequence:" + jPushMessage.getSequence() + ",alias:" + jPushMessage.getAlias());
        init(context);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        cn.jpush.android.helper.Logger.i(TAG, "action - onCheckTagOperatorResult, sequence:" + jPushMessage.getSequence() + ",checktag:" + jPushMessage.getCheckTag());
        init(context);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        cn.jpush.android.helper.Logger.i(TAG, "action - onMobileNumberOperatorResult, sequence:" + jPushMessage.getSequence() + ",mobileNumber:" + jPushMessage.getMobileNumber());
        init(context);
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        cn.jpush.android.helper.Logger.i(TAG, "action - onTagOperatorResult, sequence:" + jPushMessage.getSequence() + ",tags:" + jPushMessage.getTags());

        cn.jpush.android.helper.Logger.i(TAG, "tags size:" + jPushMessage.getTags().size());

        init(context);
    }

    public void setAlias(Context context, String alias) {
        if (context == null) {
            return;
        }
        // A null or empty alias returns without posting, so clearing an alias goes through
        // deleteAlias.
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        init(context);
        Message message = new Message();
        message.what = SET_ALIAS_ACTION;
        message.arg1 = ACTION_SET;
        message.obj = alias;
        mHandler.sendMessage(message);
    }

    public void setMobileNumber(Context context, String mobileNumber) {
        if (context == null) {
            return;
        }
        // A null or empty number is ignored without posting.
        if (TextUtils.isEmpty(mobileNumber)) {
            return;
        }
        init(context);
        Message message = new Message();
        message.what = SET_MOBILE_NUMBER_ACTION;
        message.obj = mobileNumber;
        mHandler.sendMessage(message);
    }

    public void setTags(Context context, Set<String> tags) {
        // Filtering runs before the null-context check; a message is posted only when context is
        // non-null and at least one tag survives filtering.
        Set<String> validTags = getValidTags(tags);
        if (context == null) {
            return;
        }
        if (validTags == null) {
            return;
        }
        if (validTags.size() == 0) {
            return;
        }
        init(context);
        Message message = new Message();
        message.what = SET_TAGS_ACTION;
        message.arg1 = ACTION_SET;
        // The filtered set, not the caller's set, is what the handler later passes to setTags.
        message.obj = validTags;
        mHandler.sendMessage(message);
    }
}
