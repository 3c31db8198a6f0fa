/*
 * Displays an image in a view through xUtils BitmapUtils, using the local file path QuestionUtil
 * derives from the unit id and url when that file exists, otherwise the url after
 * QuestionUtil.decodeUrl.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class ImageUtil {
	private BitmapUtils utils;

	public ImageUtil(Context context) {

		utils=new BitmapUtils(context);

	}

	public void selectImageSourceDisplay(View view, String unitId, String url){
		// prefer the locally saved copy, fall back to the remote image
		String saveuri= QuestionUtil.cutUrlString(unitId, url);
		File getfile=new File(saveuri);
		if (getfile.exists()){
			utils.display(view, saveuri);
		}else {
			utils.display(view, QuestionUtil.decodeUrl(url));
		}
	}

}
