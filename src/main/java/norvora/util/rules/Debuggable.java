package norvora.util.rules;

import norvora.util.exception.AppException;
import norvora.util.exception.InformationalException;
import norvora.util.rules.debugger.EvidenceDebugDataBuffer;
import norvora.util.rules.debugger.RuleDebugCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Contains static methods that accept information from a live rules engine and
 * relay the information to clients in a decoupled way.
 */
public final class Debuggable {

  /**
   * This class acts as a callback object so that the Debuggable
   * class can notify the client code about certain debug information
   * in a decoupled fashion.  The call backs are used to notify clients
   * of the processing of rules by a rules engine.
   */
  private static RuleDebugCallback stCallback =
    new RuleDebugCallback();

  /**
   * Stack of the debug contexts of the enclosing rule sets, per thread
   */
  private static ThreadLocal<Stack<DebugContext>>  stRuleSetStack =
    new ThreadLocal<Stack<DebugContext>>();

  /** Map which holds the last known values of the changed items, per thread  */
  private static ThreadLocal<Map<String, ItemBase>> stChangedItems =
    ThreadLocal.withInitial(HashMap::new);

  /** Set of the RDO attribute names that need watching, per thread  */
  private static ThreadLocal<Set<String>> stWatchedItems = ThreadLocal.withInitial(HashSet::new);

  /** rules context which is set up at the start of a rules evaluation, per thread  */
  private static ThreadLocal<RulesContext> stRulesContext = new ThreadLocal<RulesContext>();

  /** A list of which RDOs are associated to a rules context, per thread  */
  private static ThreadLocal<List<String>> stDataAccessNames = new ThreadLocal<List<String>>();

  private Debuggable() {/* only static methods - disable constructor */
  }

  /**
   * Snapshot of where one thread is in the rules: the rule set and rule last entered, and whether
   * the current root is a sub rule set. A null last rule id means no rule is in progress, since it
   * is cleared at each rule set start and after each rule.
   */
  static class DebugContext {

    private boolean  subRuleSetInd;

    boolean isSubRuleSet() {
      return subRuleSetInd;
    }

    void setSubRuleSet(final boolean isSubRuleSet) {
      this.subRuleSetInd = isSubRuleSet;
    }

    String getLastRuleId() {
      return lastRuleId;
    }

    void setLastRuleId(String lastRuleId) {
      this.lastRuleId = lastRuleId;
    }

    String getLastRuleSetId() {
      return lastRuleSetId;
    }

    void setLastRuleSetId(String lastRuleSetId) {
      this.lastRuleSetId = lastRuleSetId;
    }
    
    private String lastRuleSetId; // last visited Rule Set Id, null by default
    private String lastRuleId; // last visited Rule Id

  }

  /**
   * Gives each thread its own DebugContext, created on first use, so the current position is
   * tracked per thread, as are the stack, maps and rules context.
   */
  static class DebugContextThreadLocal extends ThreadLocal<DebugContext> {

    DebugContext getDebugContext() {
      return super.get();
    }

    /**
     * Updates the thread's context in place. A null context leaves no rule set id and a null root
     * means not a sub rule set, which is how clear() resets it. The rule id is always cleared
     * because no rule of the new set has started yet.
     */
    void setDebugContext(final RulesRoot root, final RulesContext context) {
      DebugContext ctx = getDebugContext();
      ctx.setLastRuleSetId(context == null ? null : context.getRuleSetId());
      ctx.setLastRuleId(null);
      ctx.setSubRuleSet(root == null? false : root.isSubRuleSet());
    }

    protected DebugContext initialValue() {
      return new DebugContext();
    }

  }  

  /**
   * Debug context used to store debugging info
   */
  private static DebugContextThreadLocal  stDebugContext = new DebugContextThreadLocal(); 

 /**
  * Set once debugging has been requested by a rules context.
  * 
  * This flag is set globally and never cleared.
  */
  private static boolean stDebugRules = false;

