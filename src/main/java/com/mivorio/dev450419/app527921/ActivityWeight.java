/*
 * Immutable value that pairs an activity component with a last-used time and a float weight.
 * equals, hashCode and toString each use all three fields, so two instances with the same
 * component, time and weight are equal and hash alike.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight
{
  public final ComponentName component;
  public final long lastTime;
  public final float weight;

  public ActivityWeight(ComponentName component, long lastTime, float weight)
  {
    this.component = component;
    this.lastTime = lastTime;
    this.weight = weight;
  }

  public ActivityWeight(String flattenedComponent, long lastTime, float weight)
  {
    // A string that ComponentName cannot parse leaves component null, which equals and hashCode
    // accept like any other value.
    this(ComponentName.unflattenFromString(flattenedComponent), lastTime, weight);
  }

  @Override
  public final boolean equals(Object other)
  {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (getClass() != other.getClass())
      return false;
    ActivityWeight otherWeight = (ActivityWeight)other;
    if (this.component == null)
    {
      if (otherWeight.component != null)
        return false;
    }
    else if (!this.component.equals(otherWeight.component))
      return false;
    if (this.lastTime != otherWeight.lastTime)
      return false;
    // Compares raw float bits, so two NaN weights are equal while 0.0f and -0.0f are not.
    return Float.floatToIntBits(this.weight) == Float.floatToIntBits(otherWeight.weight);
  }

  @Override
  public final int hashCode()
  {
    int i;
    if (this.component == null)
      i = 0;
    else
      i = this.component.hashCode();
    // Adding 31 here matches a seed of 1 multiplied by 31. With a null component, time 0 and
    // weight 0.0f the result is (31*31+0)*31+0 = 29791.
    i += 31;
    return (i * 31 + (int)(this.lastTime ^ this.lastTime >>> 32)) * 31 + Float.floatToIntBits(this.weight);
  }

  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    builder.append("; activity:").append(this.component);
    builder.append("; time:").append(this.lastTime);
    // BigDecimal prints the float's exact binary value, so 0.1f appears as
    // 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(this.weight));
    builder.append("]");
    return builder.toString();
  }
}
