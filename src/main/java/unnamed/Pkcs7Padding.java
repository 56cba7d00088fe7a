/*
 * Pads a block by filling from offset to the end with the count of added bytes, and unpads by
 * checking that the last count bytes all hold that count; offset 13 in a 16-byte block adds three
 * bytes of value 3.
 */
package unnamed;

public final class Pkcs7Padding {

	public final int pad(byte[] block, int offset) {
		byte padValue = (byte) (block.length - offset);

		while (offset < block.length) {
			block[offset] = padValue;
			++offset;
		}

		return padValue;
	}

	/**
	 * A last byte of 0 or above the block length is a corrupted pad.
	 */
	public final int unpad(byte[] block) throws InvalidCipherTextException {
		int count = block[block.length - 1] & 255;
		if (count > block.length || count == 0) {
			throw new InvalidCipherTextException("pad block corrupted");
		} else {
			for (int i = 1; i <= count; ++i) {
				if (block[block.length - i] != count)
					throw new InvalidCipherTextException("pad block corrupted");
			}

			return count;
		}
	}
}
