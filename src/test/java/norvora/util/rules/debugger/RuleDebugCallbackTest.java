/*
 * Checks that each kMth constant of RuleDebugCallback names a declared method. It builds that
 * method's JVM descriptor from its reflected parameter and return types and expects it to equal
 * the matching kSig constant.
 */
package norvora.util.rules.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * The kMth and kSig constants must name real callbacks and their JVM descriptors.
 */
class RuleDebugCallbackTest {

  /** Builds the JVM descriptor of a type. */
  private static String descriptor(final Class<?> type) {
    // boolean becomes Z and void becomes V. A class becomes L, its name with slashes for dots, and
    // a semicolon; for example, java.lang.String becomes Ljava/lang/String;.
    if (type.isPrimitive()) {
      return type == boolean.class ? "Z" : "V";
    }
    return "L" + type.getName().replace('.', '/') + ";";
  }

  @Test
  void descriptorsMatchTheCallbacks() {
    String[][] pairs = {
      {RuleDebugCallback.kMthRuleBegin, RuleDebugCallback.kSigRuleBegin},
      {RuleDebugCallback.kMthRuleEnd, RuleDebugCallback.kSigRuleEnd},
      {RuleDebugCallback.kMthRuleSetBegin, RuleDebugCallback.kSigRuleSetBegin},
      {RuleDebugCallback.kMthRuleSetEnd, RuleDebugCallback.kSigRuleSetEnd},
      {RuleDebugCallback.kMthEvidenceWatch, RuleDebugCallback.kSigEvidenceWatch},
    };
    for (String[] pair : pairs) {
      StringBuilder found = new StringBuilder();
      // Every declared method with the name appends its descriptor, so a missing method leaves the
      // string empty and the assertion fails.
      for (Method m : RuleDebugCallback.class.getDeclaredMethods()) {
        if (m.getName().equals(pair[0])) {
          found.append('(');
          for (Class<?> p : m.getParameterTypes()) {
            found.append(descriptor(p));
          }
          found.append(')').append(descriptor(m.getReturnType()));
        }
      }
      // The method name is passed as the failure message, so a failure shows which callback does
      // not match.
      assertEquals(pair[1], found.toString(), pair[0]);
    }
  }
}
