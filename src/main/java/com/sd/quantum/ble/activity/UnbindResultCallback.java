/*
 * Handles the server reply to the unbind request from the activity. On code "200" it sets the
 * global bind code to "000", marks the activity unbound, and submits a rebind of the logged-in
 * account with the saved token, continuing in RebindResultCallback. Any other code resets the last
 * activity and shows the server's message.
 */
package com.sd.quantum.ble.activity;

import unnamed.BindApi;
import unnamed.CardHelper;
import unnamed.SettingsHelper;

public class UnbindResultCallback implements BindApi.ResultCallback
{
    public final String accountId;
    public final V5BindActivity activity;

    public UnbindResultCallback(V5BindActivity activity, String accountId) {
        this.activity = activity;
        this.accountId = accountId;
    }

    @Override
    public void onResult(String code, String msg) {
        if ("200".equals(code)) {
            CardHelper.bindCode = "000";
            V5BindActivity.setBound(activity, false);
            //解绑成功后，再提交业务账号的绑定
            final String account= SettingsHelper.getUserAccount(activity);
            String token = SettingsHelper.getAccountToken(activity);
            BindApi.bindAccount(V5BindActivity.getAccountId(activity), account, token,new RebindResultCallback(this,account,code,msg) );
        } else {
            activity.resetLastActivity(true);
            activity.showMessage(msg, true);
        }
    }
}
