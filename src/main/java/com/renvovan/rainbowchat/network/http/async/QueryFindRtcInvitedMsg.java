/*
 * Asks the server for pending real-time call invitations and, on a 200 reply with data, broadcasts
 * the decoded MsgIO to this app under the action "offlinertc" with the extra "content".
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

public class QueryFindRtcInvitedMsg extends AsyncTask<String, Integer, DataFromServer> {

    private final static String TAG = "QueryFindRtcInvitedMsg";
    /**
     * android上下文对象的引用，来源于本类的构造函数传入。
     */
    private Context context = null;

    public QueryFindRtcInvitedMsg(Context context) {
        this.context = (context);
    }

    @Override
    protected DataFromServer doInBackground(String... strings) {
        // The passed strings are ignored, since the request takes no arguments.
        return HttpRestHelper.findRtcInvitedMsg();
    }

    @Override
    protected void onPostExecute(DataFromServer dataFromServer) {
            if (dataFromServer != null) {
                if (dataFromServer != null && dataFromServer.isSuccess()) {
                    // The raw text must contain "code" before it is parsed as JSON; otherwise, or
                    // on failure or a non-200 code, no broadcast is sent.
                    if(dataFromServer.getReturnValue()!=null&&dataFromServer.getReturnValue().toString().contains("code")){
                        JSONObject jsonObject= JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                        String data = jsonObject.getString("data");
                        String code = jsonObject.getString("code");
                        if(code.equals("200")&&data!=null){
                            MsgIO rtcMessages = new Gson().fromJson(data, MsgIO.class);
                            Intent intent = new Intent("offlinertc");
                            // setPackage limits delivery to receivers in this app's own package.
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("content", rtcMessages);
                            context.sendBroadcast(intent);
                        }
                    }
                }
        }
    }
}
