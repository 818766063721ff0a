/*
 * GZIPInputStream that keeps decoding when one gzip member is followed by another in the same
 * source. When a member ends, leftover bytes are pushed back into a shared PushbackInputStream and
 * a fresh member stream is built over it. The root's next pointer then moves to that newest
 * member, so later reads on the root go straight to it.
 */
package com.ixtetia.novel.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

public class MultiMemberGzipInputStream extends GZIPInputStream {

  /**
   * 根输入流
   */
  private MultiMemberGzipInputStream root;

  /**
   * 是否到达末尾
   */
  private boolean eof;

  /**
   * 缓冲区大小,-1 表示使用默认值
   */
  private int bufferSize = -1;

  /**
   * 指向下一个GZIP输入流的指针
   */
  private MultiMemberGzipInputStream next;

  public MultiMemberGzipInputStream(InputStream in) throws IOException {
    // The 1024-byte pushback buffer holds bytes read past a member's end, and each member built
    // later shares this same stream.
    super(new PushbackInputStream(in, 1024));
  }

  /**
   * 生成一个新多成员GZIP输入流
   */
  private MultiMemberGzipInputStream(MultiMemberGzipInputStream parent) throws IOException {
    super(parent.in);
    this.root = parent.root == null ? parent : parent.root;
    // Only the root's next is updated, so the root always points at the newest member and skips
    // finished ones.
    root.next = this;
  }

  /**
   * 生成一个新多成员GZIP输入流
   */
  private MultiMemberGzipInputStream(MultiMemberGzipInputStream parent, int bufferSize) throws IOException {
    super(parent.in, bufferSize);
    this.bufferSize = bufferSize;
    this.root = parent.root == null ? parent : parent.root;
    root.next = this;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (this.eof) {
      return -1;
    }

    // 读完当前GZIP输入流后如果后面还有GZIP输入流,继续读取
    if (this.next != null) {
      // On the root, next is the current member once the first one has ended; a member's own next
      // stays null.
      return this.next.read(buffer, offset, length);
    }

    int len = super.read(buffer, offset, length);
    if (len != -1) {
      return len;
    }

    // 将当前GZIP成员之后多读的字节推回输入流
    int pos;
    // After the inflater finishes, its unconsumed input begins with the 8-byte trailer, and
    // anything beyond belongs to the next member at the end of buf. For example, 20 remaining
    // bytes give pos 12, so buf[len-12, len) is pushed back; pos must fit the 1024-byte pushback
    // capacity.
    if ((pos = super.inf.getRemaining() - 8) > 0) {
      PushbackInputStream in = (PushbackInputStream) this.in;
      //noinspection ConstantConditions
      in.unread(super.buf, super.len - pos, pos);
    }

    // 检查是否还有后续数据,没有则结束
    else {
      final byte[] eofArray = new byte[1];
      PushbackInputStream in = (PushbackInputStream) this.in;
      // Nothing was over-read, so one byte is peeked to tell true end of input from a following
      // member, and it is pushed back so the next header read sees it.
      if (in.read(eofArray, 0, 1) != -1) {
        in.unread(eofArray, 0, 1);
      } else {
        this.eof = true;
        return -1;
      }
    }

    // 当前成员已读完,释放它的 Inflater
    super.inf.end();

    // 生成一个新的GZIP输入流
    final MultiMemberGzipInputStream gzip;
    if (this.bufferSize == -1) {
      // Building the member reads its gzip header from the pushback stream and throws IOException
      // if the following bytes do not start one.
      gzip = new MultiMemberGzipInputStream(this);
    } else {
      gzip = new MultiMemberGzipInputStream(this, this.bufferSize);
    }

    // 读取下一个GZIP多成员流的数据
    return gzip.read(buffer, offset, length);
  }

  /**
   * 关闭时一并释放当前GZIP成员的 Inflater
   */
  @Override
  public void close() throws IOException {
    // Members before the newest ended their inflaters as they finished, but the newest is never
    // closed itself, so its inflater is ended here before the root closes the shared source.
    if (this.next != null) {
      this.next.inf.end();
    }
    super.close();
  }

}
