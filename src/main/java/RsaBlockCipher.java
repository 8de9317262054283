import java.math.BigInteger;

/**
 * Raw RSA with no padding. A FieldPair key holds the modulus and the exponent; a MenuItems key
 * carries the extra factors used for the faster path.
 */
public final class RsaBlockCipher {

  private boolean encryptMode;

  private FieldPair cipherKey;

  private int paddingOffset;

  /**
   * initialize the cipher.
   *
   * @param forEncryption
   *            true if we are encrypting, false otherwise.
   * @param param
   *            the RSA key parameters to use.
   */
  public final void init(boolean forEncryption, BaseItem param) {
    this.cipherKey = (FieldPair) param;
    this.encryptMode = forEncryption;

    int bitSize;

    // Number of unused high bits in the modulus' top byte. For example, a 1020-bit modulus gives
    // 1020 % 8 = 4 and an offset of 4.
    if ((bitSize = this.cipherKey.getModulus().bitLength()) % 8 == 0) {
      this.paddingOffset = 0;
    } else {
      this.paddingOffset = 8 - bitSize % 8;
    }
  }

  /**
   * Return the maximum size for an input block to this engine. For RSA
   * this is always one byte less than the key size on encryption, and
   * the same length as the key size on decryption.
   *
   * @return maximum size for an input block.
   */
  private int maxInputBlockSize() {
    int bitSize = this.cipherKey.getModulus().bitLength();

    if (this.encryptMode) {
      return (bitSize + 7) / 8 - 1;
    } else {
      return (bitSize + 7) / 8;
    }
  }

  /**
   * Return the maximum size for an output block to this engine. For RSA
   * this is always the same length as the key size on encryption, and
   * one byte less than the key size on decryption.
   *
   * @return maximum size for an output block.
   */
  private int maxOutputBlockSize() {
    int bitSize = this.cipherKey.getModulus().bitLength();

    if (this.encryptMode) {
      return (bitSize + 7) / 8;
    } else {
      return (bitSize + 7) / 8 - 1;
    }
  }

  /**
   * Process a single block using the basic RSA algorithm.
   *
   * @return the result of the RSA process.
   */
  public final byte[] processBlock(byte[] in, int inOff, int inLen) {
    // One byte more than maxInputBlockSize, the full modulus length, is accepted only if the bit
    // matching the modulus' top bit is clear in the first byte.
    if (inLen > this.maxInputBlockSize() + 1) {
      throw new ValidationException(
                                    "input too large for RSA cipher.\n");
    } else if (inLen == this.maxInputBlockSize() + 1
               && (in[inOff] & (0x80 >> this.paddingOffset)) != 0) {
      throw new ValidationException(
                                    "input too large for RSA cipher.\n");
    }

    byte[] block;

    if (inOff != 0 || inLen != in.length) {
      block = new byte[inLen];

      System.arraycopy(in, inOff, block, 0, inLen);
    } else {
      block = in;
    }

    // Sign 1 keeps inputs whose top bit is set from being read as negative.
    BigInteger input = new BigInteger(1, block);
    BigInteger res;

    if (this.cipherKey instanceof MenuItems) {
      // we have the extra factors, use the Chinese Remainder Theorem

      MenuItems crtKey = (MenuItems) this.cipherKey;

      BigInteger p = crtKey.getP();
      BigInteger q = crtKey.getQ();
      BigInteger dP = crtKey.getDP();
      BigInteger dQ = crtKey.getDQ();
      BigInteger qInv = crtKey.getQInv();

      BigInteger mP, mQ, h, m;

      // mP = ((input mod p)^dP)mod p
      mP = (input.remainder(p)).modPow(dP, p);

      // mQ = ((input mod q)^dQ)mod q
      mQ = (input.remainder(q)).modPow(dQ, q);

      // h = qInv * (mP - mQ) mod p
      h = mP.subtract(mQ);
      h = h.multiply(qInv);
      h = h.mod(p);

      // m = h * q + mQ
      m = h.multiply(q);
      m = m.add(mQ);
      res = m;
    } else {
      res = input.modPow(this.cipherKey.getExponent(), this.cipherKey.getModulus());
    }

    if (this.encryptMode) {

      // Encrypt output is forced to exactly the modulus byte length. With a 1024-bit key, 129
      // bytes with a leading zero become 128, and 120 bytes are left-padded with zeros to 128.
      byte[] bytes = res.toByteArray();

      if (bytes[0] == 0 && bytes.length > this.maxOutputBlockSize()) {
        byte[] tmp = new byte[bytes.length - 1];

        System.arraycopy(bytes, 1, tmp, 0, tmp.length);

        return tmp;
      }

      if (bytes.length < this.maxOutputBlockSize()) // have ended up with less
      // bytes than normal.
      {
        byte[] tmp = new byte[this.maxOutputBlockSize()];

        System.arraycopy(bytes, 0, tmp, tmp.length - bytes.length,
                         bytes.length);

        return tmp;
      }

      return bytes;
    } else {
      byte[] bytes = res.toByteArray();

      // Only a single leading zero byte is stripped, with no left padding, so decrypt output can
      // be shorter than maxOutputBlockSize.
      if (bytes[0] == 0) { // we have ended up with more bytes than normal.
        byte[] tmp = new byte[bytes.length - 1];

        System.arraycopy(bytes, 1, tmp, 0, tmp.length);

        return tmp;
      }

      return bytes;
    }
  }
}
