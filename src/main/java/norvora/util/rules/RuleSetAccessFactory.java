package norvora.util.rules;

import java.io.File;

/**
 * Creates the access to the store of rule sets, whose folder the system property
 * norvora.rules.dir names (the working directory when it is unset).
 */
public final class RuleSetAccessFactory {

  /** the system property that names the rule set folder */
  public static final String kRuleSetDirProperty = "norvora.rules.dir";

  private RuleSetAccessFactory() {/* only static methods - disable constructor */
  }

  /**
   * @param readOnly - true for access that only reads; the store only reads in any case
   * @return the access to the rule set store
   */
  public static ExternalAccess createRuleSetAccess(final boolean readOnly) {
    return new ExternalAccess(new File(System.getProperty(kRuleSetDirProperty, ".")));
  }
}
