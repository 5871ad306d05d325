package norvora.util.rules;

/**
 * A rule, known by its node in the rule set XML.
 */
public class RuleBase {

  /** the id of the rule's node, null for a rule set root */
  private final String xmlNodeId;

  /** the id of the parent rule's node, or null */
  private final String xmlParentNodeId;

  /** true if the rule has no children */
  private final boolean leafNodeRule;

  /**
   * @param nodeId - the id of the rule's node
   * @param parentNodeId - the id of the parent rule's node, or null
   * @param isLeafNodeRule - true if the rule has no children
   */
  public RuleBase(final String nodeId, final String parentNodeId,
    final boolean isLeafNodeRule) {
    this.xmlNodeId = nodeId;
    this.xmlParentNodeId = parentNodeId;
    this.leafNodeRule = isLeafNodeRule;
  }

  /**
   * @return the id of the rule's node
   */
  public String getXmlNodeId() {
    return xmlNodeId;
  }

  /**
   * @return the id of the parent rule's node, or null
   */
  public String getXmlParentNodeId() {
    return xmlParentNodeId;
  }

  /**
   * @return true if the rule has no children
   */
  public boolean isLeafNodeRule() {
    return leafNodeRule;
  }
}
