/*
 * Hands a StrictMode VM policy builder to VmPolicyBuilder and returns what it produces.
 */
package policy;

import android.os.StrictMode;

import compat.VmPolicyBuilder;

public abstract class StrictModePolicies {

   public static StrictMode.VmPolicy.Builder configure(StrictMode.VmPolicy.Builder builder) {
      return VmPolicyBuilder.apply(builder);
   }
}
