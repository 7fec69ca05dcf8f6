/*
 * Receives a StatisticsInfo carried by a broadcast and forwards it to the home interface as two
 * requests: one for its page list and one for its action list. Both requests name this receiver as
 * their listener. Responses arrive in onHttpRespondContent, and failures arrive in onException.
 */
package com.torrono.imusic.kalaok.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.model.StatisticsInfo;
import com.torrono.imusic.kalaok.tools.Home;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsReceiver extends BroadcastReceiver implements OnHttpResponseListener {


    /**
     * These are the action strings and extra keys shared with the senders; STATISTICS_DATA is the
     * only key read here.
     */
    public static final String ACTION_STATISTICS = "com.torrono.ack.statistics";
    public static final String ACTION_CONTENT = "action_content";
    public static final String ACTION_CMD = "action_cmd";

    public static final String STATISTICS_DATA = "StatisticsData";


    public static final String ACTION_FLITER = "com.torrono.ack.fliter";


    @Override
    public void onReceive(Context context, Intent intent) {
        // The page and action lists gathered until the exit are posted with this receiver as the
        // listener.
        StatisticsInfo info = (StatisticsInfo) intent.getSerializableExtra(STATISTICS_DATA);
        // Both calls use the same user, device, store code and platform from the one info object;
        // only the list differs. The extra must be present, because a missing one leaves info
        // null.
        Home.getInstance(context).getHomeInterface().statisticsPage(context, info.mStatiPageList, info.user_id,
                info.dev_id, info.store_code, info.platform, this);
        Home.getInstance(context).getHomeInterface().statisticsAction(context, info.mStatiActionList, info.user_id,
                info.dev_id, info.store_code, info.platform, this);
    }

    @Override
    public void onHttpRespondContent(int what, int statusCode, String content, Header[] headers, Object reference) {
        int result = -1;
        try {
            // optInt gives 0 when the result field is absent, while content that is not JSON
            // throws, leaving result at -1.
            result = new JSONObject(content).optInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onException(int requestId, Exception e, Object reference) {

    }
}
