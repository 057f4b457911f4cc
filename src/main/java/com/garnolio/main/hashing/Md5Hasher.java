/*
 * Computes the MD5 digest of a string's bytes and returns it as lowercase hex text, or an empty
 * string if MD5 is unavailable.
 */
package com.garnolio.main.hashing;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher
{
    public static String hash(String s)
    {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes());
            byte digestBytes[] = messageDigest.digest();
            StringBuffer hexStringBuffer = new StringBuffer();

            for (int i = 0; i < digestBytes.length; i++)
            {
                // Masking turns a negative byte positive, so -13 (0xF3) becomes 243 and appends
                // "f3".
                hexStringBuffer.append(Integer.toHexString(0xFF & digestBytes[i]));
            }

            return hexStringBuffer.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }

}
