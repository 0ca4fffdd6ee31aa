/*
 * Turns a six-digit PIN into eight characters. The first six are uppercase hex digits of the PIN,
 * folded in base 13 and XORed with a key-derived mask. The last two are the random key characters.
 * A fresh pair is drawn on each call, so the same PIN gives different output.
 */
package faac.it.homelock.network;

import java.util.Random;

public class EncryptPin {

  public final static int pinLength = 6;

  private final static int[] validKeyChars = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
      'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',

      'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
      'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',

  };

  public static String encrypt(String pin) {
    String encryptedPin = "";
    Random rand = new Random();
    int chk1 = validKeyChars[rand.nextInt(validKeyChars.length)];
    int chk2 = validKeyChars[rand.nextInt(validKeyChars.length)];

    // All key chars are ASCII below 0x80, so each prints as exactly two hex digits and the key is
    // chk1 * 256 + chk2. For example, 'A' and '0' give 0x4130, and the short stays positive.
    short key = Integer.valueOf(Integer.toHexString(chk1) + Integer.toHexString(chk2), 16).shortValue();

    long cript = 0;
    char c;
    // Reads exactly pinLength chars, so pin must hold at least six. Each digit is added and all
    // but the last are multiplied by 13, giving d0*13^5 + ... + d5.
    for (long i = 0; i < pinLength; i++) {
      c = pin.charAt((int) i);
      if (i == pinLength - 1) {
        cript += c - 0x30;
      }
      else {
        cript += c - 0x30;
        cript *= 13;
      }
    }

    // the two lowest key bits choose where the four key nibbles are placed in the mask
    long mask = 0;
    // For key 0x4130, key & 3 is 0, so the nibbles 0, 3, 1 and 4 land at bits 0, 8, 12 and 16,
    // giving a mask of 0x41300.
    switch (key & 0x0003) {
      case 0:
        mask = ((key & 0x000F))
            + (((key >> 4) & 0x000F) << 8)
            + (((key >> 8) & 0x000F) << 12)
            + (((key >> 12) & 0x000F) << 16);
        break;
      case 1:
        mask = (((key & 0x000F)) << 4)
            + (((key >> 4) & 0x000F) << 8)
            + (((key >> 8) & 0x000F) << 16)
            + (((key >> 12) & 0x000F) << 20);
        break;
      case 2:
        mask = ((key & 0x000F))
            + (((key >> 4) & 0x000F) << 4)
            + (((key >> 8) & 0x000F) << 12)
            + (((key >> 12) & 0x000F) << 20);
        break;
      case 3:
        mask = ((key & 0x000F))
            + (((key >> 4) & 0x000F) << 8)
            + (((key >> 8) & 0x000F) << 12)
            + (((key >> 12) & 0x000F) << 20);
        break;
    }

    cript ^= mask;

    // Lowest nibble first, so the hex digits come out reversed and only the low 24 bits of cript
    // appear.
    for (long i = 0; i < pinLength; i++) {
      if ((0x0F & cript) < 10)
        encryptedPin += Character.toString((char) ((0x0F & cript) + '0'));
      else
        encryptedPin += Character.toString((char) ((0x0F & cript) - 10 + 'A'));
      cript = cript >> 4;
    }

    encryptedPin += Character.toString((char) chk1);
    encryptedPin += Character.toString((char) chk2);
    return encryptedPin;
  }

}
