/*
 * Small file helpers: one deletes a path, and one copies a bundled asset onto the file system.
 */
package sure.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystemUtil {

	/**
	 * Deletes the file if it is there; a missing file is not an error.
	 */
	public static void deleteFile(String path){
		File file=new File(path);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Copies an asset over destDir + destName, creating destDir first. destDir must end with "/".
	 */
	public static void copyFileFromAssets(Context context,String assetPath,String destDir,String destName) throws IOException{
		// mkdirs does no harm when the folder already exists; if the folder cannot be made,
		// opening the output file throws instead.
		new File(destDir).mkdirs();
		InputStream in=context.getAssets().open(assetPath);
		try{
			// FileOutputStream truncates any existing file, so the copy replaces it. It is opened
			// inside the outer try so the asset stream still closes if this line throws.
			OutputStream out=new FileOutputStream(destDir+destName);
			try{
				byte[] buffer=new byte[8192];
				int read;
				while((read=in.read(buffer))!=-1){
					out.write(buffer,0,read);
				}
			}finally{
				out.close();
			}
		}finally{
			in.close();
		}
	}
}
