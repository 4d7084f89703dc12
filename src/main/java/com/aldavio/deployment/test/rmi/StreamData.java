/*
 * Serializable result of one remote array read: the buffer plus how many of its bytes are valid,
 * with -1 meaning end of stream.
 */
package com.aldavio.deployment.test.rmi;

import java.io.Serializable;

public class StreamData implements Serializable {

  private byte[] data;
  private int readBytes;

  public StreamData(byte[] data, int numBytes) {
    this.data = data;
    this.readBytes = numBytes;
  }

  public byte[] getDataRead() {
    return data;
  }

  public int getNumBytesRead() {
    return readBytes;
  }

}
