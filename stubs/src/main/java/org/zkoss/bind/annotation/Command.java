package org.zkoss.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for ZK 6's zkbind annotation (zkbind is not served for ZK 5). The ZK DataLite 1.4.5 composers
 * (built on ZK 6.5) look it up by reflection while they read @ZkEvent methods; with ZK 5.0.11 no method
 * carries it, so the composers only need the type to exist.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {
	String[] value() default {};
}
