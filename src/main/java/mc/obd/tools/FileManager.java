/*
 * Stores downloaded images under an "obdload" folder on external storage and loads them back as
 * Drawables. Slot 0 holds the logo and slots 1 to 5 hold the ads. saveByteToImage writes to slot
 * currentPosition and then advances it. cleanFile resets currentPosition to 0 and creates any
 * missing slot files. When a slot file is absent, or 1024 bytes or smaller, the matching bundled
 * resource from readResFile is used instead.
 */
package mc.obd.tools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mc.obd.bangtu.R;

/**
 * 文件管理类〔虚拟按键显示图片读取〕
 * 
 */

public class FileManager {

	protected final String TAG = "FileManager";

	private String sdPath; // 图片存取路径
	private FileOutputStream outputStream; // 文件输出流
	/**
	 * This is set once in the constructor. When no card is mounted, sdPath stays null.
	 */
	private boolean sdExist; // 判断是否存在内存卡

	/**
	 * This is the index of the next slot to write. It starts at 0, so the first save after a reset
	 * fills the logo slot.
	 */
	private int currentPosition; // 当前可用存储区域
	private Context context;

	// 构造方法
	public FileManager(Context context) {
		
		this.context = context;

		// The storage state is read once here, and a card mounted later is not picked up by this
		// instance.
		sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		
		if (sdExist) {
			
			sdPath = Environment.getExternalStorageDirectory().toString() + "/obdload/"; // 图片根目录
			LogSwitch.d(TAG, "FileManager", "保存路径=" + sdPath );

			File file = new File(sdPath); // 检查图片目录是否存在
			if (!file.exists()) { // 如果根目录不存在
				// mkdirs also creates any missing parent folders.
				file.mkdirs(); // 创建目录
			} 
		}
	}

	/**
	 * 重置存储位置，并创建缺失的图片文件
	 */

	private void cleanFile() {
		// The reset means the next saveByteToImage call writes FILEMC0.JPG again.
		currentPosition = 0;
		try {
			File file = new File(sdPath + "FILEMC0.JPG");
			if (!file.exists()) {
				// Files created here are empty, so the 1024-byte size check in the read methods
				// still sends them to the bundled defaults.
				file.createNewFile();
			}
			
			file = new File(sdPath + "FILEMC1.JPG");
			if (!file.exists()) { 
				file.createNewFile();
			}
			
			file = new File(sdPath + "FILEMC2.JPG");
			if (!file.exists()) {
				file.createNewFile();
			}
		
			file = new File(sdPath + "FILEMC3.JPG");
			if (!file.exists()) {
				file.createNewFile();
			}
			
			file = new File(sdPath + "FILEMC4.JPG");
			if (!file.exists()) {
				file.createNewFile();
			}
			file = new File(sdPath + "FILEMC5.JPG");
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 储存图片
	 * @param byteImage
	 * @return
	 */

	public boolean saveByteToImage(byte[] byteImage) {
		// The method returns false only for a null array or a missing card. A failed write is
		// logged, but the method still returns true.
		boolean flag = true;

		if (byteImage == null || !sdExist) { 
			flag = false;
			LogSwitch.e(TAG, "saveByteToImage", "传入数组为空或内存卡不存在");
		} else {
			// The post-increment uses the current slot and then advances it. For example, three
			// saves after a reset fill FILEMC0, FILEMC1 and FILEMC2.
			File file = new File(sdPath + "FILEMC" + currentPosition++ + ".JPG");
			try {
				outputStream = new FileOutputStream(file);
				outputStream.write(byteImage);
			} catch (FileNotFoundException e) {
				LogSwitch.e(TAG, "saveByteToImage", "文件不存在,写入失败", e);
			} catch (IOException e) {
				LogSwitch.e(TAG, "saveByteToImage", "写入错误", e);
			} finally {
				try {
					outputStream.close();
					
				} catch (Exception e) {  }
			}
		}
		return flag;
	}

	/**
	 * 广告图片〔从文件夹读取为drawable数组〕
	 * @return
	 */

	public Drawable[] readImageAdToDrawable() {

		if (!sdExist) {
			LogSwitch.e(TAG, "readImageAdToDrawable", "本地文件不存在");
		}

		BitmapDrawable[] ad = new BitmapDrawable[5]; // 5个广告位

		for (int i = 0; i < ad.length; i++) { // 遍历创建

			// Ad i is read from slot i + 1, because slot 0 is the logo.
			File file = new File(sdPath + "FILEMC" + (i + 1) + ".JPG");

			// Files of 1024 bytes or smaller, such as the empty placeholders, are treated as
			// missing.
			if (file.exists() && file.length() > 1024) {
				ad[i] = new BitmapDrawable(context.getResources(),
						BitmapFactory.decodeFile(file.toString()));
			} else {
				ad[i] = readResFile(i + 1); // 没有时，读取本地资源的默认图片
			}
		}
		return ad;
	}
	
	/**
	 * logo图片〔从文件夹读取为drawable〕
	 * @return
	 */

	public Drawable readImageLogoToDrawable() {

		if (!sdExist) {
			LogSwitch.e(TAG, "readImageLogoToDrawable", "本地文件不存在");
		}

		Drawable logo = null;

		File file = new File(sdPath + "FILEMC0.JPG");

		if (file.exists() && file.length() > 1024) {
			logo = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeFile(file.toString()));
		} else {
			// When the logo is missing, all six placeholder files are created and the save
			// position is reset to slot 0.
			cleanFile();
			logo = readResFile(0); // 没有时，读取本地资源的默认图片
		}
		return logo;
	}

	/**
	 * 判断文件是否存在
	 * @return
	 */

	public boolean fileExists() {
		boolean flag = true;
		// Only the ad slots 1 to 5 are checked. The result is true only if all five files exist,
		// whatever their size.
		for (int i = 1; i < 6; i++) {
			File file = new File(sdPath + "FILEMC" + i + ".JPG");
			if (!file.exists()) {
				flag = false;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 读取本地资源的图片
	 * @param id
	 * @return
	 */
	
	private BitmapDrawable readResFile(int id){
		
		BitmapDrawable drawable = null;
		
		// Ids 0 to 5 map to the logo and the five ad resources. Any other id returns null.
		switch (id) {
		case 0:
			drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.bg_logo));
			break;
		case 1:
			drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ad_1));
			break;
		case 2:
			drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ad_2));
			break;
		case 3:
			drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ad_3));
			break;
		case 4:
			drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ad_4));
			break;
		case 5:
			drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ad_5));
			break;
		}
		
		return drawable;
	}
}
