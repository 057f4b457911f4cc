/*
 * Builds random strings from a 16-letter alphabet and deletes files by path.
 */
package com.garnolio.main.helpers;

import java.io.File;
import java.util.Random;

public class RandomStringGenerator {

String alphabet = "ABCDEFGHIJKLMNOP";

Random random = new Random();

public static void deleteFile(String filePath) {
    File audioFile = new File(filePath);
    // Whether the delete succeeded is ignored.
    audioFile.delete();
}

/**
 * Each of the len characters is drawn uniformly from alphabet, and len 0 gives an empty string.
 */
public String randomString(int len) {
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++)
        sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
    return sb.toString();
}

}
