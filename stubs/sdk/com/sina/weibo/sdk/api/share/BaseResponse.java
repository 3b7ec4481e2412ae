// Stand-in for the Sina Weibo SDK (not served on Maven Central): BaseResponse, a share result with
// its error code and the transaction of the request it answers. toBundle / fromBundle copy both
// under the keys "_weibo_resp_errcode" and "_weibo_transaction".
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseResponse {

    static final String KEY_ERR_CODE = "_weibo_resp_errcode";
    static final String KEY_TRANSACTION = "_weibo_transaction";

    public int errCode;
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
