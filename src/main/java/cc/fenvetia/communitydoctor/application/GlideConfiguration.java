/*
 * Configures Glide through its GlideModule hook: a 50 MB disk cache in a "cd_cache" folder under
 * the external storage root, and a bitmap pool sized to one eighth of the maximum heap, with no
 * custom components registered.
 */
package cc.fenvetia.communitydoctor.application;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    private static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();//获取最大的运行内存
    /**
     * For example, a 256 MB heap limit gives a pool of 32 MB.
     */
    public static final int CACHE_SIZE= MAX_MEMORY /8;//设置图片缓存大小为运行内存的1/8

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskLruCacheFactory(Environment.getExternalStorageDirectory().getAbsoluteFile().toString(), "cd_cache", 50 * 1024 * 1024));
        builder.setBitmapPool(new LruBitmapPool(CACHE_SIZE));
    }
}
