/*
 * Immutable bundle description that holds the bundle's identity plus lists of spotlight packs,
 * packs and indices, created through the nested Builder. bundle, packs and indices are required,
 * and each is checked both in its setter and again in build. spotlightPacks may be null. The
 * accessors carry Jackson keys, with spotlight_packs in snake_case.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_BundleMetadata extends BundleMetadata {

  private final BundleMetadata.Bundle bundle;

  private final List<BundleMetadata.SpotlightPack> spotlightPacks;

  private final List<BundleMetadata.Pack> packs;

  private final List<BundleMetadata.Index> indices;

  /**
   * No checks here; build is the only caller, and it has already ensured that the three required
   * fields are set.
   */
  private AutoValue_BundleMetadata(
      BundleMetadata.Bundle bundle,
      @Nullable List<BundleMetadata.SpotlightPack> spotlightPacks,
      List<BundleMetadata.Pack> packs,
      List<BundleMetadata.Index> indices) {
    this.bundle = bundle;
    this.spotlightPacks = spotlightPacks;
    this.packs = packs;
    this.indices = indices;
  }

  @JsonProperty("bundle")
  @Override
  public BundleMetadata.Bundle bundle() {
    return bundle;
  }

  /**
   * May be null, unlike packs and indices, so callers check for null before iterating.
   */
  @Nullable
  @JsonProperty("spotlight_packs")
  @Override
  public List<BundleMetadata.SpotlightPack> spotlightPacks() {
    return spotlightPacks;
  }

  /**
   * Returned as stored; the list is whatever the builder received.
   */
  @JsonProperty("packs")
  @Override
  public List<BundleMetadata.Pack> packs() {
    return packs;
  }

  @JsonProperty("indices")
  @Override
  public List<BundleMetadata.Index> indices() {
    return indices;
  }

  @Override
  public String toString() {
    return "BundleMetadata{"
        + "bundle=" + bundle + ", "
        + "spotlightPacks=" + spotlightPacks + ", "
        + "packs=" + packs + ", "
        + "indices=" + indices
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BundleMetadata) {
      BundleMetadata that = (BundleMetadata) o;
      // Compares through the other object's accessors, so any BundleMetadata with equal parts
      // matches. Lists compare by List.equals, so element order counts.
      return this.bundle.equals(that.bundle())
          && (this.spotlightPacks == null ? that.spotlightPacks() == null : this.spotlightPacks.equals(that.spotlightPacks()))
          && this.packs.equals(that.packs())
          && this.indices.equals(that.indices());
    }
    return false;
  }

  /**
   * Multiplies by 1000003 and XORs in each field's hash, in declaration order, using 0 for a null
   * spotlightPacks. List.hashCode depends on element order, so reordered packs usually hash
   * differently.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= bundle.hashCode();
    h$ *= 1000003;
    h$ ^= (spotlightPacks == null) ? 0 : spotlightPacks.hashCode();
    h$ *= 1000003;
    h$ ^= packs.hashCode();
    h$ *= 1000003;
    h$ ^= indices.hashCode();
    return h$;
  }

  static final class Builder extends BundleMetadata.Builder {
    private BundleMetadata.Bundle bundle;
    private List<BundleMetadata.SpotlightPack> spotlightPacks;
    private List<BundleMetadata.Pack> packs;
    private List<BundleMetadata.Index> indices;
    Builder() {
    }
    @Override
    public BundleMetadata.Builder bundle(BundleMetadata.Bundle bundle) {
      if (bundle == null) {
        throw new NullPointerException("Null bundle");
      }
      this.bundle = bundle;
      return this;
    }
    @Override
    public BundleMetadata.Builder spotlightPacks(List<BundleMetadata.SpotlightPack> spotlightPacks) {
      this.spotlightPacks = spotlightPacks;
      return this;
    }
    @Override
    public BundleMetadata.Builder packs(List<BundleMetadata.Pack> packs) {
      // A null packs list is rejected here, but an empty list is accepted, so metadata with no
      // packs is valid.
      if (packs == null) {
        throw new NullPointerException("Null packs");
      }
      this.packs = packs;
      return this;
    }
    @Override
    public BundleMetadata.Builder indices(List<BundleMetadata.Index> indices) {
      if (indices == null) {
        throw new NullPointerException("Null indices");
      }
      this.indices = indices;
      return this;
    }
    @Override
    public BundleMetadata build() {
      // Checks only the three required fields; with spotlightPacks unset, the result simply holds
      // null. A builder given only bundle fails with "Missing required properties: packs indices".
      String missing = "";
      if (this.bundle == null) {
        missing += " bundle";
      }
      if (this.packs == null) {
        missing += " packs";
      }
      if (this.indices == null) {
        missing += " indices";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BundleMetadata(
          this.bundle,
          this.spotlightPacks,
          this.packs,
          this.indices);
    }
  }

}
