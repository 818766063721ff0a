/*
 * Turns a string into lowercase hexadecimal MD5 text. md5 returns an empty string for null or
 * empty input and hands everything else to hash, which digests the string's default-charset bytes.
 */
package com.ixtetia.novel.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class Md5Util
{
    public static String md5(String string)
    {
        if (string != null && (!"".equals(string)))
        {
            return hash(string, "MD5");
        }
        else
        {
            return "";
        }
    }

    private static String hash(String strToEncrypt, String algorithm)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(strToEncrypt.getBytes());
            // Signum 1 reads the 16 digest bytes as a positive number. toString(16) drops leading
            // zeros, so a digest starting with byte 0x0f yields 31 characters rather than 32.
            BigInteger result = new BigInteger(1, digest.digest());
            return result.toString(16);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
