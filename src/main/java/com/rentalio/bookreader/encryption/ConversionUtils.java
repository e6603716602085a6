/*
 * Turns files protected by EncryptionManager back into usable media, and also produces such files.
 * getAssetFromPath picks a decoder by asset type. Audio is fully decrypted in memory and written
 * to a cache temp file. Video, images and thumbnails go through decryptHeader, which writes a
 * cache copy with only the leading block decrypted. encryptAllAssetsInFolder writes the matching
 * formats in place, so its .mp3 rule must stay in step with the audio path here. The external-link
 * encryptor needs setKey to have stored a key first.
 */
package com.rentalio.bookreader.encryption;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ConversionUtils {

	public static final int TYPE_AUDIO = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_THUMBNAIL = 3;
	public static final int TYPE_IMAGE_FILE = 4;
	/**
	 * Key read only by encrypt_external_link; it stays null until setKey runs.
	 */
	private static String mEncryptionKey;
	
	/**
	 * When false, each getter returns or decodes the file at path directly, without decrypting it.
	 */
	private static boolean mIsencrypted = true;

	public ConversionUtils(Context context) {
	}

	/**
	 * The result type depends on assetType: a String path for audio and video, an ImageView for
	 * image and thumbnail, a File for image file, and null for any other value.
	 */
	public static Object getAssetFromPath(Context context , String path , int assetType, String key) throws Exception {

		Object returnObj = null;

		switch (assetType) {
		case TYPE_AUDIO:
			returnObj = getDecryptedAudioFromPath(context, path, key);
			break;

		case TYPE_THUMBNAIL:
			returnObj = getDecryptedThumbnailFromPath(context, path , key);
			break;
		case TYPE_VIDEO:
			returnObj = getDecryptedVideoFromPath(context, path , key);
			break;
		case TYPE_IMAGE:
			returnObj = getDecryptedImageFromPath(context, path , key);
			break;	
		case TYPE_IMAGE_FILE:
			returnObj = getDecryptedImageFileFromPath( context, path , key);
			break;	


		default:
			break;

		}
		return returnObj;
	}

	/**
	 * Header-format decryption; the cache file it returns belongs to the caller, who deletes it
	 * when done.
	 */
	private static File decryptData(Context context, String path, String key) throws Exception {
		return EncryptionManager.decryptHeader(context, path, key , EncryptionManager.LIGHT_ENCRYPTION_SIZE);
	}

	/**
	 * Reads the whole file into one array, so the length must fit the int cast, then decrypts all
	 * of it in one doFinal call.
	 */
	private static byte[] decryptAudio(String path, String key) throws Exception {
		File file = new File(path);
		long len = file.length();
		byte[] data = new byte[(int) len];
		FileInputStream in = new FileInputStream(file);
		in.read(data);
		in.close();
		byte[] decryptedData = EncryptionManager.decrypt( data , key , EncryptionManager.LIGHT_ENCRYPTION_SIZE);
		return decryptedData;
	}

	private static Object getDecryptedImageFromPath(Context context, String path , String key) throws Exception{

		ImageView image;
		if(mIsencrypted){
			// The temp copy is deleted right after decoding, because the bitmap now holds the
			// pixels.
			File file = decryptData(context, path , key);
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			file.delete();
			image = new ImageView(context);
			BitmapDrawable mImage = new BitmapDrawable(bmp);
			image.setBackgroundDrawable(mImage);
		}else{
			Drawable mImage = Drawable.createFromPath(path);
			image = new ImageView(context);
			image.setBackgroundDrawable(mImage);
		}

		return image;
	}

	/**
	 * Returns the decrypted cache copy rather than the original, so the caller must delete it
	 * after use.
	 */
	private static Object getDecryptedImageFileFromPath(Context context, String path , String key) throws Exception{
		File file = null;
		if(mIsencrypted){
			file = decryptData(context, path , key);
		}else{

			file = new File(path);
		}
		return file;
	}

	private static Object getDecryptedThumbnailFromPath(Context context, String path , String key) throws Exception{
		ImageView image;
		if(mIsencrypted){
			// An inSampleSize above 1 makes the decoder produce a smaller bitmap with fewer pixels
			// per side for the thumbnail.
			BitmapFactory.Options resample = new BitmapFactory.Options();
			resample.inSampleSize = 3;
			File file = decryptData(context, path , key);
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), resample);
			file.delete();
			image = new ImageView(context);
			BitmapDrawable mImage = new BitmapDrawable(bmp);
			image.setBackgroundDrawable(mImage);
		}else{
			BitmapFactory.Options resample = new BitmapFactory.Options();
			resample.inSampleSize = 3;
			Bitmap bitmap = BitmapFactory.decodeFile(path, resample);
			image = new ImageView(context);
			BitmapDrawable mImage = new BitmapDrawable(bitmap);
			image.setBackgroundDrawable(mImage);
		}
		return image;
	}

	private static Object getDecryptedVideoFromPath(Context context, String path , String key) throws Exception{

		if(mIsencrypted){
			try {
				File file = decryptData(context, path , key);
				path = file.getPath();
			} catch (OutOfMemoryError e) {
				path  = "Error: Video";
			}
		}
		return path;
	}

	private static Object getDecryptedAudioFromPath(Context context, String path , String key) throws Exception{

		if(mIsencrypted){

			try {
				// On OutOfMemoryError the empty catch below falls through, and the encrypted
				// original path is returned.
				byte[] decryptedBytes = decryptAudio(path,  key);
				return  getMediaTemp(context, decryptedBytes);

			} catch (OutOfMemoryError e) {
			}
		}else{
			return path;
		}
		return path;
	}

	/**
	 * Writes the bytes to a fresh cache file and returns its path, or returns null if any step
	 * throws IOException.
	 */
	private static String getMediaTemp(Context context, byte[] mediaArray) {
		String mediaPath = null;
		try {
			String rand = UUID.randomUUID().toString().replace("-", "");
			File outputDir = context.getCacheDir();
			// createTempFile already creates the file; it is then deleted and recreated empty
			// before the write.
			File mediaFile = File.createTempFile(rand, "dat", outputDir);
			if (mediaFile.exists())
				mediaFile.delete();
			mediaFile.createNewFile();
			mediaFile.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(mediaFile);
			try {
				fos.write(mediaArray);
			} finally {
				fos.close();
			}
			mediaPath = mediaFile.getPath();
		} catch (IOException e) {
		}
		return mediaPath;
	}
	
	/**
	 * Walks dir recursively and overwrites each file with its encrypted form; running it twice on
	 * the same folder encrypts the data a second time.
	 */
	public static void encryptAllAssetsInFolder(Context context , File dir , String key) throws Exception {
		if(dir.isDirectory())
		{
			File[] files = dir.listFiles();
			for(int i = 0 ; i < files.length ; i++){
				if(files[i].isDirectory()){
					encryptAllAssetsInFolder( context , files[i] , key);
				}
				else{
					long len = files[i].length();
					byte[] data = new byte[(int) len];
					FileInputStream in = new FileInputStream(files[i]);
					try {
						in.read(data);
					} finally {
						in.close();
					}
					// .mp3 files get whole-file encryption, which decryptAudio reads back; every
					// other file gets the header format, which decryptHeader reads back.
					if(files[i].getPath().endsWith(".mp3")){
						data = EncryptionManager.encrypt( data , key , EncryptionManager.LIGHT_ENCRYPTION_SIZE);
					}else{
						data = EncryptionManager.encryptHeader( data , key , EncryptionManager.LIGHT_ENCRYPTION_SIZE);
					}
					FileOutputStream fos = new FileOutputStream(files[i]);
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				}
			}

		}
		
	}
	/**
	 * Must be called before encrypt_external_link, which reads the stored key.
	 */
	public static void setKey(String porto_encryption) {
		mEncryptionKey=porto_encryption;
		
	}
	/**
	 * Encrypts the string's platform-default bytes with the stored key and returns Base64 text; if
	 * the stored key is null, keyPadding throws.
	 */
	public static String encrypt_external_link(String final_string) throws Exception {
		byte[] bs=new byte[final_string.length()];
		
		
		byte[] data = final_string.getBytes();
		final_string=Base64.encodeToString(EncryptionManager.encrypt( data , mEncryptionKey , EncryptionManager.LIGHT_ENCRYPTION_SIZE), Base64.DEFAULT);
		return final_string;
	}
}
