/*
 * A started service that downloads the file at the "url" extra into AppConstants.appDirectoryPath
 * with the shared DoctorApi OkHttp client, naming the file after the URL's last path segment. The
 * request runs asynchronously, and both callbacks call stopSelf with this command's startId.
 * Because stopSelf(startId) stops the service only when no later start has arrived, the service
 * keeps running until the latest start's download finishes.
 */
package cc.fenvetia.communitydoctor.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.constants.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 新版本下载：把 "url" 指向的安装包下载到应用目录，完成（或失败）后结束自身
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing or empty url stops this start at once without any request.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null || url.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // For example, a URL ending in /files/community-doctor.apk saves as community-doctor.apk;
        // a URL with no path segment falls back to update.apk.
        String name = Uri.parse(url).getLastPathSegment();
        final File apk = new File(AppConstants.appDirectoryPath, name == null ? "update.apk" : name);
        Request request = new Request.Builder().url(url).build();
        DoctorApi.getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                stopSelf(startId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx response writes nothing, but it still reaches the finally block,
                    // which closes the response and stops the service.
                    if (response.isSuccessful()) {
                        apk.getParentFile().mkdirs();
                        InputStream in = response.body().byteStream();
                        FileOutputStream out = new FileOutputStream(apk);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        out.close();
                    }
                } finally {
                    // Closing the response releases its connection; stopSelf runs whether the
                    // write succeeded or threw.
                    response.close();
                    stopSelf(startId);
                }
            }
        });
        // Not sticky, so if the process is killed mid-download the system does not restart the
        // service to retry.
        return START_NOT_STICKY;
    }
}
