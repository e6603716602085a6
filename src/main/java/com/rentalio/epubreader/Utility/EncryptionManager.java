package com.rentalio.epubreader.Utility;

import android.content.Context;
import android.util.Log;

import com.rentalio.bookreader.utils.Base64;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class EncryptionManager
{
    public static final int LIGHT_ENCRYPTION_SIZE = 128;
    /**
     * Size of encryption range.
     */

    public static final int STRONG_ENCRYPTION_SIZE = 512;
    public static final int ENCRYPTION_BYTE_SIZE = STRONG_ENCRYPTION_SIZE;

    /**
     * Encrypt Header of Media data with above specified size.
     *
     * @param data - Input media data in byte array.
     * @param key  - The key used to encrypt data.
     * @throws Exception
     */

    public static byte[] encryptHeader(byte[] data, String key, int encryption_type) throws Exception
    {

        int headerLength = Math.min(ENCRYPTION_BYTE_SIZE, data.length);
        byte[] bs = new byte[headerLength];
        System.arraycopy(data, 0, bs, 0, headerLength);
        byte[] bs1 = new byte[data.length - headerLength];
        System.arraycopy(data, headerLength, bs1, 0, bs1.length);

        byte[] enrcyption_array = encrypt(bs, key, encryption_type);

        byte[] temparray = new byte[enrcyption_array.length + bs1.length];
        System.arraycopy(enrcyption_array, 0, temparray, 0, enrcyption_array.length);
        System.arraycopy(bs1, 0, temparray, enrcyption_array.length, bs1.length);

        byte[] header4byte = toBytes(enrcyption_array.length);
        byte[] encryptedArray = new byte[4 + temparray.length];
        System.arraycopy(header4byte, 0, encryptedArray, 0, header4byte.length);

        System.arraycopy(temparray, 0, encryptedArray, 0 + header4byte.length, temparray.length);

        return encryptedArray;

    }

    /**
     * Encrypt Media data with AES Cipher.
     *
     * @param data - Input media data in byte array.
     * @param key  - The key used to encrypt data.
     * @return - Returns encrypted media data.
     * @throws Exception
     */

    public static byte[] encrypt(byte[] data, String key, int encryption_height) throws Exception
    {

        byte[] bys = keyPadding(key).getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(bys, "AES");

        byte[] pad = keyPadding(key).getBytes();
        IvParameterSpec iv = new IvParameterSpec(pad);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);

        return cipher.doFinal(data);
    }

    public static String getHexString(byte[] b) throws Exception
    {
        String result = "";
        for (int i = 0; i < b.length; i++)
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        return result;
    }

    /**
     * Decrypt Header of encrypted Media data in place. A copy of the
     * encrypted file is kept beside it with an "_encrypt" suffix.
     *
     * @param context    - Context of calling Activity.
     * @param path       - Path of encrypted media data.
     * @param key        - The key used to encrypt data.
     * @return - The File at path holding the decrypted media data.
     * @throws Exception
     */

    public static File decryptHeadervideo(Context context, String path, String key, int encryption_height) throws Exception
    {
        File mediaFile = new File(path);
        File foutput = new File(path);
        File source = new File(path);

        File new_file = new File(FilenameUtils.removeExtension(path) + "_encrypt." + FilenameUtils.getExtension(path));


        if (!new_file.exists())
        {
            new_file.createNewFile();
            FileUtils.copyFile(mediaFile, new_file);
        }

        GlobalDataHolder.getInstance().getmPathEncrypts().add(path);
        RandomAccessFile rfile = new RandomAccessFile(path, "r");
        RandomAccessFile wfile = new RandomAccessFile(mediaFile, "rw");

        try
        {
            byte[] b = new byte[4];
            rfile.read(b, 0, b.length);

            int headerSize = byteArrayToInt(b, 0);

            byte[] contents = new byte[headerSize];
            rfile.seek(b.length);
            rfile.read(contents, 0, headerSize);
            System.gc();

            byte[] decypt = EncryptionManager.decrypt(contents, key, encryption_height);

            if (decypt != null)
            {
                System.gc();
                wfile.write(decypt);
                headerSize = headerSize + b.length;
                int readsize = 1024 * 1024;
                while (headerSize <= rfile.length())
                {
                    byte[] tempcontents = new byte[readsize];
                    rfile.seek(headerSize);
                    int readcount = rfile.read(tempcontents, 0, readsize);
                    if (readcount > 0)
                        wfile.write(tempcontents, 0, readcount);
                    headerSize = headerSize + readsize;
                    System.gc();
                }

                System.gc();
                wfile.setLength(wfile.getFilePointer());
            }
            rfile.close();
            wfile.close();

            return mediaFile;
        } catch (Exception ew)
        {
            rfile.close();
            wfile.close();
            throw ew;

        }
    }

    public static File decryptHeader(Context context, String path, String key, int encryption_height) throws Exception
    {
        String Filename = UUID.randomUUID().toString().replace("-", "");
        File outputDir = context.getCacheDir();
        File mediaFile = File.createTempFile(Filename, "dat", outputDir);
        if (mediaFile.exists())
            mediaFile.delete();
        mediaFile.createNewFile();

        RandomAccessFile rfile = new RandomAccessFile(path, "r");
        RandomAccessFile wfile = new RandomAccessFile(mediaFile, "rw");

        try
        {
            mediaFile.deleteOnExit();

            byte[] b = new byte[4];
            rfile.read(b, 0, b.length);

            int headerSize = byteArrayToInt(b, 0);

            byte[] contents = new byte[headerSize];
            rfile.seek(b.length);
            rfile.read(contents, 0, headerSize);
            System.gc();

            byte[] decypt = EncryptionManager.decrypt(contents, key,
                    encryption_height);

            System.gc();
            wfile.write(decypt);
            headerSize = headerSize + b.length;
            int readsize = 1024 * 1024;
            while (headerSize <= rfile.length())
            {
                byte[] tempcontents = new byte[readsize];
                rfile.seek(headerSize);
                int readcount = rfile.read(tempcontents, 0, readsize);
                if (readcount > 0)
                    wfile.write(tempcontents, 0, readcount);
                headerSize = headerSize + readsize;
                System.gc();
            }

            System.gc();
            rfile.close();
            wfile.close();
            return mediaFile;
        } catch (Exception ew)
        {
            rfile.close();
            wfile.close();
            mediaFile.delete();
            throw ew;

        }
    }

    /**
     * Decrypt media data using AES Cipher.
     *
     * @param data - Input encrypted data in byte array.
     * @param key  - The key used to decrypt data.
     * @return - Returns decrypted media data.
     */
    public static byte[] decrypt(byte[] data, String key, int encryption_height) throws Exception
    {

        byte[] decrypted = null;
        try
        {
            System.gc();

            byte[] bys = keyPadding(key).getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(bys, "AES");

            byte[] pad = keyPadding(key).getBytes();
            IvParameterSpec iv = new IvParameterSpec(pad);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);

            decrypted = cipher.doFinal(data);

        } catch (Exception e)
        {
            e.printStackTrace();

        }

        return decrypted;

    }

    private static byte[] toBytes(int i)
    {
        byte[] result = new byte[4];

        result[0] = (byte) (i >> 24);
        result[1] = (byte) (i >> 16);
        result[2] = (byte) (i >> 8);
        result[3] = (byte) (i);
        return result;
    }

    public static int byteArrayToInt(byte[] b, int offset)
    {
        int value = 0;
        for (int i = 0; i < 4; i++)
        {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

    public static String keyPadding(String isbnandfilename)
    {

        String encodedkey = Base64.encodeBytes(isbnandfilename.getBytes());
        StringBuilder sb = new StringBuilder(encodedkey);
        if (sb.length() < 16)
        {
            String key = "0";

            while (sb.length() < 16)
            {
                sb.append(key);
            }
            return sb.toString();
        } else
        {

            return sb.substring(0, 16);
        }

    }

    public static String decryptString(String string, String inkey)
    {
        String decrypted;
        /*this  string need to decript*/
        String cryptstring = substringBetween(string, "$$", "$$");
        string = string.replace("$$", "");
        String StringToDecript = cryptstring;


        decrypted = "";
        try
        {
            String key = keyPadding(inkey);
            byte[] keyBytes = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(keyBytes));

            byte[] base64Byte = android.util.Base64.decode(StringToDecript, android.util.Base64.DEFAULT);
            byte[] decryptedByte = cipher.doFinal(base64Byte);
            decrypted = new String(decryptedByte, Charset.forName("UTF-8"));
        } catch (Exception e)
        {
            Log.e("e", "" + e);
        }

        return string.replace(cryptstring, decrypted);


    }

    /**
     * <p>
     * Gets the substring between the first occurance of a separator. The separator is not returned.
     * </p>
     * <p>
     * <p/>
     * <pre>
     * EncryptionManager.substringBetween("wx[b]yz", "[", "]") = "b"
     * EncryptionManager.substringBetween(null, *, *)          = null
     * EncryptionManager.substringBetween(*, null, *)          = null
     * EncryptionManager.substringBetween(*, *, null)          = null
     * EncryptionManager.substringBetween("", "", "")          = ""
     * EncryptionManager.substringBetween("", "", "]")         = null
     * EncryptionManager.substringBetween("", "[", "]")        = null
     * EncryptionManager.substringBetween("yabcz", "", "")     = ""
     * EncryptionManager.substringBetween("yabcz", "y", "z")   = "abc"
     * EncryptionManager.substringBetween("yabczyabcz", "y", "z")   = "abc"
     * </pre>
     *
     * @param str the String containing the substring, may be null
     * @param open the String before the substring, may be null
     * @param close the String after the substring, may be null
     * @return the substring, <code>null</code> if no match
     */
    public static String substringBetween(String str, String open, String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start != -1) {
            int end = str.indexOf(close, start + open.length());
            if (end != -1) {
                return str.substring(start + open.length(), end);
            }
        }
        return null;
    }




}
