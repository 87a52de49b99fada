/*
 * Stand-in for JPTabBar's @SeleIcons (not served by any registry): marks the field of the activity
 * holding each tab's icon when selected (int[] of drawable ids); JPTabBar reads it when it is created.
 */
package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SeleIcons {
}
