/*
 * Turns a book's stored asset files into objects the reader can use, and prepares those files in
 * the first place. encryptAllAssetsInFolder rewrites every file under a folder through
 * EncryptionManager. It encrypts .mp3 files whole and encrypts only the leading block of every
 * other file. getAssetFromPath later reverses this for each asset type and returns an ImageView, a
 * File or a file path. Images and thumbnails are decrypted into a temporary cache file that is
 * deleted once decoded. Audio and video are decrypted over the original file, with an "_encrypt"
 * backup kept beside it and the path recorded in GlobalDataHolder's shared path list. The helpers
 * at the end encrypt a string with the key given to setKey, decrypt a Base64 Blowfish string, or
 * cut out the text after a "$:$" marker.
 */
package com.rentalio.epubreader.Utility;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ConversionUtils {
    /**
     * Starts true and nothing in this class reassigns it, so each getter takes its decrypting
     * branch; the other branches read path as a plain file.
     */
    private static boolean mIsencrypted = true;
    /**
     * Used only by encrypt_external_link; it stays null until setKey is called.
     */
    private static String mEncryptionKey;

    /**
     * Every member is static, so an instance carries no state and the context passed here is not
     * kept.
     */
    public ConversionUtils(Context context) {
    }

    /**
     * Selector values for getAssetFromPath's assetType; any other value makes it return null.
     */
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_THUMBNAIL = 3;
    public static final int TYPE_IMAGE_FILE = 4;

    /**
     * Passes bookPath on as the decryption key. The result's runtime type depends on the case: a
     * String path for audio and video, an ImageView for image and thumbnail, and a File for
     * TYPE_IMAGE_FILE, so callers must cast accordingly.
     */
    public static Object getAssetFromPath(Context context, String path, int assetType, String bookPath)
            throws Exception {
        Object returnObj;
        switch (assetType) {
            case TYPE_AUDIO:
                returnObj = getDecryptedAudioFromPath(context, path, bookPath);
                break;
            case TYPE_VIDEO:
                returnObj = getDecryptedVideoFromPath(context, path, bookPath);
                break;
            case TYPE_IMAGE:
                returnObj = getDecryptedImageFromPath(context, path, bookPath);
                break;
            case TYPE_THUMBNAIL:
                returnObj = getDecryptedThumbnailFromPath(context, path, bookPath);
                break;
            case TYPE_IMAGE_FILE:
                returnObj = getDecryptedImageFileFromPath(context, path, bookPath);
                break;

            default:
                returnObj = null;
                break;
        }
        return returnObj;
    }

    /**
     * Reads the 4-byte big-endian length written by EncryptionManager.encryptHeader, decrypts that
     * many bytes, and copies them plus the rest of the file into a new file in the app's cache
     * directory, leaving the source untouched.
     */
    private static File decryptData(Context context, String path, String Key) throws Exception {
        return EncryptionManager.decryptHeader(context, path, Key, EncryptionManager.LIGHT_ENCRYPTION_SIZE);
    }

    /**
     * Uses the same header format, but decrypts over the file at path itself; first a copy of the
     * still-encrypted file is saved as name_encrypt.ext if none exists, and path is added to
     * GlobalDataHolder's path list.
     */
    private static File decryptDataVideo(Context context, String path, String Key) throws Exception {
        return EncryptionManager.decryptHeadervideo(context, path, Key, EncryptionManager.LIGHT_ENCRYPTION_SIZE);
    }

    /**
     * Audio is encrypted whole rather than by header (see encryptAllAssetsInFolder), so the entire
     * file is read into memory and decrypted in one call. EncryptionManager.decrypt catches its
     * own errors and returns null, which getMediaTemp then treats as nothing to write.
     */
    private static byte[] decryptAudio(String path, String Key) throws Exception {
        File file = new File(path);
        long len = file.length();
        byte[] data = new byte[(int) len];
        FileInputStream in = new FileInputStream(file);
        in.read(data);
        in.close();
        return EncryptionManager.decrypt(data, Key,
                EncryptionManager.LIGHT_ENCRYPTION_SIZE);
    }

    /**
     * The temporary file is deleted straight after decoding because the Bitmap already holds the
     * pixels; if decoding fails, decodeFile returns null and the ImageView gets a drawable without
     * a bitmap.
     */
    private static Object getDecryptedImageFromPath(Context context, String path, String bookPath) throws Exception {
        ImageView image;
        if (mIsencrypted) {
            File file = decryptData(context, path, bookPath);
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            file.delete();
            image = new ImageView(context);
            BitmapDrawable mImage = new BitmapDrawable(bmp);
            image.setBackgroundDrawable(mImage);
        } else {
            Drawable mImage = Drawable.createFromPath(path);
            image = new ImageView(context);
            image.setBackgroundDrawable(mImage);
        }
        return image;
    }

    /**
     * Unlike the image case, the decrypted cache file is handed back undeleted, so removing it is
     * left to the caller; decryptHeader only marks it deleteOnExit.
     */
    private static Object getDecryptedImageFileFromPath(Context context, String path, String bookPath) throws Exception {
        File file;

        if (mIsencrypted) {
            file = decryptData(context, path, bookPath);
        } else {
            file = new File(path);
        }
        return file;
    }

    private static Object getDecryptedThumbnailFromPath(Context context, String path, String bookPath) throws Exception {
        ImageView image;
        if (mIsencrypted) {
            BitmapFactory.Options resample = new BitmapFactory.Options();
            // Has the decoder shrink both dimensions, so a thumbnail needs far less memory than
            // the full-size decode in getDecryptedImageFromPath.
            resample.inSampleSize = 3;
            File file = decryptData(context, path, bookPath);
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), resample);
            file.delete();
            image = new ImageView(context);
            BitmapDrawable mImage = new BitmapDrawable(bmp);
            image.setBackgroundDrawable(mImage);
        } else {
            BitmapFactory.Options resample = new BitmapFactory.Options();
            resample.inSampleSize = 3;
            Bitmap bitmap = BitmapFactory.decodeFile(path, resample);
            image = new ImageView(context);
            BitmapDrawable mImage = new BitmapDrawable(bitmap);
            image.setBackgroundDrawable(mImage);
        }
        return image;
    }

    /**
     * Returns the same path it was given, because decryption happens in place; on OutOfMemoryError
     * it returns the literal text "Error: Video" instead of a path, so callers have to check for
     * it.
     */
    private static Object getDecryptedVideoFromPath(
            Context context, String path, String bookPath) throws Exception {
        if (mIsencrypted) {
            try {
                File file = decryptDataVideo(context, path, bookPath);
                path = file.getPath();
            } catch (OutOfMemoryError e) {
                path = "Error: Video";
            }
        }
        return path;
    }

    /**
     * Unlike video, running out of memory here is rethrown as a checked Exception with the error
     * as its cause.
     */
    private static Object getDecryptedAudioFromPath(Context context, String path, String bookPath) throws Exception {
        if (mIsencrypted) {
            try {
                System.out.print("decry :" + path);
                byte[] decryptedBytes = decryptAudio(path, bookPath);
                path = getMediaTemp(context, decryptedBytes, path, bookPath);
            } catch (OutOfMemoryError e) {
                throw new Exception("Not enough memory to decrypt audio", e);
            }
        }
        return path;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static String getMediaTemp(Context context, byte[] mediaArray, String path, String Key) {
        String mediaPath = null;
        try {
            File outputDir = new File(path);
            File new_file = new File(FilenameUtils.removeExtension(path) + "_encrypt." + FilenameUtils.getExtension(path));
            File copy_file_encrypt = new File(path);
            File copy = new File(path);
            GlobalDataHolder.getInstance().getmPathEncrypts().add(path);
            if (mediaArray == null)
                return path;

            // The backup is made only when absent, so a later call on an already decrypted file
            // does not overwrite the encrypted copy with plain bytes.
            if (!new_file.exists()) {
                new_file.createNewFile();
                FileUtils.copyFile(outputDir, new_file);
            }

            FileOutputStream fos = new FileOutputStream(outputDir);
            try {
                fos.write(mediaArray);
            } finally {
                fos.close();
            }
            mediaPath = outputDir.getPath();
        } catch (IOException e) {
            throw new IllegalStateException("Could not write media file", e);
        }
        path = mediaPath;
        return path;
    }

    /**
     * Walks dir recursively and overwrites each file with its encrypted form, using bid as the
     * key. Non-.mp3 files go through encryptHeader, which encrypts only the first 512 bytes and
     * prefixes the 4-byte length of that ciphertext. For a 1000-byte image, 512 bytes pad to 528,
     * giving 4 + 528 + 488 = 1020 bytes. A dir that is not a directory is ignored, and each run
     * encrypts again, so it must see only plain files.
     */
    public static void encryptAllAssetsInFolder(
            Context context, File dir, String bid)
            throws Exception {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    encryptAllAssetsInFolder(context, files[i], bid);
                } else {
                    long len = files[i].length();
                    byte[] data = new byte[(int) len];
                    FileInputStream in = new FileInputStream(files[i]);
                    try {
                        in.read(data);
                    } finally {
                        in.close();
                    }
                    // The suffix test is case-sensitive, so a file named track.MP3 is
                    // header-encrypted, which decryptAudio cannot reverse.
                    if (files[i].getPath().endsWith(".mp3")) {
                        data = EncryptionManager.encrypt(data, bid,
                                EncryptionManager.LIGHT_ENCRYPTION_SIZE);
                    } else {
                        data = EncryptionManager.encryptHeader(data, bid,
                                EncryptionManager.LIGHT_ENCRYPTION_SIZE);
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
     * Must be called before encrypt_external_link; being static, the key is shared by all callers.
     */
    public static void setKey(String egressKey) {

        mEncryptionKey = egressKey;
    }

    /**
     * Encrypts the string's bytes, in the platform default charset, with mEncryptionKey and
     * returns Base64 with DEFAULT flags, so long results contain line breaks.
     */
    public static String encrypt_external_link(String final_string) throws Exception {
        byte[] bs = new byte[final_string.length()];

        byte[] data = final_string.getBytes();

        String base64Data = Base64.encodeToString(EncryptionManager.encrypt(data, mEncryptionKey,
                EncryptionManager.LIGHT_ENCRYPTION_SIZE), Base64.DEFAULT);
        return base64Data;
    }

    /**
     * Base64-decodes the input, decrypts it with Blowfish, then Base64-decodes the plaintext a
     * second time before building the string. Any failure, such as malformed Base64 or a bad key,
     * is printed and the empty string is returned.
     */
    public static String convertBlowFishToBaseString(String blowFishString) {
        String s = "";
        try {

            String strkey = "BLOWFISH_KEY_PLACEHOLDER";
            SecretKeySpec key = new SecretKeySpec(strkey.getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decrypted = cipher.doFinal(Base64.decode(blowFishString.getBytes("UTF-8"), Base64.DEFAULT));

            s = new String(Base64.decode(decrypted, Base64.DEFAULT));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the text between the first and second "$:$" markers: "id$:$payload" gives "payload"
     * and "a$:$b$:$c" gives "b". Because each marker is first turned into "@", an "@" already in
     * the text also splits it, and input with neither throws ArrayIndexOutOfBoundsException.
     */
    public static String convertStringTOBlowfish(String mydata) {
        return mydata.replace("$:$", "@").split("@")[1];
    }
}
