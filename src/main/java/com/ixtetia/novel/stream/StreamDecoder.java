/*
 * Picks a decoding wrapper for a response body from its content-encoding string, combining gzip
 * decompression and byte inversion as the tokens require.
 */
package com.ixtetia.novel.stream;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public final class StreamDecoder {
  /**
   * 返回解密输入流
   * @param contentEncoding 内容编码
   * @param in 输入流
   */
  public static InputStream wrap(String contentEncoding, InputStream in) {
    try {
      if (TextUtils.isEmpty(contentEncoding)) {
        return in;
      }

      final InputStream result;
      // The combined case must be tested first, because the plain gzip test below also matches it
      // and would skip the inversion. Matching is by substring, so "gzip, esenc" gives
      // GzipEsencInputStream and "deflate" returns in unchanged.
      if (contentEncoding.contains("gzip") && contentEncoding.contains("esenc")) {
        result = new GzipEsencInputStream(in);
      }

      else if (contentEncoding.contains("gzip")) {
        result = new MultiMemberGzipInputStream(in);
      }

      else if (contentEncoding.contains("esenc")) {
        result =new EsencInputStream(in);
      }

      else {
        result = in;
      }

      return result;
    } catch (IOException e) {
      // 不声明受检异常,原样抛出
      throw StreamDecoder.<RuntimeException>rethrow(e);
    }
  }

  /**
   * 异或解密
   * @param plaintext 要解密的内容
   * @return 已解密内容
   */
  public static byte[] xorBytes(byte[] plaintext) {
    // Works in place and returns the same array, and applying it twice restores the input.
    for (int i = 0; i < plaintext.length; i++) {
      plaintext[i] ^= 0xFF;
    }

    return plaintext;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original Throwable is thrown as is and the method
    // never returns.
    throw (T) thrown;
  }
}
