/*
 * Reads a whole file into memory, keeps its bytes and the text of its last 32 bytes, and returns
 * the MD5 digest of everything before those 32 bytes, so a caller can compare the two. A missing
 * path, a non-file, a file over Integer.MAX_VALUE bytes or any exception gives null. The getters
 * return whatever the latest md5 call stored, and null before any call.
 */
package com.lorritor.develop.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

//计算文件（除最后32字节外）的MD5值，文件最后32字节为MD5字符串
public class MD5ForFile {
    private byte[] fileData;
    private String md5Data;

    public byte[] md5(String file) {
        try {
            File f = new File(file);
            if (!f.exists() || !f.isFile()) {
                return null;
            }
            long len = f.length();
            if (len > Integer.MAX_VALUE) {
                return null;
            }
            byte[] buffer = new byte[(int) len];
            try (BufferedInputStream bufInput = new BufferedInputStream(new FileInputStream(f))) {
                int offset = 0;
                int numRead = 0;
                // read may return fewer bytes than requested, so the loop repeats until the buffer
                // is full or the stream ends.
                do {
                    numRead = bufInput.read(buffer, offset, buffer.length - offset);
                    if (numRead > 0)
                        offset += numRead;
                } while (-1 != numRead && offset < buffer.length);
            }
            fileData = buffer;
            // Decoded with the platform default charset; a file shorter than 32 bytes throws here,
            // so md5 returns null.
            md5Data = new String(buffer, buffer.length - 32, 32);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(buffer, 0, buffer.length - 32);
            return messageDigest.digest();
        } catch (Exception ex) {
        }
        return null;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public String getMd5Data() {
        return md5Data;
    }

}