  /**
   * This will enable rule debugging; it stays enabled from then on.
   */
  private static synchronized void
    setDebugRules() {

    stDebugRules = true; // never turned off again
  
  }

  /** Called immediately before the start of processing a rulesroot
   *
   * @param ruleSetId - the rule set ID
   * @param root - the root in question
   * @param context - The rules context in use.
   *
   * @throws AppException
   * @throws InformationalException
   */
  static void ruleSetBefore(final String ruleSetId, final RulesRoot root,
    final RulesContext context) throws AppException, InformationalException {
    // A null stack marks the outermost rule set. Nested calls push a copy of the caller's position
    // so ruleSetAfter can restore it; pushing the live object would let the reset below overwrite
    // the saved values.
    String parentRuleID = null;
    if (stRuleSetStack.get() != null) {
      DebugContext ctx = stDebugContext.getDebugContext();
      DebugContext contextStack =new DebugContext();
      parentRuleID = ctx.getLastRuleId();
      contextStack.setLastRuleSetId(ctx.getLastRuleSetId());
      contextStack.setLastRuleId(parentRuleID);
      contextStack.setSubRuleSet(ctx.isSubRuleSet());
      stRuleSetStack.get().push(contextStack);
    } else {
      // Outermost call only: the rules context and data access names captured here serve every
      // nested set until clear(). Changed items and watches from any earlier evaluation are
      // discarded, so watches must be set after this point.
      stRuleSetStack.set(new Stack<DebugContext>());
      stRulesContext.set(context);
      stChangedItems.get().clear();
      stWatchedItems.get().clear();
      stDataAccessNames.set(new ArrayList<String>());
      stDataAccessNames.get().addAll(root.getDataAccessNames());
    }
    // Any context asking for debugging switches the global flag on for good; isDebuggingRules
    // still checks the current context.
    if (context.isDebuggingRules()) {
      setDebugRules();
    }
    stDebugContext.setDebugContext(root, context);

    // A sub rule set is reported as a rule of the outermost set, with the outer rule set id also
    // as its rule id and the rule running in the enclosing set as its parent.
    if (root.isSubRuleSet()) {
      stCallback.ruleBegin(stRulesContext.get().getRuleSetId(),
        stRulesContext.get().getRuleSetId(), parentRuleID, root.isLeafNodeRule(),
        stRulesContext.get());
    } else {
      stCallback.ruleSetBegin(ruleSetId);
    }
    

  }

  /** Called immediately after processing a rulesroot
  *
  * @param ruleSetId - the rule set ID
  *
  * @throws AppException
  * @throws InformationalException
  */
  static void ruleSetAfter(final String ruleSetId) throws AppException,
    InformationalException {

    // The outermost ruleSetBefore pushed nothing, so an empty stack means the outermost set is
    // ending. Calls must pair with ruleSetBefore; with no prior call the stack is null.
    if (stRuleSetStack.get().size()> 0) {// there is a nested item
      DebugContext ctx = stDebugContext.getDebugContext();
      DebugContext contextStack = stRuleSetStack.get().pop();
      ctx.setLastRuleSetId(contextStack.getLastRuleSetId());
      ctx.setLastRuleId(contextStack.getLastRuleId());
      ctx.setSubRuleSet(contextStack.isSubRuleSet());
    } else {
      stCallback.ruleSetEnd(ruleSetId);
      // Only the outermost end fires ruleSetEnd and resets all state, leaving the stack null for
      // the next evaluation.
      clear();
    }
    
  }



  /** Called immediately before the start of processing a rule
   *
   * @param rule
   * @throws AppException
   * @throws InformationalException
   */
  static void ruleBefore(final RuleBase rule)
    throws AppException, InformationalException {
    DebugContext ctx = stDebugContext.getDebugContext();
    // The rule set id recorded here comes from the outermost rules context, replacing the id
    // stored by ruleSetBefore.
    ctx.setLastRuleSetId(stRulesContext.get().getRuleSetId());
    ctx.setLastRuleId( rule.getXmlNodeId()); 
    stCallback.ruleBegin(stRulesContext.get().getRuleSetId(),  rule.getXmlNodeId(),
      rule.getXmlParentNodeId(), rule.isLeafNodeRule(), stRulesContext.get());
  }

