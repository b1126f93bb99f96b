// Stand-in for the WeChat OpenSDK's BaseReq: a request sent to WeChat, its fields carried in a Bundle.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract int getType();

    public abstract void toBundle(Bundle bundle);
}
