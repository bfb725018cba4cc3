/*
 * Immutable pairing of a file name with its byte content, created through the nested Builder,
 * which rejects null for either one. Equality, hashing and toString work on the array's contents
 * rather than on its identity.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import java.util.Arrays;

final class AutoValue_BundleFile extends BundleFile {

  private final String fileName;

  private final byte[] data;

  private AutoValue_BundleFile(
      String fileName,
      byte[] data) {
    this.fileName = fileName;
    this.data = data;
  }

  @Override
  public String fileName() {
    return fileName;
  }

  @SuppressWarnings("mutable")
  @Override
  public byte[] data() {
    // Returns the stored array itself, so a caller's writes to it change this value's equals and
    // hashCode.
    return data;
  }

  @Override
  public String toString() {
    // Arrays.toString prints every byte, for example [1, 2, 3], so a large file gives a very long
    // string.
    return "BundleFile{"
        + "fileName=" + fileName + ", "
        + "data=" + Arrays.toString(data)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BundleFile) {
      BundleFile that = (BundleFile) o;
      return this.fileName.equals(that.fileName())
          && Arrays.equals(this.data, (that instanceof AutoValue_BundleFile) ? ((AutoValue_BundleFile) that).data : that.data());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= fileName.hashCode();
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(data);
    return h$;
  }

  static final class Builder extends BundleFile.Builder {
    private String fileName;
    private byte[] data;
    Builder() {
    }
    @Override
    public BundleFile.Builder fileName(String fileName) {
      if (fileName == null) {
        throw new NullPointerException("Null fileName");
      }
      this.fileName = fileName;
      return this;
    }
    @Override
    public BundleFile.Builder data(byte[] data) {
      if (data == null) {
        throw new NullPointerException("Null data");
      }
      this.data = data;
      return this;
    }
    @Override
    public BundleFile build() {
      // Collects the names of unset fields, so a builder missing only data fails with "Missing
      // required properties: data".
      String missing = "";
      if (this.fileName == null) {
        missing += " fileName";
      }
      if (this.data == null) {
        missing += " data";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleFile(
          this.fileName,
          this.data);
    }
  }

}
