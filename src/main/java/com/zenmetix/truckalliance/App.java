/*
 * Configures process-wide services once when the Android application starts, and keeps a static
 * handle to the running instance. onCreate stores that instance first. It then sets up the utility
 * library, logging, the shared HTTP client for HttpCreator, the nine-grid image loader, the IM
 * helper and crash reporting, in that order. The HTTP client comes from a static OkHttpClient
 * builder with basic request logging. Its base URL can be overridden with the truckalliance.api
 * system property.
 */
package com.zenmetix.truckalliance;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.ninegrid.NineGridView;
import com.pritevel.retrofitutils.HttpCreator;
import com.tencent.bugly.crashreport.CrashReport;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class App extends MultiDexApplication {
    /**
     * Both timeouts are 1000 * 100 = 100000 ms, that is 100 seconds. The builder is static, so one
     * configuration is shared, and it is built into a client in initRetrofitUtil.
     */
    public static final OkHttpClient.Builder OK_HTTP_BUILD = new OkHttpClient.Builder()
            .addInterceptor(new HttpLoggingInterceptor().setLevel(
                    HttpLoggingInterceptor.Level.BASIC))
            .connectTimeout(1000 * 100, TimeUnit.MILLISECONDS)
            .readTimeout(1000 * 100, TimeUnit.MILLISECONDS);

    public static final String BASE_URL = System.getProperty("truckalliance.api", "https://api.example/service/");

    private static App mInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static App getContext() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before other app code runs, so classes outside the main
        // dex can load.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls so that getContext already works while they run.
        mInstance = this;
        initAndroidUtils();
        initLogUtils();
        initRetrofitUtil();
        NineGridView.setImageLoader(new GlideImageLoader());
        IMUtils.initIM();
        initBugly();
    }

    private void initBugly() {
        CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void initAndroidUtils() {
        Utils.init(this);
    }

    private void initLogUtils() {
        LogUtils.getConfig()
                .setLogSwitch(false)
                .setGlobalTag("alexdev");
    }

    private void initRetrofitUtil() {
        HttpCreator.init(BASE_URL, OK_HTTP_BUILD.build());
    }

    private class GlideImageLoader implements NineGridView.ImageLoader {
        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            // Shows the divider colour at once so a reused ImageView does not keep its previous
            // picture while Glide loads. DiskCacheStrategy.ALL keeps both the source and the
            // resized images on disk.
            imageView.setImageResource(R.color.colorDivider);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.colorDivider)
                    .error(R.color.colorDivider)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(url).apply(options).into(imageView);
        }

        @Override
        public Bitmap getCacheImage(String url) {
            return null;
        }
    }
}
