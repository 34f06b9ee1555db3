package com.mm.android.direct.MMSLite;

import android.app.Application;

/**
 * The viewer's application object; getInstance() gives the running one, set in onCreate.
 */
public class MyApplication extends Application {
    private static MyApplication m_instance = null;

    public static MyApplication getInstance() {
        return m_instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_instance = this;
    }
}
