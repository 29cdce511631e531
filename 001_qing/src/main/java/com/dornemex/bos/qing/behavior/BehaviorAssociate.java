package com.dornemex.bos.qing.behavior;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method as a user behaviour (behavior = true) or as one that is not (false), so
 * the service layer can tell which calls count as user activity.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BehaviorAssociate {

    boolean behavior();
}
