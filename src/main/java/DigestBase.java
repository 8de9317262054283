/**
 * Collects bytes into a 4-byte buffer, hands each full buffer to processBlock and counts all bytes
 * in totalLength. updateBytes first completes a partly filled buffer byte by byte, then passes
 * whole blocks straight from the caller's array, then buffers the tail. finish appends byte 128
 * and zero-pads to a block boundary. It then gives processLength the bit count taken before
 * padding and calls processFinal. reset clears the count and the buffer.
 */
public abstract class DigestBase {

	private byte[] buffer = new byte[4];
	private int bufferPos = 0;
	private long totalLength;
	
	protected DigestBase() {
	}
	
	public final void updateByte(byte val) {
		buffer[bufferPos++] = val;
		if (bufferPos == buffer.length) {
			processBlock(buffer,0);
			bufferPos = 0;
		}
		totalLength += 1L;
	}
	
	public final void updateBytes(byte[] data,int offset,int length) {
		while (bufferPos != 0 && length > 0) {
			updateByte(data[offset++]);
			length--;
		}
		while (length > buffer.length) {
			processBlock(data, offset);
			offset += buffer.length;
			length -= buffer.length;
			totalLength += buffer.length;
		}
		while (length > 0) {
			updateByte(data[offset++]);
			length--;
		}
	}
	
	public final void finish() {
		long totalBits = totalLength << 3;
		updateByte((byte)128);
		while (bufferPos != 0) {
			updateByte((byte)0);
		}
		processLength(totalBits);
		processFinal();
	}
	
	public void reset() {
		totalLength = 0;
		bufferPos = 0;
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}
	}
	
	protected abstract void processBlock(byte block[],int offset);
	
	protected abstract void processLength(long len);
	
	protected abstract void processFinal();
}
