/*
 * Buffers input into whole blocks for a block cipher and applies PKCS#7-style padding through
 * Pkcs7Padding. init must come first. processBytes sends every complete block except the last to
 * the cipher and keeps up to one block in the inherited buffer. doFinal then either pads and
 * encrypts that block, or decrypts it and strips its padding.
 */
package unnamed;

public final class PaddedBufferedCipher extends BufferedCipherBase {

	public Pkcs7Padding padding;

	public PaddedBufferedCipher(Cipher cipher, Pkcs7Padding padding) {
		this.cipher = cipher;
		this.padding = padding;
		super.buffer = new byte[cipher.getBlockSize()];
		super.bufOff = 0;
	}

	public PaddedBufferedCipher(Cipher cipher) {
		this(cipher, new Pkcs7Padding());
	}

	/**
	 * Clears any buffered bytes first. A ParametersWithRandom has getRandom called before its parameters are
	 * handed to the cipher.
	 */
	public final void init(boolean forEncryption, CipherParameters params)
			throws IllegalArgumentException {
		this.forEncryption = forEncryption;
		this.resetBuffer();
		if (params instanceof ParametersWithRandom) {
			ParametersWithRandom holder = (ParametersWithRandom) params;
			holder.getRandom();
			this.cipher.init(forEncryption, holder.parameters);
		} else {
			this.cipher.init(forEncryption, params);
		}

	}

	public final int getOutputSize(int length) {
		int remainder;
		// Example with 16-byte blocks: bufOff 5 plus 20 gives 25, rounded up to 32. A total of 32
		// gives 48 when encrypting, since a full extra pad block is added, and 32 when decrypting.
		return (remainder = (length += super.bufOff) % super.buffer.length) == 0 ? (this.forEncryption ? length
				+ super.buffer.length
				: length)
				: length - remainder + super.buffer.length;
	}

	public final int getUpdateOutputSize(int length) {
		int remainder;
		// What doFinal will handle is held back: a total of 32 gives 16, and a total of 25 also
		// gives 16.
		return (remainder = (length += super.bufOff) % super.buffer.length) == 0 ? length
				- super.buffer.length
				: length - remainder;
	}

	public final int processBytes(byte[] in, int inOff, int len,
			byte[] out, int outOff) throws CryptoException,
			IllegalStateException {
		if (len < 0)
			throw new IllegalArgumentException(
					"Can\'t have a negative input length!");
		int blockSize = this.getBlockSize();
		int updateSize;
		if ((updateSize = this.getUpdateOutputSize(len)) > 0
				&& outOff + updateSize > out.length)
			throw new CryptoException("output buffer too short");
		else {
			int resultLen = 0;
			int gapLen = super.buffer.length - super.bufOff;
			// The comparisons are strict, so input that exactly fills a block stays buffered:
			// bufOff 0 with len 32 processes one block, returns 16 and leaves bufOff at 16.
			if (len > gapLen) {
				System.arraycopy(in, inOff, super.buffer, super.bufOff, gapLen);
				resultLen += this.cipher.processBlock(super.buffer, 0, out, outOff);
				super.bufOff = 0;
				for (len -= gapLen, inOff += gapLen; len > super.buffer.length; len -= blockSize) {
					resultLen += this.cipher.processBlock(in, inOff, out, outOff + resultLen);
					inOff += blockSize;
				}
			}

			System.arraycopy(in, inOff, super.buffer, super.bufOff, len);
			super.bufOff += len;
			return resultLen;
		}
	}

	public final int doFinal(byte[] out, int outOff) throws CryptoException,
			IllegalStateException, InvalidCipherTextException {
		int blockSize = this.cipher.getBlockSize();
		int resultLen = 0;
		int total;
		if (this.forEncryption) {
			if (super.bufOff == blockSize) {
				// A full buffer is encrypted first and padding then fills a whole new block, so
				// two blocks of output space are needed.
				if (outOff + 2 * blockSize > out.length) {
					this.resetBuffer();
					throw new CryptoException("output buffer too short");
				}

				resultLen += this.cipher.processBlock(super.buffer, 0, out, outOff);
				super.bufOff = 0;
			}

			this.padding.pad(super.buffer, super.bufOff);
			total = resultLen
					+ this.cipher.processBlock(super.buffer, 0, out, outOff + resultLen);
			this.resetBuffer();
		} else {
			if (super.bufOff != blockSize) {
				this.resetBuffer();
				throw new CryptoException(
						"last block incomplete in decryption");
			}

			total = this.cipher.processBlock(super.buffer, 0, super.buffer, 0);
			super.bufOff = 0;
			// The buffer was decrypted in place; the pad count comes off the block size, and the
			// finally clears the buffer even when the padding is rejected.
			try {
				total -= this.padding.unpad(super.buffer);
				System.arraycopy(super.buffer, 0, out, outOff, total);
			} finally {
				this.resetBuffer();
			}
		}

		return total;
	}
}
