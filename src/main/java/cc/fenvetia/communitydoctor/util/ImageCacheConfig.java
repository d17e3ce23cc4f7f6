/*
 * Builds Fresco's pipeline config. The main disk cache goes to the external storage root under
 * cd_image_cache, memory chunks use Java buffers, and transcoding uses the Java transcoder with
 * native code turned off. Because the cache sits on external storage, it needs that storage
 * mounted and writable. The config takes effect only when it is passed to Fresco's initialization.
 */
package cc.fenvetia.communitydoctor.util;

import android.content.Context;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Fresco 配置：图片磁盘缓存放在外部存储的 cd_image_cache，只用 Java 内存与解码（不需要本地库）
 */
public class ImageCacheConfig {

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        DiskCacheConfig diskCache = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())
                .setBaseDirectoryName("cd_image_cache")
                .build();
        return ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(diskCache)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
    }
}
