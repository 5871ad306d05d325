package norvora.util.rules;

import java.util.List;

/**
 * The root of a rule set. It is itself a rule with no node id and no parent, so a sub rule set
 * that ends is reported under the rule set id.
 */
public class RulesRoot extends RuleBase {

  /** the names of the groups the rule set reads */
  private final List<String> dataAccessNames;

  /** true if the rule set runs inside another */
  private final boolean subRuleSet;

  /**
   * @param names - the names of the groups the rule set reads
   * @param isSubRuleSet - true if the rule set runs inside another
   */
  public RulesRoot(final List<String> names, final boolean isSubRuleSet) {
    super(null, null, false);
    this.dataAccessNames = names;
    this.subRuleSet = isSubRuleSet;
  }

  /**
   * @return the names of the groups the rule set reads
   */
  public List<String> getDataAccessNames() {
    return dataAccessNames;
  }

  /**
   * @return true if the rule set runs inside another
   */
  public boolean isSubRuleSet() {
    return subRuleSet;
  }
}