  /** Called immediately after processing a rule
  *
  * @param rule
  * @param ruleResult   the rule result for the rule that has just completed
  * @throws AppException
  * @throws InformationalException
  */
  static void ruleAfter(final RuleBase rule, final boolean ruleResult)
    throws AppException, InformationalException {
    String parentNodeID = rule.getXmlParentNodeId();
    // A rule with no parent inside a nested set is attached to the rule that was running in the
    // enclosing set when the nested set began.
    if ((parentNodeID == null) && !stRuleSetStack.get().isEmpty()) {
      // the rule should be a child of its parent
      DebugContext contextStack = stRuleSetStack.get().peek();
      parentNodeID= contextStack.getLastRuleId();
    }

    // A rule with no node id is reported under the rule set id.
    stCallback.ruleEnd(
    
      stRulesContext.get().getRuleSetId(),
      rule.getXmlNodeId() == null? stRulesContext.get().getRuleSetId() :  rule.getXmlNodeId(),
      parentNodeID,
      rule.isLeafNodeRule(), ruleResult, stRulesContext.get());

    // Marks that no rule is in progress, so getDebugContextString returns null until the next
    // ruleBefore.
    stDebugContext.getDebugContext().setLastRuleId(null);
  }

  public static boolean isSubRuleSet(){
    return stDebugContext.getDebugContext().isSubRuleSet();
  }


  /**
   * Reset everything - as the rules engine has finished
   */
  private static void clear() {
    stDebugContext.setDebugContext(null, null);
    stDataAccessNames.get().clear();
    stChangedItems.get().clear();
    stWatchedItems.get().clear();
    stRuleSetStack.set(null);
    stRulesContext.set(null);
  }

  /** Get the XML for the last visited rule set
   *
   * @return the rule set XML, or null if no rule set has been visited
   *
   * @throws  <AppException> See attached stack trace for details of the runtime exception.
   * @throws  <InformationalException> See attached stack trace for details of the runtime exception.
   */
  public static String loadXml()
    throws AppException, InformationalException {
    
     DebugContext ctx = stDebugContext.getDebugContext();
    return ctx .getLastRuleSetId() == null  ? null : loadXml(ctx .getLastRuleSetId());
  }

  
  /**Loads the XML for the rules
   * 
   * @param ruleSetID  the ruleset id to be loaded
   * @return the rule set XML, or null if the id is null
   * @throws AppException
   * @throws InformationalException
   */
  public static String loadXml(String ruleSetID)
      throws AppException, InformationalException {
    if(ruleSetID == null){
      return null;
    }
    return RuleSetAccessFactory.createRuleSetAccess(true).getRuleSetText(ruleSetID);
  }

  /**
   * Returns the metadata about the model encoded in a string
   *
   * Containing both relationships and names
   * @return the encoded metadata for the model.
   */
  public static String getEvidenceMetadata() {
    // Needs an evaluation in progress; after clear() the rules context is null. One group per data
    // access name, in the order the outermost root listed them.
    ItemGroup [] groupArray = new ItemGroup[stDataAccessNames.get().size()];
    for (int i = 0 ; i < groupArray.length; i++) {
      groupArray[i] = stRulesContext.get().getRDO(stDataAccessNames.get().get(i));
    }
    Iterator<ItemGroup> groupIterator =
      Arrays.asList(groupArray).iterator();

    Iterator<ItemBase> itemIterator =
      stRulesContext.get().getData().values().iterator();

    EvidenceDebugDataBuffer buff = new EvidenceDebugDataBuffer();
    return  buff.encode(groupIterator, itemIterator);
  }

