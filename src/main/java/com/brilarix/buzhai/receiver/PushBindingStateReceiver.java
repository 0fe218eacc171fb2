/*
 * Reports the push client id to the server when a pushBinding broadcast arrives. Once the server
 * accepts it, the code records the current user and client id in settings and pulls pending chat
 * messages. onReceive stores its context in a field before bind runs, because the success callback
 * later uses that field.
 */
package com.brilarix.buzhai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.utils.SettingUtils;

public class PushBindingStateReceiver extends BroadcastReceiver
{
    private static final String TAG = PushBindingStateReceiver.class.getSimpleName();
    /**
     * Overwritten by each onReceive; the success callback reads whatever context is stored when it
     * runs.
     */
    private Context context;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(TAG, "onReceive");
        final String action = intent.getAction();
        this.context = context;
        if ("com.brilarix.buzhai.intent.action.pushBinding".equals(action))
        {
            bind(intent);
        }
    }

    private void bind(Intent intent){
        Log.d(TAG, "bind");
        final String clientId = intent.getStringExtra("clientId");
        // Without a clientId extra nothing is sent or saved.
        if (clientId != null)
        {
            // 上传个推 cid 到服务端
            BApi.sharedAPI().updatePushInfo(BApplication.mContext, clientId, new BApi.BApiResponse()
            {
                @Override
                public void onResponseSuccess(String response)
                {
                    // 保存编码
                    SettingUtils.getInstance().savePushCurrUser(BApi.sharedAPI().getUserId());
                    SettingUtils.getInstance().saveGetuiClientId(clientId);
                    // 拉取同步消息
                    BApi.sharedAPI().getChatSyncMessage(context);
                }

                @Override
                public void onResponseFail(String response, int error_code, String onErrorMessage)
                {
                }

                @Override
                public void onRequestFailed(String message)
                {
                }

                @Override
                public void onHit(String message)
                {
                }
            });
        }
    }
}
