/*
 * Builds the Fresco image pipeline configuration.
 */
package com.cynetix.haigou.util;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Fresco初始化配置
 */
public class ImagePipelineConfigFactory {

	/**
	 * The builder gets the application context rather than the caller's context, so the config
	 * does not hold on to an activity passed in.
	 */
	public static ImagePipelineConfig createImagePipelineConfig(Context context) {
		// Java-heap memory chunks and no native code: Fresco's native libraries don't load in every host
		return ImagePipelineConfig.newBuilder(context.getApplicationContext())
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true)
				.build();
	}
}
