// Stand-in for JPush/JCore (cn.jpush.android.service.JCommonService), not served by any registry.
// The app declares its own subclass as the push SDK's common service; with no push server there
// is nothing for it to do, so it binds to nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
