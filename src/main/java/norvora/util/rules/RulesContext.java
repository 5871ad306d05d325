package norvora.util.rules;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one rules evaluation: its rule set, whether it is debugged, its groups by name and
 * all its items by qualified name.
 */
public class RulesContext {

  /** the id of the rule set evaluated */
  private final String ruleSetId;

  /** true if the evaluation asks for debugging */
  private final boolean debuggingRules;

  /** the groups by name */
  private final Map<String, ItemGroup> rdos = new HashMap<String, ItemGroup>();

  /** the items by qualified name */
  private final Map<String, ItemBase> data = new HashMap<String, ItemBase>();

  /**
   * @param id - the id of the rule set evaluated
   * @param isDebuggingRules - true if the evaluation asks for debugging
   */
  public RulesContext(final String id, final boolean isDebuggingRules) {
    this.ruleSetId = id;
    this.debuggingRules = isDebuggingRules;
  }

  /**
   * @return the id of the rule set evaluated
   */
  public String getRuleSetId() {
    return ruleSetId;
  }

  /**
   * @return true if the evaluation asks for debugging
   */
  public boolean isDebuggingRules() {
    return debuggingRules;
  }

  /**
   * Registers a group and its items.
   *
   * @param name - the name to register the group under
   * @param group - the group
   * @param items - the items of the group
   */
  public void addRDO(final String name, final ItemGroup group, final ItemBase... items) {
    rdos.put(name, group);
    for (ItemBase item : items) {
      data.put(item.getQualifiedName(), item);
    }
  }

  /**
   * @param name - the name a group is registered under
   * @return the group, or null
   */
  public ItemGroup getRDO(final String name) {
    return rdos.get(name);
  }

  /**
   * @return all the items of the evaluation by qualified name
   */
  public Map<String, ItemBase> getData() {
    return data;
  }
}
