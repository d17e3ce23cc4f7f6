package cc.fenvetia.communitydoctor.application;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.d.a;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.engine.a.f;
import com.bumptech.glide.load.engine.b.d;

public class GlideConfiguration implements a {
    private static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();//获取最大的运行内存
    public static final int CACHE_SIZE= MAX_MEMORY /8;//设置图片缓存大小为运行内存的1/8

    @Override
    public void a(Context context, e_2 builder) {

    }

    @Override
    public void a(Context context, f_2 builder) {
        builder.a(new d(Environment.getExternalStorageDirectory().getAbsoluteFile().toString(), "cd_cache", 50 * 1024 * 1024));
        builder.a(new f(CACHE_SIZE));
    }
}
