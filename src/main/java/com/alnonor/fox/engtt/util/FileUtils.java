package com.alnonor.fox.engtt.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zuo.biao.library.util.Log;

/**
 * 在SD卡上创建文件 
 *
 */
public class FileUtils {
	
	/**
	 * Base is Constant.SDPATH. Names are appended directly, so they must start with "/". For
	 * example, "/a.mp3" becomes ".../com.alnonor.fox.engtt/a.mp3".
	 */
	private String SDPATH;

	public String getSDPATH(){
		return SDPATH;
	}
	
	public FileUtils(){
		//得到当前外部存储设备的目录
		SDPATH = Constant.SDPATH;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		Log.i("ContentValues", "sd 创建路径：" + SDPATH + fileName);
		File file = new File(SDPATH + fileName);
		// The result is ignored, so an existing file is returned unchanged.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public File createSDDir(String dirName){
		File dir = new File(SDPATH + dirName);
		// The mkdirs result is ignored; an existing directory is fine.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断SD卡上的文件夹是否存在
	 */
	public boolean isFileExist(String fileName){
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 * @return 创建的文件，创建失败时为null
	 */
	public File writeInputStream2SD(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// The directory comes first, because createNewFile throws if the parent is missing.
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			// Copies in 5120-byte chunks. The input stream is not closed here; the caller owns it.
			byte buffer[] = new byte[1024 * 5];//缓冲区大小
			int temp;
			while ((temp = input.read(buffer)) != -1){//从输入流中读取buffer.length个字节，当读完毕后返回-1
				output.write(buffer, 0, temp);
			}
			output.flush();
			output.close();
		} catch (Exception e) {
			// A file created before the error is deleted and null returned, so no half-written
			// file is taken for a whole one, now or by a later existence check.
			Log.i("ContentValues", "创建文件错误：" + e);
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				Log.e("ContentValues", "关闭输出流错误：" + e);
			}
		}

		return file;
	}
}
