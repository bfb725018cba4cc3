/*
 * Immutable value implementation of ReportDelivery that exposes each property under its JSON name
 * and compares and hashes by value. Instances come only from the nested Builder. Its build
 * requires active to have been set and the three collections to be non-null, while subject and
 * body may stay null.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;

final class AutoValue_ReportDelivery extends ReportDelivery {

  private final boolean active;

  private final List<ReportScheduling> scheduling;

  private final Set<String> userReceivers;

  private final Set<String> emailReceivers;

  @Nullable
  private final String emailSubject;

  @Nullable
  private final String emailBody;

  /**
   * Private, so the Builder is the only caller. Because build has already checked scheduling and
   * both receiver sets for null, equals and hashCode dereference them without checks.
   */
  private AutoValue_ReportDelivery(
      boolean active,
      List<ReportScheduling> scheduling,
      Set<String> userReceivers,
      Set<String> emailReceivers,
      @Nullable String emailSubject,
      @Nullable String emailBody) {
    this.active = active;
    this.scheduling = scheduling;
    this.userReceivers = userReceivers;
    this.emailReceivers = emailReceivers;
    this.emailSubject = emailSubject;
    this.emailBody = emailBody;
  }

  @JsonProperty("active")
  @Override
  public boolean active() {
    return active;
  }

  @JsonProperty("scheduling")
  @Override
  public List<ReportScheduling> scheduling() {
    return scheduling;
  }

  @JsonProperty("user_receivers")
  @Override
  public Set<String> userReceivers() {
    return userReceivers;
  }

  @JsonProperty("email_receivers")
  @Override
  public Set<String> emailReceivers() {
    return emailReceivers;
  }

  @JsonProperty("email_subject")
  @Nullable
  @Override
  public String emailSubject() {
    return emailSubject;
  }

  @JsonProperty("email_body")
  @Nullable
  @Override
  public String emailBody() {
    return emailBody;
  }

  @Override
  public String toString() {
    // Prints the subject and body text in full; a null field shows as "null".
    return "ReportDelivery{"
        + "active=" + active + ", "
        + "scheduling=" + scheduling + ", "
        + "userReceivers=" + userReceivers + ", "
        + "emailReceivers=" + emailReceivers + ", "
        + "emailSubject=" + emailSubject + ", "
        + "emailBody=" + emailBody
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any ReportDelivery, not just this class, when all accessor values agree. Subject and
    // body are compared null-safely, so two null subjects count as equal.
    if (o instanceof ReportDelivery) {
      ReportDelivery that = (ReportDelivery) o;
      return this.active == that.active()
          && this.scheduling.equals(that.scheduling())
          && this.userReceivers.equals(that.userReceivers())
          && this.emailReceivers.equals(that.emailReceivers())
          && (this.emailSubject == null ? that.emailSubject() == null : this.emailSubject.equals(that.emailSubject()))
          && (this.emailBody == null ? that.emailBody() == null : this.emailBody.equals(that.emailBody()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in the field's hash, in the
    // same field order that equals uses. active contributes 1231 for true and 1237 for false, the
    // values Boolean.hashCode gives, and a null string contributes 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= active ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= scheduling.hashCode();
    h$ *= 1000003;
    h$ ^= userReceivers.hashCode();
    h$ *= 1000003;
    h$ ^= emailReceivers.hashCode();
    h$ *= 1000003;
    h$ ^= (emailSubject == null) ? 0 : emailSubject.hashCode();
    h$ *= 1000003;
    h$ ^= (emailBody == null) ? 0 : emailBody.hashCode();
    return h$;
  }

  static final class Builder extends ReportDelivery.Builder {
    private boolean active;
    private List<ReportScheduling> scheduling;
    private Set<String> userReceivers;
    private Set<String> emailReceivers;
    private String emailSubject;
    private String emailBody;
    /**
     * Bit 1 records that active was called, because a primitive boolean has no null to mark it as
     * unset.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public ReportDelivery.Builder active(boolean active) {
      this.active = active;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public ReportDelivery.Builder scheduling(List<ReportScheduling> scheduling) {
      // Null collections are rejected at once, naming the property, rather than at build time.
      if (scheduling == null) {
        throw new NullPointerException("Null scheduling");
      }
      this.scheduling = scheduling;
      return this;
    }
    @Override
    public ReportDelivery.Builder userReceivers(Set<String> userReceivers) {
      if (userReceivers == null) {
        throw new NullPointerException("Null userReceivers");
      }
      this.userReceivers = userReceivers;
      return this;
    }
    @Override
    public ReportDelivery.Builder emailReceivers(Set<String> emailReceivers) {
      if (emailReceivers == null) {
        throw new NullPointerException("Null emailReceivers");
      }
      this.emailReceivers = emailReceivers;
      return this;
    }
    /**
     * No null check: subject and body are optional.
     */
    @Override
    public ReportDelivery.Builder emailSubject(@Nullable String emailSubject) {
      this.emailSubject = emailSubject;
      return this;
    }
    @Override
    public ReportDelivery.Builder emailBody(@Nullable String emailBody) {
      this.emailBody = emailBody;
      return this;
    }
    @Override
    public ReportDelivery build() {
      // If active was never called, or any collection is still null, every missing name is listed.
      // A builder given only scheduling fails with "Missing required properties: active
      // userReceivers emailReceivers".
      if (set$0 != 1
          || this.scheduling == null
          || this.userReceivers == null
          || this.emailReceivers == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" active");
        }
        if (this.scheduling == null) {
          missing.append(" scheduling");
        }
        if (this.userReceivers == null) {
          missing.append(" userReceivers");
        }
        if (this.emailReceivers == null) {
          missing.append(" emailReceivers");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportDelivery(
          this.active,
          this.scheduling,
          this.userReceivers,
          this.emailReceivers,
          this.emailSubject,
          this.emailBody);
    }
  }

}
