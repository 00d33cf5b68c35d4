/*
 * Saves and reads a name and password pair in three places: app-internal files, SharedPreferences,
 * and the app's folder on external storage. The file writers store the text name:pass. The
 * matching readers split it at the first colon into a map keyed "name" and "pass", so a colon
 * inside the name moves the boundary. The preferences pair uses the same keys. Save methods report
 * success as a boolean, and the file readers return null when nothing could be parsed.
 */
package com.quatevex.news.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.torrabex.news.util.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileService {
	/**
	 * Every method resolves files and preferences through this context, so it must be set before
	 * any call.
	 */
	public Context context;
	public FileService(Context context){
		this.context = context;
	}
	/**
	 * 保存到手机里面的文件夹  存储到data/data/包名下面的files里面  存储MODE_PRIVATE 私有的只能被应用本身的访问，在该模式下，写入的内容会覆盖原文件的内容
	 */
	public boolean saveToRom(String name, String pass, String fileName) throws IOException{
		// Returns false only on FileNotFoundException; other IOExceptions from write or close
		// reach the caller through the declared throws.
		boolean bRet = false;
		try {
			FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			String content = name+":"+pass;
			fileOutputStream.write(content.getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
			bRet = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	/*
	 *  Context.MODE_APPEND是以追加的方式添加原来的文件
	 */
	public boolean saveToRomAppend(String name, String pass, String fileName){
		// Successive saves are joined with no separator: saving "a"/"b" twice gives "a:ba:b",
		// which readFile reads as name "a" and pass "ba:b".
		boolean bRet = false;
		try {
			FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_APPEND);
			String content = name+":"+pass;
			fileOutputStream.write(content.getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return bRet;
	}
	
	/*
	 *  可读
	 */
	public boolean saveToRomReadable(String name, String pass, String fileName){
		// Starts true and turns false on any exception, whereas the other savers start false and
		// set true only after close.
		boolean bRet = true;
		try {
			FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			String content = name+":"+pass;
			fileOutputStream.write(content.getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
	}
	/*
	 *  可写
	 */
	public boolean saveToRomWritable(String name, String pass, String fileName){
		boolean bRet = false;
		try {
			FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_WORLD_WRITEABLE);
			String content = name+":"+pass;
			fileOutputStream.write(content.getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return bRet;
	}
	
	/**
	 * 从手机内部空间读取文件
	 */
	public Map<String,String> readFile(String fileName) throws IOException{
		// Stays null when the file is missing or its content has no colon; IOExceptions other than
		// a missing file propagate.
		Map<String,String> map = null;
		try {
			FileInputStream fileInputStream = context.openFileInput(fileName);
			String content = StreamTools.getValue(fileInputStream);
			// A limit of 2 splits at the first colon only: "bob:x:y" gives name "bob" and pass
			// "x:y", and text with no colon yields one element and no map.
			String[] str = content.split(":", 2);
			if(str.length > 1){
				map = new HashMap<String, String>();
				map.put("name", str[0]);
				map.put("pass", str[1]);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		return map;
	}
	
	/*
	 *  SharedPreferences类。它是Android平台提供的一个轻量级的数据存储类，主要用于保存应用程序的各种配置信息
	 */
	public boolean saveBySharedPreferences(String name,String pass,String fileName ){
		// Besides the pair, it writes the fixed extras "age" 8 and "flag" true to the same file.
		// commit writes synchronously and its result becomes the return value.
		boolean bRet = true;
		SharedPreferences sharedPreferences= context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", name);
		editor.putString("pass", pass);
		editor.putInt("age", 8);
		editor.putBoolean("flag", true);
		if(editor.commit()){
			return bRet;
		}else{
			bRet = false;
			return bRet;
		}
		
		
	}
	/*
	 * 读取存储
	 */
	public Map<String,String> readBySharedPreferences(String fileName){
		// Missing keys come back as "", so on a first run the map is non-null with empty values;
		// null is returned only if an exception is thrown.
		Map<String,String> map = null;
		try {
			
			SharedPreferences sharedPreferences= context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			String name = sharedPreferences.getString("name", "");
			// Logs the stored name with the file name as tag, or "none" when no name is stored.
			Log.d(fileName,sharedPreferences.getString("name", "none"));
			String  pass = sharedPreferences.getString("pass", "");
			map = new HashMap<String, String>();
			map.put("name", name);
			map.put("pass", pass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * 保存到SD卡 
	 */
	public boolean saveToSDCard(String name,String pass,String fileName){
		// Returns false both when external storage is not mounted, after showing a toast, and when
		// any write step throws.
		boolean bRet = true;
		//判断手机是否拥有SD卡
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//取得SD卡上本应用的文件路径
			File path = context.getExternalFilesDir(null);
			File file = new File(path,fileName);
			FileOutputStream fileOutputStream;
			try {
				//打开文件
				fileOutputStream = new FileOutputStream(file);
				String content = name+":"+pass;
				fileOutputStream.write(content.getBytes());
				fileOutputStream.flush();
				fileOutputStream.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				bRet = false;
				return bRet;
			}
		}else{
			//toast消息提示
			Toast.makeText(context, "手机不拥有SDCard", Toast.LENGTH_LONG).show();
			bRet = false;
		}
		
		return bRet;
	}
	/*
	 * 读取SD卡存储
	 */
	public Map<String,String> readFileSDcard(String fileName){
		// Unlike readFile, every failure is caught here, including a missing file, and yields
		// null.
		Map<String,String> map = null;
		try {	
			//取得SDCard上本应用的存储路径
			File path = context.getExternalFilesDir(null);
			File file = new File(path,fileName);
			//打开指定文件对应的输入流
			FileInputStream fileInputStream = new FileInputStream(file);
			String content = StreamTools.getValue(fileInputStream);
			// Same first-colon split as readFile: no colon means a null result.
			String[] str = content.split(":", 2);
			if(str.length > 1){
				map = new HashMap<String, String>();
				map.put("name", str[0]);
				map.put("pass", str[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

}
