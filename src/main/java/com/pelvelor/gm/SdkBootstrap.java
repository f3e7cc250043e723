/*
 * Sets up the SDK from an Application: the locale helper and the HTTP client config receive the
 * application, then one debug flag goes to the HTTP client, the event bus and the logger. init
 * passes the fixed DEBUG value false, so debug output is only turned on by calling initWithDebug
 * with true.
 */
package com.pelvelor.gm;

import android.app.Application;

import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.log.logger.LogAdapter;
import com.pelvelor.gm.log.logger.LogFormat;
import com.pelvelor.gm.log.logger.LoggerProvider;
import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.utils.LocaleUtils;

/**
 * 描述：sdk启动类
 */
public class SdkBootstrap {


    private static final String TAG = "cw";
    private static final boolean DEBUG = false;

    private SdkBootstrap() {
    }

    /**
     * 初始化方法
     *
     * @param application Application
     */
    public static void init(Application application) {
        initWithDebug(application, DEBUG);
    }

    /**
     * @param application Application
     * @param debug       是否为debug
     */
    public static void initWithDebug(Application application, boolean debug) {

        LocaleUtils.init(application);
        HttpClient.Config.init(application);
        HttpClient.Config.setDebug(debug);

        EventBus.getInstance().setDebug(debug);

        enableLogging(debug);
    }

    /**
     * 日志开关
     *
     * @param debug 是否为debug
     */
    private static void enableLogging(boolean debug) {
        // A log adapter is only registered when debug is true. It prints thread info, five method
        // frames per entry, and uses TAG as the log tag.
        if (debug) {
            LogFormat config = LogFormat.newBuilder()
                    .showThreadInfo(true)
                    .methodCount(5)
                    .tag(TAG)
                    .build();

            LoggerProvider.addLogAdapter(new LogAdapter(config));
        }
    }
}
