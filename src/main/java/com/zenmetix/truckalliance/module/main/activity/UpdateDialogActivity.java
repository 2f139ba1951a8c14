package com.zenmetix.truckalliance.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.zenmetix.truckalliance.App;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.main.provider.UpdateProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Offers a new version: shows its notes, downloads the APK and hands it to the installer. Type 1
 * is a mandatory update, which cannot be put off.
 */
public class UpdateDialogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * type 1 makes the update mandatory; url is where the APK is downloaded from.
     */
    public static void start(Context context, String msg, int type, String url) {
        Intent starter = new Intent(context, UpdateDialogActivity.class);
        starter.putExtra("msg", msg);
        starter.putExtra("type", type);
        starter.putExtra("url", url);
        // Started from the application context, which has no task of its own.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    private Button btnUpdate;
    private ProgressBar progressBar;
    /**
     * The downloaded APK; null until the download has finished.
     */
    private File apk;
    private Call download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        // A mandatory update cannot be dismissed by touching outside, by back or by a cancel
        // button.
        setFinishOnTouchOutside(!isMandatory());
        ((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra("msg"));
        progressBar = findViewById(R.id.progress_bar);
        btnUpdate = findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnCancel.setVisibility(isMandatory() ? View.GONE : View.VISIBLE);
    }

    private boolean isMandatory() {
        return getIntent().getIntExtra("type", 0) == 1;
    }

    @Override
    public void onBackPressed() {
        // For a mandatory update, back does nothing, which leaves only the update button.
        if (!isMandatory()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                // The same button first downloads and then installs. The installer can be opened
                // again without a new download.
                if (apk == null) {
                    download();
                } else {
                    install();
                }
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    private void download() {
        // Disabled while downloading, so a second tap cannot start another download.
        btnUpdate.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        Request request = new Request.Builder().url(getIntent().getStringExtra("url")).build();
        // Kept so that onDestroy can cancel the download.
        download = App.OK_HTTP_BUILD.build().newCall(request);
        download.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancel from onDestroy also lands here. Nothing is shown, because the dialog is
                // gone.
                if (call.isCanceled()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort("下载失败");
                        btnUpdate.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A response that is not successful is closed and handled as a failure, so its
                    // body is never saved as the APK.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                File dir = new File(getCacheDir(), "apk");
                dir.mkdirs();
                // The name is fixed, so each download overwrites the previous file.
                final File file = new File(dir, "truckalliance.apk");
                try (ResponseBody body = response.body(); InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    // contentLength is -1 when unknown, and progress then stays still until the
                    // 100 at the end. For example, 4,000,000 of 8,000,000 bytes gives 50. The
                    // product is computed as a long.
                    long total = body.contentLength(), done = 0;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // ProgressBar takes progress from any thread.
                        if (total > 0) {
                            progressBar.setProgress((int) (done * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    // A read or write error is handled like a failed request. apk stays null, so
                    // the button offers the download again.
                    onFailure(call, e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // apk is set on the UI thread, where onClick reads it.
                        apk = file;
                        progressBar.setProgress(100);
                        btnUpdate.setText("立即安装");
                        btnUpdate.setEnabled(true);
                        // The installer opens by itself. The button stays on 立即安装 so the user can
                        // open the installer again if it is closed.
                        install();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog closed during the download stops it, so no installer opens afterwards.
        if (download != null) {
            download.cancel();
        }
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the one UpdateProvider is registered under.
        intent.setDataAndType(UpdateProvider.getUriForFile(this, "com.zenmetix.truckalliance.updateprovider", apk),
                "application/vnd.android.package-archive");
        // READ lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
