/*
 * Lets the user crop a picture into a new head image. onCreate reads an image path, an optional
 * real path and a mode from the Intent. It decodes a bitmap scaled toward the screen size and
 * hands it to a ClipImageView. The OK button writes the cropped bitmap as JPEG back to the image
 * path and reports whether the write worked. The static helpers for sampled decoding, JPEG
 * encoding, size-bounded compression and EXIF rotation use no activity state, and onDestroy
 * recycles the decoded bitmap held in a field.
 */
package com.belrivia.headimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.belrivia.data.ConfigData;
import com.belrivia.yar_ten.BaseActivity;
import com.belrivia.yar_ten.R;
import com.wh.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 更换头像页面
 */
public class ChangeHeadImageActivity extends BaseActivity {
	private ClipImageView clip;
	private Button bt;
	private ConfigData dm;
	private String path;
	private Button bt2;
	private String mode;
	private int widthOfScreen;
	private int heightOfScreen;
	/**
	 * Holds the decoded source bitmap so that onDestroy can recycle it.
	 */
	private Bitmap bit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changehand);
		dm=ConfigData.getInstance();
		bt=(Button) findViewById(R.id.btn_chg_ok);
		bt2=(Button) findViewById(R.id.btn_chg_back);
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clip=(ClipImageView) findViewById(R.id.iv3);
		path=getIntent().getStringExtra("imagePath");
		mode=getIntent().getStringExtra("mode");
		widthOfScreen = getWindowManager().getDefaultDisplay().getWidth();
		heightOfScreen = getWindowManager().getDefaultDisplay().getHeight();
		// A non-empty realPath is decoded in preference to imagePath, but the OK button writes the
		// crop to imagePath.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("realPath"))){
			bit=decodeSampledBitmapFromFile(getIntent().getStringExtra("realPath"),widthOfScreen,heightOfScreen);
		}else{
			bit=decodeSampledBitmapFromFile(path,widthOfScreen,heightOfScreen);
		}
		
		clip.setImageBitmap(bit);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The crop is saved at full JPEG quality without shrinking; the result is OK only
				// if the write succeeded.
				setResult(savePhoto(new File(path), clip.clip(),false,0) ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		});
		// Registers this activity in the shared list kept by CloseActivityClass.
		CloseActivityClass.activityList.add(this);
		if("camera".equals(mode)){
			ToastUtils.showLong(getString(R.string.changeHIA_rotateCamera));
		}
	}

	/**
	 * Writes the bitmap as JPEG. With shrink set, the quality is lowered until the size fits
	 * bitmapKb. Exceptions are printed and give false; the stream is closed either way.
	 */
	public static boolean savePhoto(File file, Bitmap bit, boolean shrink, int bitmapKb) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (shrink) {
                fos.write(compressBitmap(bit, bitmapKb));
            } else {
                fos.write(getBitmapByte(bit));
            }
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    // bitmap转byte
    public static byte[] getBitmapByte(Bitmap bit) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

	/**
	 * Starts at quality 100 and re-encodes one step lower while the output is larger than bitmapKb
	 * kilobytes of 1024 bytes. The loop breaks when the quality would drop to 0, so the last try
	 * is at quality 1 and the result can still exceed the limit. A null bitmap returns null.
	 */
	public static byte[] compressBitmap(Bitmap bit, float bitmapKb) {
		int options = 100;
		if (bit == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, options, out);
		// For example, with bitmapKb 50 and a 120 KB encoding at quality 100, the loop tries 99,
		// 98 and so on until one encoding is 50 KB or less.
		while (out.toByteArray().length / 1024f > bitmapKb) {
			options -= 1;
			if (options <= 0) {
                break;
            }
			out.reset();
			bit.compress(Bitmap.CompressFormat.JPEG, options, out);
		}
		return out.toByteArray();
	}
	
	/**
	 * Uses the smaller of the height and width ratios, rounded up, as the reduction factor. For
	 * example, a 4000x3000 image against 1080x1920 gives a width ratio of 3.70 and a height ratio
	 * of 1.56, and 1.56 rounded up is 2. An image that fits within both limits keeps the factor 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			final float heightRatio = (float) height / (float) reqHeight;
			final float widthRatio = (float) width / (float) reqWidth;
			inSampleSize = (int) Math.ceil(heightRatio < widthRatio ? heightRatio
					: widthRatio);
		}
		return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth,
			int reqHeight) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating any pixels, and
		// calculateInSampleSize needs those values.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Gives the decoder a 100 KB scratch buffer to use while it reads.
		options.inTempStorage = new byte[100 * 1024];
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		// Decodes from the stream opened earlier and then closes it; the method returns null if
		// the file was missing.
		Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the source bitmap's pixel memory when the activity ends; the isRecycled check
		// avoids recycling it twice.
		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
			bit = null;
		}
	    System.gc();
	}
	
	// 读取图片的旋转角度
	public static int readPictureDegree(String path) {
		// EXIF orientations other than the three rotations give 0, and so does a file that cannot
		// be read.
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * Returns a bitmap rotated by angle degrees with filtering; the input bitmap is not recycled
	 * here.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
}
