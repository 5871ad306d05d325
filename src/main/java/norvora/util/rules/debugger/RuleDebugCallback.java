package norvora.util.rules.debugger;

import norvora.util.rules.RulesContext;

/**
 * This class provides empty methods as default call backs
 * higher levels of code implement these methods and are thereby
 * notified of events.
 *
 */
public class RuleDebugCallback {



  /** constants used for call back naming and error reporting */
  protected static final String kVarRuleSetId = "ruleSetId";
  protected static final String kVarRuleId = "ruleId";
  protected static final String kVarParentRuleId = "parentRuleId";
  protected static final String kVarIsLeafNodeRule = "isLeafNodeRule";
  protected static final String kVarContext = "context";
  protected static final String kVarResult = "ruleResult";
  protected static final String kVarItemName = "itemName";

  /**
   * Method names and JVM method descriptors of the callbacks below; each descriptor must change
   * with its method's parameter types. For ruleBegin: three String parameters, a boolean (Z) and a
   * RulesContext, returning void (V).
   */
  protected static final String kMthRuleBegin = "ruleBegin";
  protected static final String kSigRuleBegin = "(Ljava/lang/String;" +
  "Ljava/lang/String;" +
  "Ljava/lang/String;" +
  "Z" +
  "Lnorvora/util/rules/RulesContext;" +
  ")V";

  protected static final String kMthRuleEnd = "ruleEnd";
  protected static final String kSigRuleEnd = "(Ljava/lang/String;" +
  "Ljava/lang/String;" +
  "Ljava/lang/String;" +
  "Z" +
  "Z" +
  "Lnorvora/util/rules/RulesContext;" +
  ")V";

  protected static final String kMthRuleSetBegin = "ruleSetBegin";
  protected static final String kSigRuleSetBegin = "(Ljava/lang/String;)V";

  protected static final String kMthRuleSetEnd = "ruleSetEnd";
  protected static final String kSigRuleSetEnd = "(Ljava/lang/String;)V";

  protected static final String kMthEvidenceWatch = "evidenceWatch";
  protected static final String kSigEvidenceWatch = "(" +
  "Ljava/lang/String;" +
  "Ljava/lang/String;" +
  "Ljava/lang/String;" +
  ")V";

  /**
   * May be implemented to called back when a rule is about to be executed
   *
   * @param ruleSetId - id of the rule set
   * @param ruleId    - id of the rule to be loaded
   * @param parentRuleId - id of the parent of the rule to be executed
   * @param isLeafNodeRule - true if the rule has no children
   * @param context        - the rules context being used
   */
  public void ruleBegin(
    final String ruleSetId, 
    final String ruleId, 
    final String parentRuleId, 
    final boolean isLeafNodeRule,
    final RulesContext context) {
     ruleSetId.length(); // default does nothing beyond rejecting a null rule set id
  }

  /**
   * May be implemented to called back when a rule has been executed
   *
   * @param ruleSetId - id of the rule set
   * @param ruleId    - id of the rule to be loaded
   * @param parentRuleId - id of the parent of the rule to be executed
   * @param isLeafNodeRule - true if the rule has no children
   * @param ruleResult     - the result of the rule
   * @param context        - the rules context being used
   */
  public void ruleEnd(
    final String ruleSetId, 
    final String ruleId, 
    final String parentRuleId, 
    final boolean isLeafNodeRule,
    final boolean ruleResult,
    final RulesContext context) {
     // Like ruleBegin, the default throws NullPointerException for a null rule set id; an override
     // replaces this check.
     ruleSetId.length();
  }

  /**
   * May be implemented to be called back when a rule set is
   * being executed.
   *
   * @param ruleSetId - the rule set ID
   */
  public void ruleSetBegin(final String ruleSetId) {
     // Debuggable calls this for rule sets that are not sub rule sets; sub rule sets go to
     // ruleBegin instead.
     ruleSetId.length();
  }

  /**
   * May be implemented to be called back when a rule set is
   * has finished execution
   *
   * @param ruleSetId - the rule set ID
   */
  public void ruleSetEnd(final String ruleSetId) {
     // Debuggable calls this only at the end of the outermost rule set.
     ruleSetId.length();
  }

  /**
   * May be implemented when an item that is being watched
   * is changed.
   *
   * @param ruleSetId - the rule set ID
   * @param ruleId - the rule ID
   * @param itemName - the name of the item that has changed
   */
  public void evidenceWatch(final String ruleSetId,
                               final String ruleId,
                               final String itemName) {
     // Called only for names registered through Debuggable.setEvidenceWatch; the rule id may be
     // null.
     ruleSetId.length();
  }


}
