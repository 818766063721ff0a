/*
 * Decompresses a possibly multi-member gzip stream and then inverts each decompressed byte with
 * XOR 0xFF, so the inversion applies to the content, not to the compressed bytes.
 */
package com.ixtetia.novel.stream;

import java.io.IOException;
import java.io.InputStream;

public final class GzipEsencInputStream extends MultiMemberGzipInputStream {

  /**
   * Reads and checks the first gzip header now, which is why the constructor can throw
   * IOException.
   */
  public GzipEsencInputStream(InputStream in) throws IOException {
    super(in);
  }

  /**
   * 读取指定长度字节,并做异或解密
   */
  @Override
  public final int read(byte[] buffer, int offset, int length) throws IOException {
    // super.read may forward to a later member stream of plain MultiMemberGzipInputStream type, so
    // the flip happens only here, once per byte.
    int len = super.read(buffer, offset, length);
    // 只解密本次读到的字节
    for (int i = offset; i < offset + len; i++) {
      buffer[i] ^= 0xFF;
    }
    return len;
  }

  /**
   * 读取一个字节并做异或解密
   */
  @Override
  public final int read() throws IOException {
    byte[] buffer = new byte[1];
    int len = read(buffer, 0, 1);
    return len <= 0 ? -1 : buffer[0] & 0xFF;
  }

  /**
   * 读取的时候异或解密
   */
  @Override
  public final int read(byte[] buffer) throws IOException {
    // 解密在 read(byte[], int, int) 中完成
    return read(buffer, 0, buffer.length);
  }

}
