/*
 * Helpers for files in the app's photo, video, asset and root storage folders. The deletion
 * helpers delete a file and then pass its path to the media scanner, whose callback deletes the
 * file again. deleteFile also posts an EventCenter event with code 45 on the default EventBus.
 * copyAsset writes a bundled asset to disk, openPdf uses it to show a bundled PDF in an external
 * viewer, and there are helpers to create folders and to empty folder trees.
 */
package com.selnoza.tello.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.selnoza.tello.common.config.global.ScreenConfig;
import com.selnoza.tello.community.bean.EventCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FileUtils{
	private static Object lock = new Object();
	

		/**
		 * Callers delete the file first; the listener's delete after the scan does nothing if the
		 * file is already gone.
		 */
		public static void scanAndDelete(final Context context, final File f) {
			MediaScannerConnection.scanFile(context, new String[] { f.toString() },

			null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					f.delete();
				}
			});
		}
	

		/**
		 * Deletes each regular file directly inside the photo or video folder whose
		 * File.toString() equals an entry of either list, so the entries must be full paths built
		 * the same way. fileNameList must not be null; fileNameList_2 may be null.
		 */
		public static void deleteListedFiles(List fileNameList, List fileNameList_2, boolean photo) {
        	List<File> list_1 = new ArrayList<File>();
			String filePath = photo ? ScreenConfig.getPhotoStoragePath() : ScreenConfig.getVideoStoragePath();
			File file_1 = new File(filePath);
			
			if(file_1.exists() && file_1.isDirectory()){
				for(File fileItem : file_1.listFiles()) {
					if(fileItem.isFile()){
						list_1.add(fileItem);
					}
				}
				
				// The sort order does not change which files are deleted, only the order in which
				// they are deleted.
				Collections.sort(list_1, new FileDateComparator());
				for(int i = 0; i < list_1.size(); i++){
					String filepath_1 = list_1.get(i).toString();
					// For example, with list sizes 3 and 5, k runs from 0 to 4, and the first list
					// is checked only while k is below 3.
					int count = Math.max(fileNameList.size(), fileNameList_2 == null ? 0 : fileNameList_2.size());
					for(int k = 0; k < count; k++){
						if(k < fileNameList.size() && filepath_1.equals(fileNameList.get(k))){
							File file_f = new File(filepath_1);
							file_f.delete();
							
							FileUtils.scanAndDelete(UiUtils.getAppContext(), list_1.get(i));
						}
						if(fileNameList_2 != null){
							if(k < fileNameList_2.size() && filepath_1.equals(fileNameList_2.get(k))){
								File file_f = new File(filepath_1);
								file_f.delete();
								
								FileUtils.scanAndDelete(UiUtils.getAppContext(), list_1.get(i));
							}
						}
					}
				}
			}
		}
		

		/**
		 * The event is posted whether or not the delete succeeded.
		 */
		public static void deleteFile(String path) {
				File f = new File(path);
				f.delete();
				
				scanAndDelete(UiUtils.getAppContext(), f);
				
				EventBus.getDefault().post(new EventCenter<String>(45));
		}

		/** copy file from asset manager **/
		public static boolean copyAsset(String filename, String destPath, Context context) {
		        // Returns false only when an IOException occurs while opening or copying; the
		        // destination is overwritten, and it is copied in 1 KB chunks.
		        boolean result = true;
		        AssetManager assetManager = context.getAssets();
		        InputStream in = null;
		        FileOutputStream out = null;
		        try {
		            in = assetManager.open(filename);
		            out = new FileOutputStream(destPath);
		            
		            byte[] buffer = new byte[1024];
		            int read;
		            while ((read = in.read(buffer)) != -1) {
		                    out.write(buffer, 0, read);
		            }
		        } catch (IOException e) {
		            result = false;
		            LogUtils.print(e.getMessage());
		        } finally {
		            try {
		                if (in != null) {
		                    in.close();
		                }
		                if (out != null) {
		                    out.flush();
		                    out.close();
		                }
		            } catch (Exception e) {
		                LogUtils.print(e.getMessage());
		            }
		        }
		        return result;
		}
		
		/**
		 * Copies the asset into filesRoot plus path on every call, then opens it. The context must
		 * be an Activity because of the cast below.
		 */
		public static void openPdf(Context context, String fileName, String path) {
		        String pdfPath = ScreenConfig.filesRoot + path;
		        
		        File destDir = new File(pdfPath);
		        // Because a folder that exists also passes the existence check, this amounts to
		        // creating the folder only when it is missing.
		        if (!destDir.exists() && !destDir.isDirectory()) {
		            destDir.mkdirs();
		        }
		        boolean copied = copyAsset(fileName, pdfPath + "/" + fileName, context);
				if (copied) {
			        
			        Intent target = new Intent(Intent.ACTION_VIEW);
			        target.addCategory(Intent.CATEGORY_DEFAULT);
			        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        
			        Uri uri = Uri.fromFile(new File(pdfPath + "/" + fileName));
			        
			        target.setDataAndType(uri, "application/pdf");
			        
			        // The viewer is launched only if some app can handle PDFs; otherwise nothing
			        // happens.
			        if(target.resolveActivity(context.getPackageManager()) != null) {
						((Activity)context).startActivityForResult(target, 0);
			        }
				}
			
		}
		
		/** creates the folder and its parents when missing **/
		public static void ensureDir(String path) {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
		}

		/**
		 * Deletes every non-directory file in the tree. The directories themselves, including the
		 * root, stay in place, and any exception stops the walk silently.
		 */
		public static void deleteRecursively(File fileOrDirectory) {
		        try {
		            if(fileOrDirectory.isDirectory()) {
		                for(File child : fileOrDirectory.listFiles()	) {
		                    deleteRecursively(child);
		                }
		            } else {
		                fileOrDirectory.delete();
		            }
		        } catch(Exception ex) {
		            // don't panic about this
		        }
		    }
}
