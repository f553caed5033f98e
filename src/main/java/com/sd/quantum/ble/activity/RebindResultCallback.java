/*
 * Receives the reply to the account rebind that follows a successful unbind, then hands off to the
 * activity's post-unbind flow, which deletes the local bind record and shows a dialog.
 */
package com.sd.quantum.ble.activity;

import unnamed.BindApi;

public class RebindResultCallback implements BindApi.ResultCallback
{
    public final String account;
    public final String code;
    public final String msg;
    public final UnbindResultCallback parent;
    public RebindResultCallback(UnbindResultCallback parent, String account, String code, String msg) {
        this.parent = parent;
        this.account = account;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void onResult(String code2, String msg2) {
        // The rebind's own code2 and msg2 are not read, so this step runs whatever code the rebind
        // returns.
        V5BindActivity.callShowUnbindDialog(parent.activity,account,parent.accountId);
        StringBuilder builder = (new StringBuilder()).append("解绑，业务账号绑定结果：");
        builder.append(code).append("msg:").append(msg);
    }
}