  /**
   * Returns a debug string of the last ruleset ID + rule id
   * and the top level ruleset id
   *
   * E.g. RULESET ID \t RULE ID \t TOP LEVEL RULESET ID
   *
   * @return a string of the last ruleset ID + rule id, or null if either is unset
   */
  public static String getDebugContextString()  {
    DebugContext ctx = stDebugContext.getDebugContext();
    // Example result: RS2\tR7\tRS1, where RS1 is the top level rule set id.
    if (ctx.getLastRuleSetId() != null && ctx.getLastRuleId() !=  null) {
      StringBuffer result = new StringBuffer();
      result.append(ctx.getLastRuleSetId());
      result.append("\t");
      result.append(ctx.getLastRuleId());
      result.append("\t");
      result.append(getTopLevelRulesetId());
      return result.toString();
    }
    return null;
  }
  
  
  private static String getTopLevelRulesetId(){
   DebugContext ctx = null;
   // Element 0 is the oldest snapshot, taken when the first nested set began, so it holds the
   // outermost set's position; with no nesting the current context is the top level.
   if(stRuleSetStack.get().size() > 0){
     ctx = stRuleSetStack.get().get(0);
   }else{
     ctx = stDebugContext.getDebugContext();
   }
   
   return ctx.getLastRuleSetId();
  }

  /**
   * Returns true if debugging is turned on, otherwise false
   * @return true if debugging active false otherwise
   */
  static boolean isDebuggingRules() {
    // Cheap check first: until some context has asked for debugging this returns false without
    // touching the rules context.
    if (!stDebugRules) {
      return false;
    }
    return ((stRulesContext.get() != null) && 
            (stRulesContext.get().isDebuggingRules()));
  }

  /**
   * This method is used to store the changed item on evidence update
   * @param itemBase
   */
  static void evidenceItemChanged(final ItemBase itemBase) {
    String name =
      itemBase.getQualifiedName();
    // Keyed by qualified name, so a later change to the same item replaces the earlier one.
    stChangedItems.get().put(name, itemBase);
    if (stWatchedItems.get().contains(name)) { // perform any call backs needed
      // The ids reported are this thread's last position; the rule id is null if the change
      // happens outside a rule.
      DebugContext ctx = stDebugContext.getDebugContext();
      stCallback.evidenceWatch(ctx.getLastRuleSetId(), ctx.getLastRuleId(),
        name);
    }
  }

  /**
   * Returns a string containing the changed attributes
   * When an attribute is changed it is added to a hash map
   * containing the changed items, therefore the entries in this
   * map replace previous changes if the attribute was
   * changed more than once
   * @return a string containing the changed rdo attributes
   */
  public static String getChangedItems() {
    Map<String, ItemGroup> mg =
      new HashMap<String, ItemGroup>();
    ItemBase itemBase = null;
    ItemGroup parent = null;
    for (Iterator<ItemBase> i = stChangedItems.get().values().iterator(); i.hasNext();) {
      itemBase = i.next();
      parent = itemBase.getParentGroup();
      // Only list groups are sent, once per group name, and the group is looked up again from the
      // rules context rather than taken from the item.
      if (parent instanceof ItemListGroupDtls) {
        mg.put(parent.getGroupName(),
          stRulesContext.get().getRDO(parent.getGroupName()));
      }
    }

    EvidenceDebugDataBuffer buff =
      new EvidenceDebugDataBuffer();
    // Encoded before clearing, so each call returns only changes since the previous call; with
    // none the result is "0\t0".
    String changedStr =
      buff.encode(mg.values().iterator(),
        stChangedItems.get().values().iterator() );
    // flush the changed items
    stChangedItems.get().clear();
    return changedStr;
  }

  /**
   * Sets an item to be watched in the evidence model
   * @param itemName - the label of the item to watch
   */
  public static void setEvidenceWatch(final String itemName) {
    // Watches last until the next outermost rule set begins or ends, both of which empty this set.
    stWatchedItems.get().add(itemName);
  }

  /**
   * Removes a watch item from the set of evidence items to watch
   * @param watchItemName - the name of the item to be removed
   */
  public static void clearEvidenceWatch(final String watchItemName) {
    stWatchedItems.get().remove(watchItemName);
  }
}
