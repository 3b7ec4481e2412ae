package com.cynetix.haigou.util;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco初始化配置
 */
public class ImagePipelineConfigFactory {

	public static ImagePipelineConfig createImagePipelineConfig(Context context) {
		return ImagePipelineConfig.newBuilder(context.getApplicationContext()).build();
	}
}
